package com.talvono.restful.model.cx;

/**
 * Wrapper holding one AcdList under the acd_list key.
 */
public class GetAcdListResponse {
    public AcdList acd_list;
}
