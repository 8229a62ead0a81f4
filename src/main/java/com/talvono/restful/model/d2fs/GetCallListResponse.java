/*
 * Top-level holder whose single field carries a CallList.
 */
package com.talvono.restful.model.d2fs;

public class GetCallListResponse {
    public CallList call_list;
}
