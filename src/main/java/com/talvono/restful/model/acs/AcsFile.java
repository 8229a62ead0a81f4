/*
 * Describes one file by user_id, ou_id and branch_id, name, URL, MIME type, long size and tts
 * strings.
 */
package com.talvono.restful.model.acs;

public class AcsFile {
    public String user_id;
    public String ou_id;
    public String branch_id;
    public String file_name;
    public String file_url;
    public String mime_type;
    public long file_size;
    public String tts;
    public String tts_language;
}
