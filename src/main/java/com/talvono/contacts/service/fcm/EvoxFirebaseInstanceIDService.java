package com.talvono.contacts.service.fcm;

/**
 * Holds no live code, only a log tag and a private method with an empty body.
 */
public class EvoxFirebaseInstanceIDService {
  private static final String TAG = "GcFirebaseIIDService";

  /**
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
    // Add custom implementation, as needed.
  }
}
