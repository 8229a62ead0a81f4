/*
 * Implements the binder command interface that clients bind to. Listener registration goes to the
 * shared ProvisioningCallbackRegistry, and authentication has two steps: request an SMS code, then
 * log in with it. A successful login stores an account, starts analytics and a sync manager,
 * fetches an FCM token and runs the first sync. Clients learn the outcome only through registry
 * broadcasts. syncDefaultEvoxAccount separately refreshes or validates the stored account's token
 * and then runs the sync routine on a new thread. Both paths share mSyncMgr and replace it each
 * time they start.
 */
package com.talvono.provisioning.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.provisioning.data.ProvisionConstant;
import com.talvono.provisioning.libs.oauth2.OAuth2;
import com.talvono.provisioning.shared.IServiceCallback;
import com.talvono.provisioning.shared.IServiceCommand;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.auth.OAuthClientDesc;
import com.talvono.restful.model.auth.OAuthResponse;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.sync.SyncManager;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

public final class ProvisioningCommands extends IServiceCommand.Stub {
    private static final String TAG = ProvisioningCommands.class.getSimpleName();
    /**
     * The service passes in its application context.
     */
    private Context mContext;
    private OAuth2 mOAuth2Api;
    /**
     * Replaced by verifyAuthentication and syncDefaultEvoxAccount. The FCM listener and the
     * validateToken callback read this field when they run, not when they were created.
     */
    private SyncManager mSyncMgr; // fetch contacts from cloud
    /**
     * Set when a login starts and cleared only on a login, account-creation or first-sync failure; a successful
     * first sync leaves it true.
     */
    private boolean mIsAuthenticating;

    public ProvisioningCommands(Context context) {
        mContext = context;
        mOAuth2Api = OAuth2.getInstance(context);
    }

    @Override
    public void registerListener(IServiceCallback callback) throws RemoteException {
        ProvisioningCallbackRegistry.getInstance().addListener(callback);
    }

    @Override
    public void unregisterListener(IServiceCallback callback) throws RemoteException {
        ProvisioningCallbackRegistry.getInstance().removeListener(callback);
    }

