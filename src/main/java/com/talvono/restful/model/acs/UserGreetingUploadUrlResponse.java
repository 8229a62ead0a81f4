/*
 * AcsResponse carrying one AcsFile, the shape of USER_GREETING_UPLOAD_URL_JSON.
 */
package com.talvono.restful.model.acs;

public class UserGreetingUploadUrlResponse extends AcsResponse {
    public AcsFile file;
}
