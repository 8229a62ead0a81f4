/*
 * Common base type that AbsRequest delivers; each subclass adds one payload field, and the
 * constants name error codes for upload and photo cases.
 */
package com.talvono.restful.model.abs;

public class AbsResponse {
    // Store ABS local error codes here
    public static final String UPLOAD_FILE_NOT_FOUND = "upload_file_not_found";
    public static final String PHOTO_DETAIL_NOT_FOUND = "photo_detail_not_found";
    public static final String PHOTO_UPLOAD_URL_NOT_FOUND = "photo_upload_url_not_found";
}
