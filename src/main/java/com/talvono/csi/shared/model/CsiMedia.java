/*
 * Describes one media stream of a session: a media type from a bitmask of kinds, a direction,
 * security and priority flags, a free-text description and an optional bandwidth cap. It also
 * turns such descriptions into small XML fragments wrapped in a media element. The constructors
 * validate the type bits and default to insecure, send-receive and normal priority. The static
 * builders serialize a single stream or a list, or emit fragments that disable a stream or set it
 * to send-receive. Instances travel as Parcelables, so the parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class CsiMedia implements Parcelable {

    private static final String FILE_MEDIA_REQUIRED = "Invalid 'media' & 'file' relationship";
    private static final String INVALID_MEDIA = "The media is not understood";

    public static final int MEDIA_SECURE_DISABLED = 0;
    public static final int MEDIA_SECURE_ENABLED = 1;
    /**
     * This media type requires additional information to indicate the
     * media file being transfered.
     * @value 0x8
     */
    public static final int MEDIA_FILE_TRANSFER = 0x8;
    /**
     * Supports the service of instant messaging.
     * @value 0x4
     */
    public static final int MEDIA_IM = 0x4;
    /**
     * Receive only media direction.
     */
    public static final int MEDIA_DIRECTION_RECEIVEONLY = 2;
    public static final int MEDIA_DIRECTION_SENDRECEIVE = 3;
    public static final int MEDIA_DIRECTION_SENDONLY = 1;
    public static final int MEDIA_DIRECTION_NONE = 0;

    /**
     * Each media kind is a single bit that validateMediaType checks against MEDIA_ALL, which is
     * 0x3f, the union of all six kinds including MEDIA_IM and MEDIA_FILE_TRANSFER. The XML
     * builders recognize only the exact values of audio, video and video stream.
     */
    public static final int MEDIA_AUDIO = 0x1;
    public static final int MEDIA_VIDEO = 0x2;
    public static final int MEDIA_VIDEO_STREAM = 0x10;
    public static final int MEDIA_CELL_AUDIO = 0x20;
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_ALL = 0x3f;
    /** Normal priority */
    public static final int PRIORITY_NORMAL = 0;
    /** Emergency priority */
    public static final int PRIORITY_EMERGENCY = 1;

    private static final String STR_EMERGENCY = "emergency";
    private static final String STR_DIR_RECV_ONLY = "recvonly";
    private static final String STR_DIR_SEND_ONLY = "sendonly";
    private static final String STR_DIR_SEND_RECV = "sendrecv";
    private static final String STR_DIR_NONE = "none";
    private static final String STR_DIRECTION = "direction";
    private static final String STR_ENABLED = "enabled";
    private static final String STR_SECURE = "secure";
    private static final String STR_AUDIO = "audio";
    private static final String STR_VIDEO = "video";
    private static final String STR_MEDIA = "media";
    private static final String STR_USE_RTP_AVPF = "useRtpAvpf";
    private static final String STR_RTCPUSE_RTP_AVPF = "rtcpFbBitmask";
    private static final String STR_TRUE = "true";
    private static final String STR_FALSE = "false";
    private static final String STR_MAX_BANDWIDTH = "maxBandwidth";

    /**
     * Only the media type is final; the other fields are public and mutable. No constructor sets
     * mMaxBandwidthKbps, so it stays 0 and is left out of the XML until a caller assigns a
     * positive value.
     */
    public final int mMedia;
    public int mDirection;
    public int mSecurity;
    public int mPriority;
    public String mDescription;
    public int mMaxBandwidthKbps;

    public static final Creator<CsiMedia> CREATOR = new Creator<CsiMedia>() {
        @Override
        public CsiMedia createFromParcel(Parcel in) {
            return new CsiMedia(in);
        }

        @Override
        public CsiMedia[] newArray(int size) {
            return new CsiMedia[size];
        }
    };

    /**
     * The field order here must match writeToParcel exactly: media, security, direction, priority,
     * bandwidth, then description.
     */
    protected CsiMedia(Parcel in) {
        mMedia = in.readInt();
        mSecurity = in.readInt();
        mDirection = in.readInt();
        mPriority = in.readInt();
        mMaxBandwidthKbps = in.readInt();
        mDescription = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMedia);
        dest.writeInt(mSecurity);
        dest.writeInt(mDirection);
        dest.writeInt(mPriority);
        dest.writeInt(mMaxBandwidthKbps);
        dest.writeString(mDescription);
    }

    public CsiMedia(int media, int security, int direction, int priority, String description) {
        // Rejects any bit outside MEDIA_ALL, for example 0x40. MEDIA_NONE and combinations such as
        // 0x3 pass.
        if (false == validateMediaType(media)) {
            throw new IllegalArgumentException(INVALID_MEDIA);
        }
        this.mMedia = media;
        this.mSecurity = security;
        this.mDirection = direction;
        this.mPriority = priority;
        // A null description is stored as an empty string. Without this, equals, which uses
        // TextUtils.equals, would treat a null description and an empty one as different.
        if (null == description) {
            this.mDescription = "";
            return;
        }
        this.mDescription = description;

    }

    public CsiMedia(int media, int direction) {
        this(media, MEDIA_SECURE_DISABLED, direction, PRIORITY_NORMAL, "");
    }

    public CsiMedia(int media) {
        this(media, MEDIA_SECURE_DISABLED, MEDIA_DIRECTION_SENDRECEIVE, PRIORITY_NORMAL, "");
    }

    public void setMediaSecurity(boolean isSecure) {
        if (true == isSecure) {
            this.mSecurity = MEDIA_SECURE_ENABLED;
        } else {
            this.mSecurity = MEDIA_SECURE_DISABLED;
        }
    }

    @Override
    public final String toString() {
        return "Media [mMedia=" + mMedia + ", mDirection="
               + mDirection + ", mSecurity=" + mSecurity + ", mPriority="
               + mPriority + ", mMaxBandwidthKbps =" + mMaxBandwidthKbps + ", "
               + " mDescription=" + mDescription + "]";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CsiMedia) {
            CsiMedia tmp = (CsiMedia)obj;
            // mMaxBandwidthKbps is left out of the comparison, so two instances that differ only
            // in bandwidth are equal.
            return this.mDirection == tmp.mDirection
                   && this.mMedia == tmp.mMedia
                   && this.mPriority == tmp.mPriority
                   && TextUtils.equals(this.mDescription, tmp.mDescription)
                   && this.mSecurity == tmp.mSecurity;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares.
        int result = mMedia;
        result = 31 * result + mDirection;
        result = 31 * result + mSecurity;
        result = 31 * result + mPriority;
        result = 31 * result + (null == mDescription ? 0 : mDescription.hashCode());
        return result;
    }

    // Construct Xml
    public static String constructSessionAttributesXml(CsiMedia media) {
        // The single-stream form never adds the second video element, and a media type it does not
        // recognize gives an empty media element.
        StringBuffer contentXmlBuf = new StringBuffer();
        contentXmlBuf.append(constructMediaXml(media));

        StringBuffer retXmlBuffer = new StringBuffer();
        retXmlBuffer.append("<").append(STR_MEDIA).append(">").
            append(contentXmlBuf).append("</").append(STR_MEDIA).append(">");

        return retXmlBuffer.toString();
    }

    public static String constructSessionAttributesXml(List<CsiMedia> mediaInit) {
        return constructSessionAttributesXml(mediaInit, false);
    }

    public static String constructSessionAttributesXml(List<CsiMedia> mediaInit,
                                                       boolean withVideo2) {
        StringBuffer contentXmlBuf = new StringBuffer();
        // Each entry adds at most one element; entries whose type is not exactly audio, video or
        // video stream add nothing. An empty list yields an empty media element, or one holding
        // only the second video element.
        for (CsiMedia media : mediaInit) {
            contentXmlBuf.append(constructMediaXml(media));
        }
        // Append a disabled, non-secure second video line.
        if (withVideo2) {
            StringBuffer video2TagBuf = new StringBuffer();
            video2TagBuf.append("<").append(CsiMedia.STR_VIDEO).
                append(" ").append(CsiMedia.STR_ENABLED).append("=\"").append(CsiMedia.STR_FALSE).append("\"").
                append(" ").append(CsiMedia.STR_SECURE).append("=\"").append(CsiMedia.STR_FALSE).append("\"").
                append("/>");
            contentXmlBuf.append(video2TagBuf);
        }

        StringBuffer retXmlBuffer = new StringBuffer();
        retXmlBuffer.append("<").append(STR_MEDIA).append(">").
            append(contentXmlBuf).append("</").append(STR_MEDIA).append(">");

        return retXmlBuffer.toString();
    }

    private static StringBuffer constructMediaXml(CsiMedia media) {

        StringBuffer mediaTypeBuf = new StringBuffer();
        // Matching is by equality, not by bit test, so a combined mask such as audio plus video
        // returns an empty buffer and no element.
        if (MEDIA_AUDIO == media.mMedia) {
            mediaTypeBuf.append(STR_AUDIO);
        } else if (MEDIA_VIDEO == media.mMedia || MEDIA_VIDEO_STREAM == media.mMedia) {
            mediaTypeBuf.append(STR_VIDEO);
        } else {
            return new StringBuffer();
        }
        StringBuffer commonAttrBuf = new StringBuffer();
        // Security and emergency are tested against the literal 1, which equals
        // MEDIA_SECURE_ENABLED and PRIORITY_EMERGENCY; any other value writes false. For example,
        // CsiMedia(MEDIA_AUDIO) serializes as <audio enabled="true" direction="sendrecv"
        // secure="false" emergency="false" useRtpAvpf="false"/>.
        commonAttrBuf.append(" ").append(STR_ENABLED).append("=\"").append(STR_TRUE).append("\"").
            append(" ").append(STR_DIRECTION).append("=\"").append(media.getDirectionString()).append("\"").
            append(" ").append(STR_SECURE).append("=\"").
            append((1 == media.mSecurity) ? STR_TRUE : STR_FALSE).append("\"").
            append(" ").append(STR_EMERGENCY).append("=\"").
            append((1 == media.mPriority) ? STR_TRUE : STR_FALSE).append("\"");

        // Audio is always written with useRtpAvpf false, and both video types with true.
        if (MEDIA_AUDIO == media.mMedia) {
            commonAttrBuf.append(" ").append(STR_USE_RTP_AVPF).append("=").append("\"false\"");
        } else if (MEDIA_VIDEO == media.mMedia || MEDIA_VIDEO_STREAM == media.mMedia) {
            commonAttrBuf.append(" ").append(STR_USE_RTP_AVPF).append("=").append("\"true\"");
        }

        // A cap of zero, the value after construction, or a negative cap leaves out the
        // maxBandwidth attribute.
        if (media.mMaxBandwidthKbps > 0) {
            commonAttrBuf.append(" ").append(STR_MAX_BANDWIDTH).append("=").
                append("\"").append(media.mMaxBandwidthKbps).append("\"");
        }

        StringBuffer retXmlBuffer = new StringBuffer();
        retXmlBuffer.append("<").append(mediaTypeBuf).append(commonAttrBuf).append("/>");

        return retXmlBuffer;
    }

    /**
     * Get direction string
     */
    private String getDirectionString() {
        switch (mDirection) {
            case MEDIA_DIRECTION_RECEIVEONLY:
                return STR_DIR_RECV_ONLY;
            case MEDIA_DIRECTION_SENDONLY:
                return STR_DIR_SEND_ONLY;
            case MEDIA_DIRECTION_NONE:
                return STR_DIR_NONE;
            case MEDIA_DIRECTION_SENDRECEIVE:
                return STR_DIR_SEND_RECV;
            // An unknown direction value yields an empty string, which appears as direction="" in
            // the XML.
            default:
                return "";
        }
    }

    /**
     * Disable the media
     */
    public static String disableMedia(int media) {
        StringBuffer mediaTypeBuf = new StringBuffer();
        // Accepts audio, video and video stream. Any other value, including a combined mask,
        // yields an empty string instead of a media element. Otherwise the result is a media
        // element holding one element of that kind with enabled and secure both false.
        if (MEDIA_AUDIO == media) {
            mediaTypeBuf.append(STR_AUDIO);
        } else if (MEDIA_VIDEO == media || MEDIA_VIDEO_STREAM == media) {
            mediaTypeBuf.append(STR_VIDEO);
        } else {
            return "";
        }

        StringBuffer retXmlBuffer = new StringBuffer();
        retXmlBuffer.append("<")
            .append(STR_MEDIA)
            .append(">")
            .append("<")
            .append(mediaTypeBuf)
            .append(" ")
            .append(STR_ENABLED)
            .append("=\"")
            .append(STR_FALSE)
            .append("\"")
            .append(" ")
            .append(STR_SECURE)
            .append("=\"")
            .append(STR_FALSE)
            .append("\"")
            .append("/>")
            .append("</")
            .append(STR_MEDIA)
            .append(">");

        return retXmlBuffer.toString();
    }

    public static String setDirectionSendRecv(int media) {
        StringBuffer mediaTypeBuf = new StringBuffer();
        // Unlike disableMedia, only audio and plain video are recognized here, so
        // MEDIA_VIDEO_STREAM returns an empty string.
        if (MEDIA_AUDIO == media) {
            mediaTypeBuf.append(STR_AUDIO);
        } else if (MEDIA_VIDEO == media) {
            mediaTypeBuf.append(STR_VIDEO);
        } else {
            return "";
        }

        StringBuffer retXmlBuffer = new StringBuffer();
        retXmlBuffer.append("<")
            .append(STR_MEDIA)
            .append(">")
            .append("<")
            .append(mediaTypeBuf)
            .append(" ")
            .append(STR_DIRECTION)
            .append("=\"")
            .append(STR_DIR_SEND_RECV)
            .append("\"")
            .append("/>")
            .append("</")
            .append(STR_MEDIA)
            .append(">");

        return retXmlBuffer.toString();
    }

    public static boolean isFileMediaType(int media) {
        // True only for the exact value 0x8; a mask that combines file transfer with other kinds
        // returns false.
        return (CsiMedia.MEDIA_FILE_TRANSFER == media) ? true : false;
    }

    public static final boolean validateMediaType(int media) {
        return (0 == (media & ~MEDIA_ALL));
    }
}
