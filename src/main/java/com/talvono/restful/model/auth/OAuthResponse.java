/*
 * Holds the string fields an authentication response may carry, with a toString that lists them
 * all.
 */
package com.talvono.restful.model.auth;

public class OAuthResponse {
    public String code;
    public String client_id;
    public String state;
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String subdomain;

    /**
     * Prints each field in a fixed order as "name:value"; null fields appear as "null", and token
     * values are printed in full.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OAuthResponse ").append("{ ");
        builder.append(" code:").append(code).append(" client_id:").append(client_id);
        builder.append(" state:").append(state).append(" access_token:").append(access_token);
        builder.append(" expires_in:").append(expires_in).append(" refresh_token:").append(refresh_token);
        builder.append(" subdomain:").append(subdomain).append(" }");
        return builder.toString();
    }
}
