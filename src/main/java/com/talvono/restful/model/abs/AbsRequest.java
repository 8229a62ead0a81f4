/*
 * Base Volley request for the contact, group and member sync APIs, with static URL builders for
 * each endpoint. Each builder joins a server name, an API prefix and a path, sets the page size to
 * 100 through the count parameter, and may append sinceEtag and branchId query parameters.
 * Subclasses must supply parseNetworkResponse to turn the reply into an AbsResponse subtype. This
 * class only turns off caching and forwards the parsed object to the success listener.
 */
package com.talvono.restful.model.abs;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class AbsRequest extends Request<AbsResponse> {
    public static final String BRANCH_GROUP = "virtual_branch";

    private static final String TAG = AbsRequest.class.getSimpleName();
    private static final String ABS_CONTACTS = "/abs/v1";
    private static final String ACCOUNT_API = "/account/v1";

    private static final String PARAM_SYNC_ETAG = "sinceEtag";

    // For contacts API
    private static final String CONTACT_DETAIL = "contactDetail";
    private static final String PARAM_ATTR_COUNT = "count";
    private static final int ATTR_NUM = 100;

    // For groups API
    private static final String GROUP = "group";
    private static final String PARAM_GROUP_TYPE = "groupType";
    private static final String PARAM_VIRTUAL_BRANCH = "virtual_branch";
    private static final String PARAM_BRANCH_ID = "branchId";
    private static final String PARAM_GROUP_COUNT = "count";
    private static final int GROUP_NUM = 100;

    // For group members API
    private static final String MEMBER = "member";
    private static final int MEMBER_NUM = 100;
    private static final String PARAM_MEMBER_COUNT = "count";

    // For photo upload url
    private static final String USER_PHOTO = "userPhoto";

    public static class SyncGroupMembersUrl {
        /**
         * Example: server "S", group "g1", etag "42" and branch "b7" give
         * S/account/v1/group/g1/member?count=100&sinceEtag=42&branchId=b7, with "S" prepended
         * exactly as passed.
         */
        public static String build(String serverName, String groupId, String etag, String branchId) {
            String url = serverName + ACCOUNT_API + "/" + GROUP + "/" + groupId + "/" + MEMBER
                       + "?" + PARAM_MEMBER_COUNT + "=" + MEMBER_NUM;

            // An empty etag and the etag "0" both leave sinceEtag out; an empty branchId likewise
            // leaves branchId out. The same rules apply in the other sync builders.
            if (!TextUtils.isEmpty(etag) && !etag.equals("0")) {
                url += "&" + PARAM_SYNC_ETAG + "=" + etag;
            }

            if (!TextUtils.isEmpty(branchId)) {
                url += "&" + PARAM_BRANCH_ID + "=" + branchId;
            }

            return url;
        }
    }

    public static class SyncGroupsUrl {
        public static String build(String serverName, String etag, String groupType, String branchId) {
            String url = serverName + ACCOUNT_API + "/" + GROUP
                       + "?" + PARAM_GROUP_COUNT + "=" + GROUP_NUM;

            if (!TextUtils.isEmpty(etag) && !etag.equals("0")) {
                url += "&" + PARAM_SYNC_ETAG + "=" + etag;
            }

            // Any non-empty type other than "group" adds groupType=virtual_branch; the value
            // passed in never appears in the URL itself.
            if (!TextUtils.isEmpty(groupType) && !groupType.equals(GROUP)) {
                url += "&" + PARAM_GROUP_TYPE + "=" + PARAM_VIRTUAL_BRANCH;
            }

            if (!TextUtils.isEmpty(branchId)) {
                url += "&" + PARAM_BRANCH_ID + "=" + branchId;
            }

            return url;
        }
    }

    public static class SyncContactsUrl {
        public static String build(String serverName, String etag, String branchId) {
            // Uses the contact API prefix rather than the account API prefix that the group
            // builders use.
            String url = serverName + ABS_CONTACTS + "/" + CONTACT_DETAIL + "?" + PARAM_ATTR_COUNT + "=" + ATTR_NUM;

            if (!TextUtils.isEmpty(etag) && !etag.equals("0")) {
                url += "&" + PARAM_SYNC_ETAG + "=" + etag;
            }

            if (!TextUtils.isEmpty(branchId)) {
                url += "&" + PARAM_BRANCH_ID + "=" + branchId;
            }

            return url;
        }
    }

    public static class UserPhotoUploadUrl {
        /**
         * Photo upload endpoint with no query parameters.
         */
        public static String build(String serviceName) {
            return serviceName + ABS_CONTACTS + "/" + USER_PHOTO ;
        }
    }

    public static class TestUserContactUrl {
        public static String build(String serviceName) {
            // Same contact detail endpoint as the contact sync but with count=1, so the server is
            // asked for a single item.
            return serviceName + ABS_CONTACTS + "/" + CONTACT_DETAIL + "?" + PARAM_ATTR_COUNT + "=" + 1;
        }
    }

    private final Response.Listener<AbsResponse> mListener;

    public AbsRequest(int method, String url, Response.Listener<AbsResponse> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Responses are never cached, so every sync call goes to the server.
        setShouldCache(false);
        mListener = listener;
    }

    /**
     * Receives whatever object the subclass's parseNetworkResponse returned.
     */
    @Override
    protected void deliverResponse(AbsResponse response) {
        mListener.onResponse(response);
    }

}
