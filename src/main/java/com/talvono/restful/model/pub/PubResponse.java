/*
 * Wraps one string payload, set through the constructor.
 */
package com.talvono.restful.model.pub;

public class PubResponse {
    public String data;

    public PubResponse(String data) {
        this.data = data;
    }
}
