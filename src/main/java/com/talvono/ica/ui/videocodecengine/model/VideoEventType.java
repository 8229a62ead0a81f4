/*
 * Defines the event types as constants of a final class whose constructor is private, so the 22
 * constants below are its only instances. Each constructor call takes the next id from mNextId and
 * registers the instance in mVideoEventMap, so ids follow declaration order from 0 to 21 and
 * getEventType can turn an int back into its constant. equals and compareTo both compare that id.
 */
package com.talvono.ica.ui.videocodecengine.model;

import java.util.HashMap;

public final class VideoEventType implements Comparable<VideoEventType> {
    /**
     * These two statics must stay above the constants, because static initializers run in text
     * order: placed below, the map would still be null when the first constructor runs, and
     * mNextId would be reset to 0 afterwards.
     */
    private static HashMap<Integer, VideoEventType> mVideoEventMap = new HashMap<Integer, VideoEventType>();

    private static int mNextId = 0;

    /**
     * Ids come from declaration order, so inserting or reordering a constant shifts the id of
     * every later one; UI_REMOTE_TEXTURE_VIEW_CREATED is 0.
     */
    public final static VideoEventType UI_REMOTE_TEXTURE_VIEW_CREATED = new VideoEventType(
            "UI - Remote TextureView Created");
    public final static VideoEventType UI_LOCAL_TEXTURE_VIEW_CREATED = new VideoEventType(
            "UI - Local TextureView Created");
    public final static VideoEventType UI_REMOTE_TEXTURE_VIEW_DESTROYED = new VideoEventType(
            "UI - Remote TextureView Destroyed");
    public final static VideoEventType UI_LOCAL_TEXTURE_VIEW_DESTROYED = new VideoEventType(
            "UI - Local TextureView Destroyed");
    public final static VideoEventType UI_REMOTE_SURFACE_TEXTURE_AVAILABLE = new VideoEventType(
            "UI - Remote SurfaceTexture Available");
    public final static VideoEventType UI_LOCAL_SURFACE_TEXTURE_AVAILABLE = new VideoEventType(
            "UI - Local SurfaceTexture Available");
    public final static VideoEventType UI_REMOTE_SURFACE_TEXTURE_DESTROYED =
        new VideoEventType("UI - Remote SurfaceTexture Destroyed");
    public final static VideoEventType UI_LOCAL_SURFACE_TEXTURE_DESTROYED =
        new VideoEventType("UI - Local SurfaceTexture Destroyed");
    public final static VideoEventType UI_LOCAL_SURFACE_TEXTURE_RESIZE =
            new VideoEventType("UI - Local Surface Texture Resize");
    public final static VideoEventType UI_SWITH_CAMERA =
            new VideoEventType("UI - Switch Camera");
    public final static VideoEventType UI_MUTE_VIDEO =
            new VideoEventType("UI - Mute Video");
    public final static VideoEventType UI_UNMUTE_VIDEO =
            new VideoEventType("UI - Unmute Video");
    public final static VideoEventType UI_BACKGROUNDED =
            new VideoEventType("UI - Video backgrounded");
    public final static VideoEventType UI_FOREGROUNDED =
            new VideoEventType("UI - Video foregrounded");
    public final static VideoEventType UI_LOCAL_CONFIGURATION_CHANGED =
            new VideoEventType("UI - Local video Configuration Changed");
    /**
     * VC_INIT_COMPLETE takes id 15 and VC_REMOTE_RECEIVE_BW_KBPS, the last constant, takes 21.
     */
    public final static VideoEventType VC_INIT_COMPLETE = new VideoEventType("VC - Init Complete");
    public final static VideoEventType VC_START_ENC = new VideoEventType("VC - Start Enc");
    public final static VideoEventType VC_STOP_ENC = new VideoEventType("VC - Stop Enc");
    public final static VideoEventType VC_SEND_KEY_FRAME = new VideoEventType("VC - Send Key Frame");
    public final static VideoEventType VC_START_DEC = new VideoEventType("VC - Start Dec");
    public final static VideoEventType VC_STOP_DEC = new VideoEventType("VC - Stop Dec");
    public final static VideoEventType VC_REMOTE_RECEIVE_BW_KBPS =
            new VideoEventType("VC - Max remote receive bitrate");

    /**
     * Instance initializers run before the constructor body, so the id is already set when the
     * instance registers itself in the map.
     */
    public final int mId = mNextId++;
    private final String mLabel;

    private VideoEventType(final String label) {
        mLabel = label;
        mVideoEventMap.put(mId, this);
    }

    @Override
    public int compareTo(VideoEventType another) {
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VideoEventType)) {
            return false;
        }
        return mId == ((VideoEventType) obj).mId;

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    };

    @Override
    public String toString() {
        return mLabel;
    }

    /**
     * Looks a constant up by id: 21 gives VC_REMOTE_RECEIVE_BW_KBPS, while 22 or any negative
     * value gives null.
     */
    public static VideoEventType getEventType(int intType) {
        if (mVideoEventMap.containsKey(intType)) {
            return mVideoEventMap.get(intType);
        }
        return null;
    }
}