    @Override
    public void requestAuthentication(final String number) {
        OAuthClientDesc clientDesc = new OAuthClientDesc();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Holds the value saved by an earlier login's FCM callback, or the default when no token
        // has been stored yet.
        String devicePushToken = sharedPrefs.getString("device_push_token", "");
        clientDesc.app = "lynx";
        // The version name with letters and dashes removed; see getAppVersion.
        clientDesc.version = getAppVersion(mContext);
        clientDesc.id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        clientDesc.push = devicePushToken;
        clientDesc.os = "Android " + android.os.Build.VERSION.RELEASE;
        // Joins five Build fields, separated by single spaces, into one model string.
        clientDesc.model = android.os.Build.BRAND + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                + " " + android.os.Build.TYPE + " " + android.os.Build.BOARD;

        // The whole description is sent to the server as a JSON string.
        String clientDescMsg = new Gson().toJson(clientDesc);
        D2Log.d(TAG, "requestAuthentication number:" + number + " description:" + clientDescMsg);

        mOAuth2Api.RequestSmsCode(number, clientDescMsg, new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> res) {
                // set this flag as we know we were trying to talk to EVOX 2
                D2Log.d(TAG, "Is using EVOX2 API to talk to the server");
                // The EVOX2 flag is set before listeners are notified, so any listener that reacts
                // already sees it.
                AccountUtils.setUsingEVOX2(mContext, true);

                D2Log.d(TAG, "RequestSmsCode onResponse:" + res.getResultCode());
                ProvisioningCallbackRegistry.getInstance().notifyRequestSentSuccess(number);
            }

            @Override
            public void onError(RestfulError e) {
                D2Log.d(TAG, "RequestSmsCode onError:" + e.resultCode + " msg:" + e.getMessage());
                // 404 and 401 are both reported as user-not-found. Every other result code is
                // reported as a network error.
                if (e.resultCode == 404 || e.resultCode == 401) {
                    ProvisioningCallbackRegistry.getInstance().notifyRequestSentFailed(
                            ProvisionConstant.PROVISION_ERROR_USER_NOT_FOUND, e.getMessage());
                } else {
                    ProvisioningCallbackRegistry.getInstance().notifyRequestSentFailed(
                            ProvisionConstant.PROVISION_ERROR_AUTH_NETWORK, e.getMessage());
                }
            }
        });
    }

    @Override
    public void verifyAuthentication(final String number, String verifyCode) {
        // Set before the request goes out, so isAuthenticating reports true while the login is
        // pending.
        mIsAuthenticating = true;
        mOAuth2Api.Login(number, verifyCode, new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> res) {
                OAuthResponse oauthResp = res.getBody();

                D2Log.d(TAG, "Login onResponse:" + res.getResultCode() + " " + oauthResp.toString());
                // Stores the account locally with the client id, state, tokens and expiry from the
                // login response.
                EvoxAccount account = EvoxAccountDbHelper.createEvoxAccount(mContext.getContentResolver(), number,
                        oauthResp.client_id, oauthResp.state, oauthResp.access_token, oauthResp.refresh_token,
                        oauthResp.expires_in);
                // If account creation returns null, mIsAuthenticating is cleared and listeners are
                // told authentication failed.
                if (account != null) {
                    // Initialize analytics
                    try {
                        // An IllegalStateException from analytics setup is ignored so that the
                        // login continues.
                        AnalyticsUtils.init(mContext, account);
                    } catch (IllegalStateException e) {
                        // ignore
                    }

                    D2Log.d(TAG, "Evox account created, go sync/download all contacts");

                    // Replaces any sync manager created by an earlier login or sync.
                    mSyncMgr = initSyncManager(mContext, account);
                    // The token fetch runs asynchronously alongside the first sync, so either may
                    // finish first. On failure it only logs, and any previously stored token
                    // stays.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            D2Log.e(TAG, "Failed to get FCM token", task.getException());
                            return;
                        }
                        String devicePushToken = task.getResult();
                        // Saved under the key that requestAuthentication reads, so later SMS code
                        // requests send this token.
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                         .edit()
                                         .putString("device_push_token", devicePushToken)
                                         .apply();
                        D2Log.d(TAG, "devicePushToken:" + devicePushToken);

                        // Hand the push token to the sync manager
                        mSyncMgr.checkPushNotification(devicePushToken);
                    });

                    // Go fetching cloud contact list
                    mSyncMgr.startFirstTimeSync(new ResponseListener<String>() {
                        @Override
                        public void onResponse(Response<String> res) {
                            PrefSettingUtils.setFirstTimeSyncDone(mContext, true);
                            CloudDirectoryInfo cloudContact = EvoxContactDetailDbHelper.getContact(mContext,
                                    account.userId, false);
                            // The avatar tip is shown only if the user's own cloud contact exists
                            // and has a non-empty avatar URL. firstTime is always true on this
                            // path.
                            boolean needsToShowAvatar = (cloudContact != null
                                    && !TextUtils.isEmpty(cloudContact.mAvatarURL));
                            ProvisioningCallbackRegistry.getInstance()
                                    .notifyAuthenticationSuccess(true, needsToShowAvatar);
                            D2Log.d(TAG, "SyncManager FirstTimeSync completed.");
                        }

                        @Override
                        public void onError(RestfulError restfulError) {
                            // Removing the account on a failed first sync means the next login
                            // creates it again from scratch.
                            mIsAuthenticating = false;
                            // first sync failed, remove the account
                            EvoxAccountDbHelper.removeEvoxAccount(mContext.getContentResolver(), account);

                            ProvisioningCallbackRegistry.getInstance()
                                    .notifyAuthenticationFailed(ProvisionConstant.PROVISION_ERROR_SYNC_FAILED, "");
                            D2Log.d(TAG, "One of the sync procedures failed:" + restfulError.getMessage());
                        }
                    });
                } else {
                    // Listeners get the literal code 1017, not a ProvisionConstant value.
                    mIsAuthenticating = false;
                    ProvisioningCallbackRegistry.getInstance()
                            .notifyAuthenticationFailed(1017, "");
                    D2Log.d(TAG, "Evox account creation failed");
                }
            }

            @Override
            public void onError(RestfulError e) {
                D2Log.d(TAG, "Login onError:" + e.resultCode + " msg:" + e.getMessage());
                // Login errors are reported through notifyRequestSentFailed rather than
                // notifyAuthenticationFailed. The HTTP code is sent as the message text; for
                // example, 401 becomes "401".
                mIsAuthenticating = false;
                ProvisioningCallbackRegistry.getInstance()
                        .notifyRequestSentFailed(ProvisionConstant.PROVISION_ERROR_AUTH_CODE_ERROR, e.resultCode + "");
            }
        });
    }

    @Override
    public boolean isAuthenticating() {
        return mIsAuthenticating;
    }

    /**
     * Called from the service's onDestroy. Clearing the registry drops the listeners of every
     * bound client.
     */
    public void cleanup() {
        // clean up registry
        ProvisioningCallbackRegistry.cleanup();
        mOAuth2Api = null;
        D2Log.i(TAG, "clean up");
    }

    public void syncDefaultEvoxAccount(final Context context) {
        // Looks up the stored account; if there is none, the method does nothing.
        final EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
        if (account != null) {
            // Validate token if necessary
            mSyncMgr = new SyncManager(context, account, false);
            // If the token needs refreshing, it is refreshed before syncing; otherwise it is first
            // checked with the server.
            if (mSyncMgr.needRefreshToken()) {
                refreshTokenThenSync(context, account, mSyncMgr);
            } else {
                // Validate token, then start the sync routine
                mSyncMgr.validateTokenAndSync(new ResponseListener<AbsResponse>() {
                    @Override
                    public void onResponse(Response<AbsResponse> res) {
                        D2Log.d(TAG, "syncDefaultEvoxAccount Valid token SyncManager start syncRoutine.");
                        try {
                            // syncRoutine runs on its own thread, not on the callback's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mSyncMgr.syncRoutine();
                                }
                            }).start();
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    @Override
                    public void onError(RestfulError e) {
                        D2Log.d(TAG, "validateToken onError:" + e.getResultCode());
                        // Only a 401 leads to a token refresh. Any other error is logged and no
                        // sync runs.
                        if (e.getResultCode() == 401) {
                            D2Log.e(TAG, "need to try refresh token");
                            refreshTokenThenSync(context, account, mSyncMgr);
                        }
                    }
                });
            }
        }
    }


    /**
     * Asks the server for a new access token using the account's stored refresh token, client id
     * and device state, and runs the sync routine on success.
     */
    private void refreshTokenThenSync(final Context context, final EvoxAccount account, final SyncManager syncManager) {
        final OAuth2 oauthApi = OAuth2.getInstance(context);
        oauthApi.refreshToken(account.refreshToken, account.clientId, account.deviceState,
                "https://login.example", new ResponseListener<OAuthResponse>() {
                    @Override
                    public void onResponse(Response<OAuthResponse> res) {
                        OAuthResponse oauthResp = res.getBody();
                        D2Log.d(TAG, "refreshToken onResponse:" + res.getResultCode() + " " + oauthResp.toString());
                        // Saves the new access token and expiry, then gives the account to the
                        // sync manager before the routine starts.
                        EvoxAccountDbHelper.updateEvoxAccountToken(context.getContentResolver(), account,
                                oauthResp.access_token, oauthResp.expires_in);
                        syncManager.updateAccount(account);

                        D2Log.d(TAG, "refreshTokenThenSync SyncManager start syncRoutine.");
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    syncManager.syncRoutine();
                                }
                            }).start();
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    @Override
                    public void onError(RestfulError e) {
                        D2Log.d(TAG, "refreshToken onError:" + e.resultCode + " msg:" + e.getMessage());
                        // if get unauthorized error, remove EVOX account but keep data
                        if (e.resultCode == 401) {
                            // if refresh token failed, local user will be kicked out.
                            D2Log.e(TAG, "refreshToken HTTP_UNAUTHORIZED, kick out this account but keep local data");
                            AppUtils.kickOutAccount(context, false);
                        }
                    }
                });
    }

    /**
     * Returns the app's version name with all letters and dashes removed; for example,
     * "3.2.1-beta" becomes "3.2.1". If the package cannot be found, it returns an empty string.
     */
    private String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            // Strip letters and dashes from version name
            version = version.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            D2Log.e(TAG, e.getMessage());
        }
        D2Log.d(TAG, "getAppVersion:" + version);
        return version;
    }

    /**
     * Creates a SyncManager for the given account.
     *
     * @param context the context to use
     * @param account the account to sync
     */
    private SyncManager initSyncManager(final Context context, final EvoxAccount account) {
        return new SyncManager(context, account, false);
    }
}
