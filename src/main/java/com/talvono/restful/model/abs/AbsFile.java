/*
 * File metadata record: name, size, MIME type, owning user, ou and branch ids, and URL.
 */
package com.talvono.restful.model.abs;

public class AbsFile {
    public String file_name;
    public long file_size;
    public String mime_type;
    public String user_id;
    public String ou_id;
    public String branch_id;
    public String file_url;
}
