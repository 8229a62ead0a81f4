package com.talvono.contacts.model;

/** Defines different type of requests for UI components to receive model data updates. */
public enum ContactRequestType {
  /**
   * Request types are compared by identity; their ordinal order has no meaning in this class.
   */
  LOCAL_CAPABILITY_DATA,
  REMOTE_CAPABILITY_DATA,
  PROVISIONING_DATA,
  REQUEST_CAPABILITY_SUCCESS,
  REQUEST_CAPABILITY_FAIL,
  REGISTRATION_STATUS,
  APP_SUSPEND,
  APP_RESUME,
}
