/*
 * Base type that the acs response classes here extend and AcsRequest delivers; its constants name
 * missing-upload-file, upload-URL and greeting-detail cases.
 */
package com.talvono.restful.model.acs;

public class AcsResponse {
    public static final String UPLOAD_FILE_NOT_FOUND           = "upload_file_not_found";
    public static final String GREETING_UPLOAD_URL_NOT_FOUND   = "greeting_upload_url_not_found";
    public static final String GREETING_DETAIL_NOT_FOUND       = "greeting_detail_not_found";

    public AcsResponse() {
    }
}
