/*
 * AbsResponse carrying file metadata, including the file_url, for a photo upload.
 */
package com.talvono.restful.model.abs;

public class UserPhotoUploadUrlResponse extends AbsResponse {
    public AbsFile file;
}
