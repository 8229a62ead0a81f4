/*
 * OuResponse subtype whose single field holds one OuItem record.
 */
package com.talvono.restful.model.ou;

public class GetOuResponse extends OuResponse {
    public OuItem customer;
}
