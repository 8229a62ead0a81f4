/*
 * Carries one engine event: its VideoEventType, an optional payload object and a preview size.
 * Builder collects these and build copies them into a new instance, and any field left unset stays
 * null or 0. The fields are public, so an event can still change after it is built.
 */
package com.talvono.ica.ui.videocodecengine.model;

public final class VideoEvent {
    public static class Builder {
        private VideoEventType mVideoEventType;
        private Object mObject;
        private int mPreviewSize;

        public Builder(VideoEventType videoEventType) {
            mVideoEventType = videoEventType;
        }

        public final Builder setObject(Object obj) {
            mObject = obj;
            return this;
        }

        public final Builder setPreviewSize(int size) {
            mPreviewSize = size;
            return this;
        }

        public final VideoEvent build() {
            VideoEvent ret = new VideoEvent();
            ret.mVideoEventType = mVideoEventType;
            ret.mObject = mObject;
            ret.mPreviewSize = mPreviewSize;
            return ret;
        }
    }

    public Object mObject;
    public int mPreviewSize;
    public VideoEventType mVideoEventType;

    private VideoEvent() {};

    public VideoEventType getEventType() {
        return mVideoEventType;
    }

    public Object getObject() {
        return mObject;
    }
}
