/*
 * Process-wide camera capture controller that loads the native video libraries on the first
 * getInstance call and forwards preview and surface requests to native methods. It caches the
 * running camera's id, size, rotation and bitrate, so startPreview restarts the camera only when a
 * request differs from what is running. If the video library fails to load, mIsVideoSupported
 * becomes false and the capture and surface calls return without touching native code. In
 * diagnostic mode getInstance neither loads the libraries nor calls the native start.
 */
package com.talvono.ica.ui.util;

import android.hardware.Camera;
import android.view.Surface;

import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;

/**
 * Singleton wrapper around the native video driver that starts and stops
 * camera capture and preview.
 */
public final class VideoDriver {

  public static final String TAG = "VideoDriver";
  /**
   * Created lazily under mLock by getInstance; destroy does not clear it.
   */
  private static VideoDriver sharedInstance = null;

  /**
   * Default camera resolution
   */
  private final static int VIDEO_DRIVER_DEFAULT_HEIGHT = 480;
  /**
   * Stored whenever a caller passes zero for a dimension and after stopCapture, so the cached size
   * never holds zero.
   */
  private final static int VIDEO_DRIVER_DEFAULT_WIDTH = 640;

  /**
   * The maximum number of calls
   */
  private static final int MAX_CALLS = 2;

  private static final String D2COMM_IO_EXCEPTION_CAMERA = "Could not start camera";
  private static final String D2COMM_IO_EXCEPTION_CAMERA_STOP = "Could not stop camera";

  /**
   * Static and shared by all callers; set false only when video_jb fails to load, and it is never
   * set back to true.
   */
  private static boolean mIsVideoSupported = true;


  /**
   * Cached description of the running camera; initCapture compares new requests against it to
   * decide whether a restart is needed.
   */
  private boolean mCameraOn;
  private int mCameraH;
  private int mCameraW;
  private int mBitrate;
  private boolean mMute;
  private int mCameraId;
  private int mRotationDegrees;

  private static Object mLock = new Object();

  native private static int start(String captureCameraElement);

  native private static int setSurface(Surface sfc, int width, int height);

  native private static int unsetSurface(int camera_id);

  native private static int stop();

  native private static int startCameraWithPreview(final Surface localSfc, final int width,
      final int height, final int camera_id, final int rotateDegrees, final int bitrateKbps);

  native private static int restartCamera(final Surface localSfc, final int width, final int height,
      final int camera_id, final int rotateDegrees, final int bitrateKbps);

  native private static int stopCamera();

  private VideoDriver(int maxCalls) {
    D2Log.d(TAG,"contructor");
    mCameraOn = false;
    mMute = false;
    mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    mCameraH = VIDEO_DRIVER_DEFAULT_HEIGHT;
    mCameraW = VIDEO_DRIVER_DEFAULT_WIDTH;
  }

  /**
   * Only the first call creates the instance, loads the libraries and starts the native driver
   * with video_conf_0; later calls return the same instance and ignore their argument.
   */
  public synchronized static VideoDriver getInstance(String video_conf_0) {
      D2Log.d(TAG,"getInstance()");
      synchronized (mLock) {
        if (sharedInstance == null) {
            sharedInstance = new VideoDriver(MAX_CALLS);
            if(!UiIcaServiceConnector.isDiagnosticMode()) {
                try {
                // osal is loaded by name first, falling back to a fixed path; if both fail only
                // the stack trace is printed and loading continues.
                System.loadLibrary("osal");
                }catch (UnsatisfiedLinkError e1){
                    try{
                       System.load("/data/libosal.so");
                    }catch (UnsatisfiedLinkError e2){
                        e2.printStackTrace();
                    }
                }
                try {
                    System.loadLibrary("video_jb");
                } catch(UnsatisfiedLinkError ex) {
                    D2Log.e(TAG, "UnsatisfiedLinkError something wrong with video");
                	mIsVideoSupported = false;
                }

                // A non-zero result from start is only logged; the instance is still returned and
                // video stays marked supported.
                if (mIsVideoSupported && (start(video_conf_0) != 0)) {
                    D2Log.e(TAG,"Error starting the video driver");
                }
            }
        }
      }
      return sharedInstance;
  }



    /**
     * Skipped under the same two conditions that prevent the native start in getInstance.
     */
    public void destroy() {
        if (mIsVideoSupported && !UiIcaServiceConnector.isDiagnosticMode()) {
            stop();
        }
    }

    /**
     * Zero for either dimension acts as a wildcard matching the cached value. Example with a
     * cached 640x480: (0,480), (640,0) and (0,0) match, while (320,240) does not.
     */
    private boolean checkHeightWidth(int w, int h) {
        if(w == 0) {
            if( h == 0)
                return true;
            else if(h != mCameraH)
                return  false;
            return true;//Just h match
        } else if (w != mCameraW)
            return false;
        //Just the width is ok
        if (h == 0)
            return true;
        else if (h != mCameraH)
            return  false;

        return true;
    }

