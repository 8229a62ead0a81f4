/*
 * Bind service for Evox accounts. onCreate wraps this service in an EvoxAccountAuthenticator, and
 * onBind returns that authenticator's binder to the binding client.
 */
package com.talvono.authenticators.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvono.authenticators.EvoxAccountAuthenticator;

/** Authenticator service that handles Evox account authenticator. */
public class EvoxAuthService extends Service {
  protected EvoxAccountAuthenticator mAuthenticator;

  @Override
  public final IBinder onBind(Intent intent) {
    return mAuthenticator.getIBinder();
  }

  @Override
  public final void onCreate() {
    // Runs before onBind, so mAuthenticator is set by the time a client binds.
    mAuthenticator = new EvoxAccountAuthenticator(this);
  }
}
