/*
 * DirectLineResponse subtype carrying a list of DirectLineItem records.
 */
package com.talvono.restful.model.directLine;

import java.util.List;

public class GetDirectLineResponse extends DirectLineResponse {
    public List<DirectLineItem> direct_line;
}
