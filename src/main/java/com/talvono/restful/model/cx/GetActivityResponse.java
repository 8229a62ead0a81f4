package com.talvono.restful.model.cx;

/**
 * Activity response carrying one ActivityItem under the activity key.
 */
public class GetActivityResponse extends ActivityResponse {
    public ActivityItem activity;
}
