/*
 * Wraps a list of Call records in one public field, null until assigned.
 */
package com.talvono.restful.model.d2fs;

import java.util.List;

public class CallList {
    public List<Call> call;
}
