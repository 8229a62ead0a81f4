/*
 * Empty base type letting OuRequest deliver any OU response subtype to its listener.
 */
package com.talvono.restful.model.ou;

public class OuResponse {
}
