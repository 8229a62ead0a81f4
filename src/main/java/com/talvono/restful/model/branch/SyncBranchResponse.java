package com.talvono.restful.model.branch;

import java.util.List;

/**
 * Sync page: branch items plus current and next etag values.
 */
public class SyncBranchResponse extends BranchResponse {
    public String etag;
    public String next_etag;
    public List<BranchItem> branch;
}
