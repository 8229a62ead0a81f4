package com.talvono.restful.model.branch;

/**
 * Empty base type shared by the three branch response shapes.
 */
public class BranchResponse {
}
