/*
 * Builds URLs for the ACS setting, greeting, speech-token and push-notification paths, and gives a
 * Volley request base that hands AcsResponse objects to a listener. Each nested builder appends a
 * fixed /acs/v1 path to a server string, and the Sync builders also add a sinceEtag query when an
 * etag is given. A concrete subclass parses the reply, Volley then calls deliverResponse, and the
 * result reaches the listener passed to the constructor.
 */
package com.talvono.restful.model.acs;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Abstract because Volley's parseNetworkResponse is left to subclasses, which turn the network
 * reply into an AcsResponse, such as one of the subtypes in this package.
 */
public abstract class AcsRequest extends Request<AcsResponse> {
    private static final String TAG = AcsRequest.class.getSimpleName();
    // setting
    private static final String ACS_USER_SETTING = "/acs/v1/userSetting";
    private static final String ACS_BRANCH_SETTING = "/acs/v1/branchSetting";
    private static final String ACS_OU_SETTING = "/acs/v1/ouSetting";
    private static final String ACS_SYSTEM_SETTING = "/acs/v1/systemSetting";
    private static final String ACS_DEVICE_SETTING = "/acs/v1/deviceSetting";

    private static final String USER_GREETING = "/acs/v1/userGreeting";
    private static final String ACS_AZURE_SPEECH_TOKEN = "/acs/v1/azureSpeechServiceToken";
    private static final String ACS_REGISTER_PUSH_NOTIFICATION = "/acs/v1/pushNotification";

    /**
     * Query parameter the Sync builders use to pass the caller's etag.
     */
    private static final String PARAM_SYNC_ETAG = "sinceEtag";
    private static final String PARAM_ATTR_COUNT = "count";
    private static final int ATTR_NUM = 50;

    private final Response.Listener<AcsResponse> mListener;

    public AcsRequest(final int method, final String url, final Response.Listener<AcsResponse> listener,
                      final Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Turns off Volley's response cache, so replies are neither stored nor served from a
        // stored copy.
        this.setShouldCache(false);
        mListener = listener;
    }

    /**
     * Volley calls this with the result parsed by the subclass; a null listener would throw here.
     */
    @Override
    protected void deliverResponse(final AcsResponse response) {
        mListener.onResponse(response);
    }

    /**
     * The server string is joined as it is, and every path starts with a slash, so a server ending
     * in a slash yields a double slash.
     */
    public static class SyncUserSettingUrl {
        public static String build(final String server, final String syncEtag) {
            String url = server + ACS_USER_SETTING;
            // Null, empty and "0" all mean no etag and give the bare path. For example, syncEtag
            // "106" yields server + "/acs/v1/userSetting?sinceEtag=106", while "0" yields server +
            // "/acs/v1/userSetting". The same rule repeats in the four Sync builders below.
            if (!TextUtils.isEmpty(syncEtag) && !syncEtag.equals("0")) {
                url += "?" + PARAM_SYNC_ETAG + "=" + syncEtag;
            }
            return url;
        }
    }

    /**
     * Same path as SyncUserSettingUrl, but it never adds sinceEtag.
     */
    public static class GetUserSettingUrl {
        public static String build(final String server) {
            return server + ACS_USER_SETTING;
        }
    }

    public static class SyncBranchSettingUrl {
        public static String build(final String server, final String syncEtag) {
            String url = server + ACS_BRANCH_SETTING;
            if (!TextUtils.isEmpty(syncEtag) && !syncEtag.equals("0")) {
                url += "?" + PARAM_SYNC_ETAG + "=" + syncEtag;
            }
            return url;
        }
    }

    public static class SyncOuSettingUrl {
        public static String build(final String server, final String syncEtag) {
            String url = server + ACS_OU_SETTING;
            if (!TextUtils.isEmpty(syncEtag) && !syncEtag.equals("0")) {
                url += "?" + PARAM_SYNC_ETAG + "=" + syncEtag;
            }
            return url;
        }
    }

    public static class SyncSystemSettingUrl {
        public static String build(final String server, final String syncEtag) {
            String url = server + ACS_SYSTEM_SETTING;
            if (!TextUtils.isEmpty(syncEtag) && !syncEtag.equals("0")) {
                url += "?" + PARAM_SYNC_ETAG + "=" + syncEtag;
            }
            return url;
        }
    }

    public static class SyncDeviceSettingUrl {
        public static String build(final String server, final String syncEtag) {
            String url = server + ACS_DEVICE_SETTING;
            if (!TextUtils.isEmpty(syncEtag) && !syncEtag.equals("0")) {
                url += "?" + PARAM_SYNC_ETAG + "=" + syncEtag;
            }
            return url;
        }
    }

    /**
     * Device counterpart of GetUserSettingUrl, with no etag query.
     */
    public static class GetDeviceSettingUrl {
        public static String build(final String server) {
            return server + ACS_DEVICE_SETTING;
        }
    }

    public static class UserSettingUrl {
    }

    /**
     * The three builders share the userGreeting path and differ only in greetingType: buildDefault
     * sends default, build sends file and buildTTS sends tts.
     */
    public static class UserGreetingUploadUrl {
        private static final String PARAM_GREETING_TYPE = "greetingType";
        private static final String GREETING_TYPE_DEFAULT = "default";
        private static final String GREETING_TYPE_FILE = "file";
        private static final String GREETING_TYPE_TTS = "tts";

        public static String buildDefault(final String server) {
            return server + USER_GREETING + "?" + PARAM_GREETING_TYPE + "=" + GREETING_TYPE_DEFAULT;
        }

        public static String build(final String server) {
            return server + USER_GREETING + "?" + PARAM_GREETING_TYPE + "=" + GREETING_TYPE_FILE;
        }

        public static String buildTTS(final String server) {
            return server + USER_GREETING + "?" + PARAM_GREETING_TYPE + "=" + GREETING_TYPE_TTS;
        }
    }

    /**
     * Plain path join for the speech token; no query parameters are added.
     */
    public static class GetAzureSpeechTokenUrl {
        public static String build(final String server) {
            return server + ACS_AZURE_SPEECH_TOKEN;
        }
    }

    /**
     * Plain path join for push notification registration; no query parameters are added.
     */
    public static class RegisterPushNotificationUrl {
        public static String build(final String server) {
            return server + ACS_REGISTER_PUSH_NOTIFICATION;
        }
    }
}
