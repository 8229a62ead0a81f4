/*
 * Process-wide singleton that owns two Volley request queues built on one shared network stack,
 * and offers one method per kind of server request. Each request method builds a task object from
 * the listener and the call arguments and launches it at once, either with retries or with one of
 * the no-retry launch variants. The instance must first be created with getInstance(Context);
 * until then the no-argument getInstance throws. The HTTP stack is chosen once, in the
 * constructor, from a shared preference, so a later change to that preference does not affect the
 * existing instance.
 */
package com.talvono.restful;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.account.UserResponse;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.auth.OAuthResponse;
import com.talvono.restful.model.branch.BranchResponse;
import com.talvono.restful.model.cx.AcdSettingListResponse;
import com.talvono.restful.model.cx.ActivityResponse;
import com.talvono.restful.model.cx.GetAcdListResponse;
import com.talvono.restful.model.d2fs.GetCallListResponse;
import com.talvono.restful.model.directLine.DirectLineResponse;
import com.talvono.restful.model.ou.OuResponse;
import com.talvono.restful.model.pub.PubResponse;
import com.talvono.restful.model.sns.SnsResponse;
import com.talvono.restful.task.abs.SyncContactsTask;
import com.talvono.restful.task.abs.SyncGroupMembersTask;
import com.talvono.restful.task.abs.SyncGroupsTask;
import com.talvono.restful.task.abs.UploadUserPhotoTask;
import com.talvono.restful.task.abs.UserContactTask;
import com.talvono.restful.task.abs.UserPhotoTask;
import com.talvono.restful.task.abs.UserPhotoUploadURLTask;
import com.talvono.restful.task.account.GetUserTask;
import com.talvono.restful.task.acs.AzureSpeechTokenTask;
import com.talvono.restful.task.acs.DeviceSettingUpdateTask;
import com.talvono.restful.task.acs.RegisterPushNotificationTask;
import com.talvono.restful.task.acs.SyncSettingsTask;
import com.talvono.restful.task.acs.UploadUserGreetingTask;
import com.talvono.restful.task.acs.UserGreetingUploadURLTask;
import com.talvono.restful.task.acs.UserSettingTask;
import com.talvono.restful.task.acs.UserSettingUpdateTask;
import com.talvono.restful.task.auth.OAuthTask;
import com.talvono.restful.task.branch.GetBranchTask;
import com.talvono.restful.task.branch.SyncBranchTask;
import com.talvono.restful.task.cx.GetAcdListTask;
import com.talvono.restful.task.cx.GetAcdSettingListTask;
import com.talvono.restful.task.cx.GetActivityTask;
import com.talvono.restful.task.d2fs.GetCallListTask;
import com.talvono.restful.task.directLine.GetDirectLineTask;
import com.talvono.restful.task.file.FileTask;
import com.talvono.restful.task.ou.GetOuTask;
import com.talvono.restful.task.pub.PubTask;
import com.talvono.restful.task.sns.GetPushNotificationTask;
import com.talvono.restful.task.sns.UpdatePushNotificationTask;

import java.util.Map;

import okhttp3.OkHttpClient;

public final class RestfulManager {
    /**
     * Dispatcher thread count for the serial queue; with one network thread, requests on that
     * queue are handled one at a time instead of in parallel.
     */
    private static final int SERIAL_VOLLEY_NETWORK_THREAD_POOL_SIZE = 1;

    /**
     * Retry settings exposed for other classes; nothing in this class reads them.
     */
    public static final int RETRY_POLICY_MAX_RETRIES = 3;
    public static final int RETRY_POLICY_INIT_TIMEOUT = 5000;
    /**
     * Key strings shared with other classes; this class does not read them itself.
     */
    public static final String AUTH_TOKEN = "emx_auth_token";
    public static final String PARA_ETAG = "etagToken";
    public static final String PARA_LENGTH = "length";
    public static final int PROGRESS_DIFF = 5;
    public static final float PROGRESS_MAX_VALUE = 100;

    public static boolean mTestMode = false;

    private static final String TAG = "RestfulManager";
    /**
     * Set once, by the first successful getInstance(Context), and never cleared afterwards.
     */
    private static volatile RestfulManager manager;
    /**
     * Parallel queue backed by a 1 MB disk cache in the app cache directory and Volley's default
     * network thread pool.
     */
    private RequestQueue mQueue;
    /**
     * Queue with no response cache and a single network thread; it uses the same BasicNetwork
     * object as mQueue.
     */
    private RequestQueue mSerialQueue;

    private OkHttpClient mHttpClient;

