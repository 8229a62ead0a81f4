package com.talvono.restful.model.branch;

/**
 * Response that wraps exactly one BranchItem under the branch key.
 */
public class GetSingleBranchResponse extends BranchResponse {
    public BranchItem branch;
}
