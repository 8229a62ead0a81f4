package com.talvono.restful.model.branch;

import java.util.List;

/**
 * Branch list page, with a next_id value beside the items.
 */
public class GetBranchResponse extends BranchResponse {
    public String next_id;
    public List<BranchItem> branch;
}