    private static boolean debuggingMemoryLeaking = false;
    /**
     * Both queues are created and started here, so a request added right after getInstance returns
     * can be dispatched immediately.
     */
    private RestfulManager(Context context) {
        // Read only at construction. When true, traffic goes through StethoVolleyHurlStack and is
        // reported to Stetho; when false, the plain HurlStack is used.
        boolean debugging = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_enable_log_to_file", false);
        BasicNetwork network;
        if (debugging) {
            D2Log.d(TAG, "StethoVolleyHurlStack");
            network = new BasicNetwork(new StethoVolleyHurlStack());
        } else {
            D2Log.d(TAG, "HurlStack");
            network = new BasicNetwork(new HurlStack());
        }
        /* caching 1MB */
        mQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir(), 1024*1024), network);
        // start() launches the cache and network dispatcher threads; a queue that was never
        // started would hold its requests without running them.
        mQueue.start();
        // NoCache means responses on this queue are never read from or written to disk, and a pool
        // size of one serializes its requests.
        mSerialQueue = new RequestQueue(new NoCache(), network, SERIAL_VOLLEY_NETWORK_THREAD_POOL_SIZE);
        mSerialQueue.start();
    }

    /**
     * Only the first call uses the context, through getApplicationContext, so the singleton keeps
     * no Activity alive. After that, any context is ignored, even null. A null context before
     * initialization throws IllegalArgumentException.
     */
    public static synchronized RestfulManager getInstance(Context context) {
        if(manager == null && context == null) {
            throw new IllegalArgumentException("RestManager has NOT been initialized.");
        } else if(manager == null) {
            manager = new RestfulManager(context.getApplicationContext());
            D2Log.d(TAG, "RestManager for REST is initialized.");
        }
        return manager;
    }

    /**
     * For callers that have no context; it works only after getInstance(Context) has created the
     * instance, and otherwise throws IllegalArgumentException.
     */
    public static synchronized RestfulManager getInstance() {
        if(manager == null) {
            throw new IllegalArgumentException("RestManager has NOT been initialized.");
        }
        return manager;
    }

    /**
     * Accessors for the cached parallel queue and the single-threaded uncached queue.
     */
    public RequestQueue getQueue() { return mQueue; }
    public RequestQueue getSerialQueue() { return mSerialQueue; }

    /**
     * OAuth request built from caller-supplied params and headers, launched with the no-retry
     * variant.
     */
    public void makeOAuthRequest(ResponseListener<OAuthResponse> listener,
                                 String url, Map<String, String> params, Map<String, String> headers) {
        final OAuthTask task = new OAuthTask(listener, url, params, headers);
        task.launchRequestNoRetry();
    }

    /**
     * OAuth request built from an HTTP method constant and a user/password pair instead of
     * prebuilt params; also launched without retries.
     */
    public void makeOAuthRequest(ResponseListener<OAuthResponse> listener,
                                 String url, int method, String user, String password) {
        final OAuthTask task = new OAuthTask(listener, url, method, user, password);
        task.launchRequestNoRetry();
    }

    /**
     * Launched with launchRequest, the retrying variant used by most methods here.
     */
    public void pubGet(String url, ResponseListener<PubResponse> listener) {
        final PubTask task = new PubTask(listener, url);
        task.launchRequest();
    }

    /**
     * Unlike the other contact calls, this one uses launchRequestNoRetry.
     */
    public void getUserContact(ResponseListener<AbsResponse> listener, String url, String token) {
        final UserContactTask task = new UserContactTask(listener, url, token);
        task.launchRequestNoRetry();
    }

    /**
     * The result reaches the listener as a Bitmap rather than a parsed model.
     */
    public void getUserPhoto(ResponseListener<Bitmap> listener, String url, String token) {
        final UserPhotoTask task = new UserPhotoTask(listener, url, token);
        task.launchRequest();
    }

    /**
     * Asks for an upload URL for a user photo; length is passed to the task with the owning ou and
     * user ids.
     */
    public void getUserPhotoUploadURL(ResponseListener<AbsResponse> listener, String url,
                                      String token, String ouId, String userId, long length) {
        final UserPhotoUploadURLTask task = new UserPhotoUploadURLTask(listener, url,
                token, ouId, userId, length);
        task.launchRequest();
    }

    /**
     * The caller's etagToken goes to the task unchanged and may be null.
     */
    public void syncContacts(ResponseListener<AbsResponse> listener, String url,
                             String token, String ouId, String etagToken) {
        final SyncContactsTask task = new SyncContactsTask(listener, url, token, ouId, etagToken);
        task.launchRequest();
    }

    public void syncBranches(ResponseListener<BranchResponse> listener, String url,
                             String token, String etagToken) {
        final SyncBranchTask task = new SyncBranchTask(listener, url, token, etagToken);
        task.launchRequest();
    }

    /**
     * Uses SyncGroupsTask with a null type and the caller's etag; syncBranchGroups uses the same
     * task class in another way.
     */
    public void syncGroups(ResponseListener<AbsResponse> listener, String url,
                           String token, String ouId, String etagToken) {
        final SyncGroupsTask task = new SyncGroupsTask(listener, url, token, ouId, null, etagToken);
        task.launchRequest();
    }

    public void syncGroupMembers(ResponseListener<AbsResponse> listener, String url,
                                 String token, String ouId, String groupId, String etagToken) {
        final SyncGroupMembersTask task = new SyncGroupMembersTask(listener, url, token, ouId, groupId, etagToken);
        task.launchRequest();
    }

    /**
     * Uses SyncGroupsTask with branchId in the position syncGroups fills with ouId, the fixed type
     * "virtual_branch", and a null etag.
     */
    public void syncBranchGroups(ResponseListener<AbsResponse> listener, String url,
                                 String token, String branchId) {
        final SyncGroupsTask task = new SyncGroupsTask(listener, url, token, branchId, "virtual_branch", null);
        task.launchRequest();
    }

    /**
     * Same pattern as syncBranchGroups: branchId takes the ouId position of SyncGroupMembersTask,
     * and the etag is null.
     */
    public void syncBranchGroupMembers(ResponseListener<AbsResponse> listener, String url,
                                       String token, String branchId, String groupId) {
        final SyncGroupMembersTask task = new SyncGroupMembersTask(listener, url, token, branchId, groupId, null);
        task.launchRequest();
    }

    /**
     * Integer codes for the type argument of syncSettings, from 1 (OuSetting) to 5
     * (DeviceSetting).
     */
    public static final class SyncSettingTypes {
        public static final int OuSetting = 1;
        public static final int BranchSetting = 2;
        public static final int UserSetting = 3;
        public static final int SystemSetting = 4;
        public static final int DeviceSetting = 5;
    }

    /**
     * type should be one of the SyncSettingTypes codes; strIds is passed through to the task as
     * one string.
     */
    public void syncSettings(ResponseListener<AcsResponse> listener, int type, String url, String token, String strIds) {
        final SyncSettingsTask task = new SyncSettingsTask(listener, type, url, token, strIds);
        task.launchRequest();
    }

    /**
     * Upload counterpart of getUserPhotoUploadURL; it takes the same ou id, user id and length
     * arguments.
     */
    public void uploadUserPhoto(ResponseListener<AbsResponse> listener, String url,
                                String token, String ouId, String userId, long length) {
        final UploadUserPhotoTask task = new UploadUserPhotoTask(listener, url,
                token, ouId, userId, length);
        task.launchRequest();
    }

    /**
     * Overload without a device id; the overload below adds deviceId to the same task.
     */
    public void getUserSetting(ResponseListener<AcsResponse> listener, String url,
                               String token) {
        final UserSettingTask task = new UserSettingTask(listener, url, token);
        task.launchRequest();
    }

    public void getUserSetting(ResponseListener<AcsResponse> listener, String url, String token, String deviceId) {
        final UserSettingTask task = new UserSettingTask(listener, url, token, deviceId);
        task.launchRequest();
    }

    /**
     * Requests a speech token; the result arrives as an AcsResponse.
     */
    public void getAzureSpeechToken(ResponseListener<AcsResponse> listener, String url,
                               String token) {
        final AzureSpeechTokenTask task = new AzureSpeechTokenTask(listener, url, token);
        task.launchRequest();
    }

    /**
     * The only call that uses the two-flag no-retry launch, with both flags false; hash and
     * filename go to the task with the length.
     */
    public void getUserGreetingUploadURL(ResponseListener<AcsResponse> listener, String url,
                                         String token, String ouId, String userId, long length, String hash, String filename) {
        final UserGreetingUploadURLTask task = new UserGreetingUploadURLTask(listener,
                url, token, ouId, userId, length, hash, filename);
        task.launchRequestNoRetry(false, false);
    }

    /**
     * Uses UserGreetingUploadURLTask with retries. The userId argument fills the position that
     * getUserGreetingUploadURL fills with ouId; the user id is null, the length 0, and hash and
     * filename are null.
     */
    public void setDefaultGreeting(ResponseListener<AcsResponse> listener, String url, String token, String userId) {
        final UserGreetingUploadURLTask task = new UserGreetingUploadURLTask(listener,
                url, token, userId, null, 0, null, null);
        task.launchRequest();
    }

    /**
     * Sends pushId to the server with the caller's token.
     */
    public void registerPushNotification(ResponseListener<AcsResponse> listener, String url, String token, String pushId) {
        final RegisterPushNotificationTask task = new RegisterPushNotificationTask(listener, url, token, pushId);
        task.launchRequest();
    }

    /**
     * Same task as updatePushNotificationResponseTime below, but with a null response time. Note
     * that userId comes before token in this argument list.
     */
    public void updatePushNotification(ResponseListener<SnsResponse> listener, String url, String userId, String token, String responseId) {
        final UpdatePushNotificationTask task = new UpdatePushNotificationTask(listener,
                url, userId, token, responseId, null);
        task.launchRequest();
    }

    /**
     * Adds responseTime; otherwise it is identical to updatePushNotification.
     */
    public void updatePushNotificationResponseTime(ResponseListener<SnsResponse> listener, String url,
                                                   String userId, String token, String responseId, String responseTime) {
        final UpdatePushNotificationTask task = new UpdatePushNotificationTask(listener,
                url, userId, token, responseId, responseTime);
        task.launchRequest();
    }

    /**
     * Greeting counterpart of uploadUserPhoto, with the same argument shape.
     */
    public void uploadUserGreeting(ResponseListener<AcsResponse> listener, String url,
                                String token, String ouId, String userId, long length) {
        final UploadUserGreetingTask task = new UploadUserGreetingTask(listener, url,
                token, ouId, userId, length);
        task.launchRequest();
    }

    /**
     * The raw response bytes reach the listener as a byte array.
     */
    public void downloadFile(ResponseListener<byte[]> listener, String url, String token) {
        final FileTask task = new FileTask(listener, url, token);
        task.launchRequest();
    }

    /**
     * Fetches one branch by id; the result type is the same BranchResponse that syncBranches
     * produces.
     */
    public void getBranch(ResponseListener<BranchResponse> listener, String url,
                               String token, String branchId) {
        final GetBranchTask task = new GetBranchTask(listener, url, token, branchId);
        task.launchRequest();
    }

    /**
     * Fetches one ou by id.
     */
    public void getOu(ResponseListener<OuResponse> listener, String url, String token, String ouId) {
        final GetOuTask task = new GetOuTask(listener, url, token, ouId);
        task.launchRequest();
    }

    public void getPushNotification(ResponseListener<SnsResponse> listener, String url, String token) {
        final GetPushNotificationTask task = new GetPushNotificationTask(listener, url, token);
        task.launchRequest();
    }

    public void getDirectLine(ResponseListener<DirectLineResponse> listener, String url, String token) {
        final GetDirectLineTask task = new GetDirectLineTask(listener, url, token);
        task.launchRequest();
    }

    /**
     * Sends the given AcsSetting object as a user-level update.
     */
    public void updateUserSetting(ResponseListener<AcsResponse> listener, String url, String token, AcsSetting settings) {
        final UserSettingUpdateTask task = new UserSettingUpdateTask(listener, url, token, settings);
        task.launchRequest();
    }

    /**
     * Same shape as updateUserSetting, but uses the device-setting task.
     */
    public void updateDeviceSetting(ResponseListener<AcsResponse> listener, String url, String token, AcsSetting settings) {
        final DeviceSettingUpdateTask task = new DeviceSettingUpdateTask(listener, url, token, settings);
        task.launchRequest();
    }

    /**
     * The etag is passed through, as in the sync methods, and may be null.
     */
    public void getCallList(ResponseListener<GetCallListResponse> listener, String url, String token,
                            String ouId, String userId, String etag) {
        final GetCallListTask task = new GetCallListTask(listener, url, token, ouId, userId, etag);
        task.launchRequest();
    }

    /**
     * Activity lookup scoped by both ou id and user id.
     */
    public void getActivity(ResponseListener<ActivityResponse> listener, String url, String token,
                            String ouId, String userId) {
        final GetActivityTask task = new GetActivityTask(listener, url, token, ouId, userId);
        task.launchRequest();
    }

    /**
     * Fetches a single user by id.
     */
    public void getUser(ResponseListener<UserResponse> listener, String url, String token, String userId) {
        final GetUserTask task = new GetUserTask(listener, url, token, userId);
        task.launchRequest();
    }

    /**
     * ACD list lookup scoped by ou id and user id.
     */
    public void getAcdList(ResponseListener<GetAcdListResponse> listener, String url, String token,
                            String ouId, String userId) {
        final GetAcdListTask task = new GetAcdListTask(listener, url, token, ouId, userId);
        task.launchRequest();
    }

    /**
     * ids and the isCustomer flag are passed to the task unchanged, along with the ou and user
     * ids.
     */
    public void getAcdSetting(ResponseListener<AcdSettingListResponse> listener, String url, String token,
                            String ouId, String userId, String ids, boolean isCustomer) {
        final GetAcdSettingListTask task = new GetAcdSettingListTask(listener, url, token, ouId, userId, ids, isCustomer);
        task.launchRequest();
    }
}
