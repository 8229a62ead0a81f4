/*
 * One direct line record: identifiers, a number and an int main_line value.
 */
package com.talvono.restful.model.directLine;

public class DirectLineItem {
    public String id;
    public String callable_type;
    public String callable_id;
    public String number;
    public int main_line;
}
