/*
 * Empty base type that lets DirectLineRequest carry any direct line response subtype.
 */
package com.talvono.restful.model.directLine;

public class DirectLineResponse {
}
