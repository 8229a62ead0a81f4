/*
 * Android bind service that exposes an account authenticator: onCreate builds an
 * AccountAuthenticator around this service and onBind hands back its binder. Both methods are
 * final, so subclasses only supply a distinct service class.
 */
package com.talvono.authenticators.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvono.authenticators.AccountAuthenticator;

/** This service handles basic authentication requests. */
public abstract class BasicAuthenticatorService extends Service {
  protected AccountAuthenticator mAuthenticator;

  @Override
  public final IBinder onBind(Intent intent) {
    // Relies on onCreate having run first, which the service lifecycle guarantees before any bind.
    return mAuthenticator.getIBinder();
  }

  @Override
  public final void onCreate() {
    mAuthenticator = new AccountAuthenticator(this);
  }
}
