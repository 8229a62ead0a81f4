package com.talvono.shared.model;

/**
 * One avatar waiting to be downloaded: the user it belongs to, the local profile row (0 for a
 * directory contact), the avatar path and whether it is the signed-in user's own avatar.
 */
public class AvatarDownloadInfo {
    public int mUserId;
    public int mProfileId;
    public String mPath;
    public boolean mIsMainUser;

    public AvatarDownloadInfo(int userId, int profileId, String path, boolean isMainUser) {
        mUserId = userId;
        mProfileId = profileId;
        mPath = path;
        mIsMainUser = isMainUser;
    }
}
