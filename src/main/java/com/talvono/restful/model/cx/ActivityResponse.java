package com.talvono.restful.model.cx;

/**
 * Empty base type for activity responses, extended by GetActivityResponse.
 */
public class ActivityResponse {
}
