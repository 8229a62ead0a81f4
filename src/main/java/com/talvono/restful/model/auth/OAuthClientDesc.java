/*
 * Plain holder of six public string fields describing a client device.
 */
package com.talvono.restful.model.auth;

public class OAuthClientDesc {
    public String os;
    public String model;
    public String push;
    public String version;
    public String app;
    public String id;
}
