/*
 * Holds one encoded frame from MediaCodec with its flags, its timestamp and a one-byte RTP header
 * extension value that packs camera and rotation. The constructor fills that byte only for key
 * frames through getRcsRtpExtnPayload, and getRcsRtpExtnPayloadRotation reads the rotation back
 * out of it in degrees.
 */
package com.talvono.ica.ui.videocodecengine.model;

import android.media.MediaCodec;

public class EncodedFrame {

    private final static int THIRD_BIT = 3;
    private final static int BACK_CAM = 8; // 0x8
    private final static int FLIP_NONE = 0x0;
    private final static int FLIP_HORIZONTAL = 0x4;
    private final static int ROT_0 = 0x0;   // lsb 0x0 rot 0 degrees
    private final static int ROT_270 = 0x1; // lsb 0x1 rot 270 degrees
    private final static int ROT_180 = 0x2; // lsb 0x2 rot 180 degrees
    private final static int ROT_90 = 0x3;  // lsb 0x3 rot 90 degrees
    private final static int FRONT_CAM = 0;

    private byte[] mEncodedData; // Encoded AVC NALU
    private int mFlags = 0; // MediaCodec buffer flags, 1 = KEY_FRAME
    private long mTimeStamp;

    // mRcsRtpExtnPayload 1 byte extension :
    // bits [0,1] rotation [0 deg (0) , 270 deg (1), 180 deg (2), 90 deg (3)]
    // bit  [3]   camera bit, set (8) when the camera id is 0
    // Only set for key frames.
    private byte mRcsRtpExtnPayload = 0x0;

    public final int getRcsRtpExtnPayloadRotation(){
        // Masks the low two bits, so the result is one of the four cases; payload 0x9 gives bits 1
        // and returns 270.
        int lsb = THIRD_BIT & (int)mRcsRtpExtnPayload;
        switch(lsb){
            case ROT_0:   return 0;// lsb 0
            case ROT_270: return 270;// lsb 1
            case ROT_180: return 180;// lsb 2
            case ROT_90:  return 90;// lsb 3
            default:      return -1;
        }
    }

    public EncodedFrame(){}

    public EncodedFrame(final byte[] encodedData, final int flags, final long timeStamp, int cameraID, int rotation){
        mEncodedData = encodedData;
        mFlags = flags;
        mTimeStamp = timeStamp;
        // Frames built here without the key-frame flag carry 0, so their rotation reads back as 0.
        if((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME){
            mRcsRtpExtnPayload = getRcsRtpExtnPayload(cameraID, rotation);
        }
        else{
            mRcsRtpExtnPayload = 0x0;
        }
    }

    private byte getRcsRtpExtnPayload(int camId, int rot){
        byte cameraBits = FLIP_NONE;
        byte rotationBits = ROT_0;
        int rotation = rot;

        // Camera id 0 sets bit 3 and mirrors the angle: 90 becomes 270, giving 0x8 | 0x1 = 0x9.
        // Rotation 0 on this camera becomes 360, which falls to the default and encodes as 0.
        if(camId == FRONT_CAM){
            cameraBits = 0x8;
            rotation = 360 - rotation;
        }

        switch(rotation){
            case 0: rotationBits = ROT_0;
                break;
            case 90: rotationBits = ROT_90;
                break;
            case 180: rotationBits = ROT_180;
                break;
            case 270: rotationBits = ROT_270;
                break;

            // Any angle other than 0, 90, 180 or 270, such as 45 or 360, is encoded as 0.
            default: rotationBits = ROT_0;
                break;
        }
        return (byte)(cameraBits | rotationBits);
    }
    /**
     * Keeps the caller's array itself, so later changes to that array show in this frame.
     */
    public final void setEncodedData(final byte[] encodedData){
        mEncodedData = encodedData;
    }

    public final void setFlags(final int flags){
        mFlags = flags;
    }
    public final void setRcsRtpExtnPayload(final byte payload){
        mRcsRtpExtnPayload = payload;
    }

    public final byte[] getEncodedData(){
        return mEncodedData;
    }

    public final int getFlags(){
        return mFlags;
    }
    public final byte getRcsRtpExtnPayload(){
        return mRcsRtpExtnPayload;
    }
    public final long getTimestamp(){
        return mTimeStamp;
    }
}