    private boolean checkRotation(int rotationDegrees) {
        if (rotationDegrees!=mRotationDegrees) {
            return false;
        }
        return true;
    }


    /**
     * Starts the camera if it is off; if it is already on, restarts only when camera id, size or
     * rotation differ. Bitrate is not compared, so a request that changes only the bitrate keeps
     * the running camera.
     */
    private boolean initCapture(final int camera_id, final Surface localSfc, final int width, final int height,
                                final int rotateDegrees, final int bitrate) {
        if (!mIsVideoSupported) {
            return false;
        } else if (!mCameraOn) {
            if(startCameraWithPreview(localSfc, width, height, camera_id, rotateDegrees, bitrate) != 0) {
                return false;
            }
            else {
                mCameraOn = true;
                mCameraId = camera_id;
                // Zero sizes are stored as the defaults, so later checkHeightWidth calls compare
                // against real values.
                mCameraH = (height != 0) ? height : VIDEO_DRIVER_DEFAULT_HEIGHT;
                mCameraW = (width != 0) ? width : VIDEO_DRIVER_DEFAULT_WIDTH;
                mRotationDegrees = rotateDegrees;
                mBitrate = bitrate;
            }
        }
        else {//Check if it is the same camera and resolution and degrees
            // The running capture is stopped before the new one starts; the stopCamera return
            // value is ignored.
            if ( (camera_id != mCameraId)
                  || (!checkHeightWidth(width, height) )
                  || (!checkRotation(rotateDegrees)) ) {
                //if one of the parameter is not the same the camera needs to be restarted
                stopCamera();
                if(startCameraWithPreview(localSfc,width, height, camera_id,  rotateDegrees, bitrate) != 0) {
                    return  false;
                }
                mCameraOn = true;
                mCameraId = camera_id;
                mCameraH = (height != 0) ? height : VIDEO_DRIVER_DEFAULT_HEIGHT;
                mCameraW = (width != 0) ? width : VIDEO_DRIVER_DEFAULT_WIDTH;
                mRotationDegrees = rotateDegrees;
                mBitrate = bitrate;
            }
        }
        return true;
    }

    /**
     * Calls the native restartCamera directly, with no cache comparison and no update of the
     * cached fields.
     */
    private boolean restartCamera(final int camera_id, final Surface localSfc,final int width, final int height,
                                  final int rotateDegrees, final int bitrate) {
        if(!mIsVideoSupported) {
            return false;
        }
        return (restartCamera(localSfc, width, height, camera_id, rotateDegrees, bitrate) == 0);
    }


    private boolean stopCapture() {
        if (!mIsVideoSupported) {
            return false;
        } else {
            D2Log.i(TAG,"The Camera was stopped");
            // Cached state is reset before the native stop, so it reads as stopped whatever
            // stopCamera returns.
            mCameraOn = false;
            mCameraH = VIDEO_DRIVER_DEFAULT_HEIGHT;
            mCameraW = VIDEO_DRIVER_DEFAULT_WIDTH;
            return (stopCamera() == 0);
        }
    }

    public void setVideoSurface(final Surface localSfc, final int width, final int height) {
        if (!mIsVideoSupported) {
            return;
        }
        setSurface(localSfc, width, height);
    }

    /**
     * The value is passed unchanged to the native unsetSurface.
     */
    public void unSetVideoSurface(final int orientation) {
        if (!mIsVideoSupported) {
            return;
        }

        unsetSurface(orientation);
    }


    /**
     * Failures are only logged; the caller gets no result.
     */
    public void startPreview(final int camera_id, final Surface localSfc, final int width, final int height,
                             final int rotateDegrees,final int bitrate) {
        if (mIsVideoSupported) {
            D2Log.i(TAG, "startPreview");
            if (!initCapture(camera_id, localSfc, width, height, rotateDegrees, bitrate)) {
                D2Log.e(TAG, "startPreview: Could not start camera");
            }
        }
    }
    /**
     * Goes through restartCamera, so unlike startPreview it always restarts and leaves the cached
     * camera state unchanged.
     */
    public void restartPreview(final int camera_id, final Surface localSfc, final int width, final int height,
                               final int rotateDegrees,final int bitrate) {
        if(mIsVideoSupported) {
            D2Log.i(TAG, "restartPreview");
            if (!restartCamera(camera_id, localSfc, width, height, rotateDegrees, bitrate)) {
                D2Log.e(TAG, "rotatePreview: could not rotate preview");
            }
        }
    }

    public void stopPreview() {
        if (mIsVideoSupported) {

            D2Log.i(TAG,"stopPreview");
            if (!stopCapture()) {
                D2Log.e(TAG,"stopPreview: Could not stop camera");
            }
        }
    }

    /**
     * mMute is set false in the constructor, and no method in this class changes it.
     */
    public boolean isVideoMuted() {
        return mMute;
    }

}
