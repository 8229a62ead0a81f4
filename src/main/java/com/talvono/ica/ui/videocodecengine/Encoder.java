/*
 * Captures camera preview frames, encodes them with a MediaCodec video encoder, and hands each
 * encoded buffer to VideoJni as an EncodedFrame. A single process-wide instance owns a worker
 * thread with its own Looper; the camera callback posts frames to that thread, queuing them in
 * mCameraFrames while it is busy, and the thread encodes one frame at a time and returns each
 * buffer to the camera. Setup goes through initCameraAndEncoder, which configures the camera, adds
 * callback buffers and prepares the codec. Encoding starts only once the codec is configured and
 * the shared state's mRunEncoder flag is set. Codec config data is cached and sent again ahead of
 * later sync frames.
 */
package com.talvono.ica.ui.videocodecengine;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvono.ica.ui.videocodecengine.fsm.VideoCodecEngineState.VideoCodecEngineStateContext;
import com.talvono.ica.ui.videocodecengine.model.EncodedFrame;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.ica.ui.videocodecengine.util.CodecUtils;
import com.talvono.ica.ui.videocodecengine.util.VideoJni;
import com.talvono.shared.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Encoder {
  private static final String TAG = "Encoder";

  private static final int MSG_ENCODE_FRAME = 1;

  /**
   * Set by initializeInstance and cleared by cleanup; both accessors go through mLock.
   */
  private static Encoder sInstance = null;
  private static Object mLock = new Object();

  private MediaCodec mEncode = null;

  private Camera mCamera;

  /**
   * True once the codec is created and configured; mHasStarted additionally means start() has been
   * called on it.
   */
  private boolean mEncoderReady = false;

  private boolean mHasStarted = false;

  private boolean mIsVideoMuted = false;

  private Handler mHandler;
  private boolean mEncoderThreadBusy = false;
  /**
   * Camera buffers that arrived while the worker thread was busy; every access is synchronized on
   * the list itself.
   */
  private LinkedList<byte[]> mCameraFrames = new LinkedList<byte[]>();
  /**
   * Starts at count zero so the worker's countDown is harmless until shutEncoder replaces it with
   * a count of one to wait on.
   */
  private CountDownLatch mLatch = new CountDownLatch(0);
  /**
   * Flags of the last output buffer sent, used to avoid resending config data that the codec
   * itself has just emitted.
   */
  private int mPreviousFrameFlags = 0;
  private EncodedFrame mCodecConfigFrame;

  private VideoCodecEngineStateContext mVideoCodecEngineState;

  private static final long NANOSECOND_TO_MICROSECOND_CONSTANT = 1000;
  private int mEncoderBitrate = 0;
  private int mCameraDisplayOrientation;

  private EncoderWorkerThread mEncoderWorkerThread = new EncoderWorkerThread();
  private int mStatCameraFrameCount = 0;
  private double mStatCameraFps;
  private long mStatCameraEncodeStartTimeMs;
  private int mStatEncoderOutputFrameCount = 0;
  private double mStatEncoderOutputFps;
  private long mStatEncoderOutputStartTimeMs;
  private long mStatEncoderOutputBits = 0;
  private double mStatEncoderOutputBitrate;

  /**
   * Throws instead of creating, so initializeInstance must run first.
   */
  public synchronized static Encoder getInstance() {
    LogUtils.logD(TAG, "getInstance()");
    synchronized (mLock) {
      if (sInstance == null) {
        throw new NullPointerException(TAG + " is not initialized");
      }
      return sInstance;
    }
  }

  /**
   * The argument is used only on the first call; later calls return the existing instance and
   * ignore it.
   */
  public synchronized static Encoder initializeInstance(VideoCodecEngineStateContext videoCodecEngineState) {
    LogUtils.logD(TAG, "initializeInstance()");
    synchronized (mLock) {
      if (sInstance == null) {
        if (videoCodecEngineState == null) throw new NullPointerException();

        sInstance = new Encoder(videoCodecEngineState);
      }
      return sInstance;
    }
  }

  public synchronized static void clear() {
    synchronized (mLock) {
      if (sInstance != null) {
        sInstance.cleanup();
      }
    }
  }

  /**
   * Quitting the Looper ends the worker thread's loop, so a later initializeInstance builds a new
   * instance with a new thread.
   */
  private void cleanup() {
    LogUtils.logD(TAG, "Cleanup Encoder");
    mHandler.removeCallbacksAndMessages(null);
    mHandler.getLooper().quit();
    mHandler = null;

    sInstance = null;
  }

  private Encoder(VideoCodecEngineStateContext videoCodecEngineState) {
    LogUtils.logD(TAG, "constructor");
    mVideoCodecEngineState = videoCodecEngineState;
    mEncoderWorkerThread.start();
  }

  private void resetEncoderStats() {
    mStatCameraFrameCount = 0;
    mStatCameraEncodeStartTimeMs = 0;
    mStatCameraFps = 0.0;
    mStatEncoderOutputStartTimeMs = 0;
    mStatEncoderOutputFrameCount = 0;
    mStatEncoderOutputFps = 0.0;
    mStatEncoderOutputBits = 0;
    mStatEncoderOutputBitrate = 0.0;
  }

  /**
   * The first frame only records the start time; later frames divide the frame count by elapsed
   * seconds, e.g. 31 frames 1000 ms after the first give 31 / 1.0 = 31 fps.
   */
  private void updateCameraFpsStats(long timeMs) {
    mStatCameraFrameCount++;
    if (mStatCameraFrameCount <= 1) {
      mStatCameraEncodeStartTimeMs = timeMs;
    } else {
      double durationS = (timeMs - mStatCameraEncodeStartTimeMs) / (double) NANOSECOND_TO_MICROSECOND_CONSTANT;
      mStatCameraFps = mStatCameraFrameCount / durationS;
    }
  }

  /**
   * Bytes are turned into bits with a shift by 3, e.g. 10 frames of 2000 bytes over 500 ms give
   * 160000 bits / 0.5 s = 320000 bps and 20 fps.
   */
  private void updateEncoderOutputStats(long timeMs, int frameBytes) {
    mStatEncoderOutputFrameCount++;
    mStatEncoderOutputBits += (frameBytes << 3);
    if (mStatEncoderOutputFrameCount <= 1) {
      mStatEncoderOutputStartTimeMs = timeMs;
    } else {
      double durationS = (timeMs - mStatEncoderOutputStartTimeMs) / (double) NANOSECOND_TO_MICROSECOND_CONSTANT;
      mStatEncoderOutputFps = mStatEncoderOutputFrameCount / durationS;
      mStatEncoderOutputBitrate = mStatEncoderOutputBits / durationS;
    }
  }

  /**
   * Called after every encoded frame; getCameraFps is read as a two-element [min, max] array.
   */
  private void printEncoderStats() {
    VideoSettings settings = mVideoCodecEngineState.mSettings;
    int[] cameraFps = settings.getCameraFps();
    StringBuffer msg = new StringBuffer()
        .append("VIDEO_DEBUG ENCODER STAT\n")
        .append("----------------------------------------------------\n")
        .append("| Real time Camera Fps: ").append(mStatCameraFps).append("                   |\n")
        .append("| Real time Encoder Fps: ").append(mStatEncoderOutputFps).append("           |\n")
        .append("| Real time Encoder bitrate: ").append(mStatEncoderOutputBitrate).append("   |\n")
        .append("| Configured Camera FPS [Min - Max]: ").append(cameraFps[0]).append(" - ").append(cameraFps[1]).append("     |\n")
        .append("| Configured Encoder Fps: ").append(VideoSettings.encoderFrameRate).append("      |\n")
        .append("| Configured Encoder Bitrate (bits per sec): ").append(mEncoderBitrate).append("         |\n")
        .append("| Configured I Frame interval in sec: ").append(settings.encoderIFrameInterval).append("  |\n")
        .append("| Configured Camera Resolution (W x H): ").append(settings.resolutionWidth).append(" x ").append(settings.resolutionHeight).append("  |\n")
        .append("| Camera in Use Front or Back (1 or 0): ").append(settings.cameraId).append(" |\n")
        .append("| Encoder Thread Priority: ").append(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY).append(" |\n")
        .append("----------------------------------------------------\n")
        ;

    LogUtils.logD(TAG, msg.toString());
  }

  private class EncoderWorkerThread extends Thread
  {
    /**
     * mHandler is assigned here on the worker thread once its Looper exists; sendFrameToEncode,
     * shutEncoder and cleanup all post to or clear it.
     */
    public void run() {
      Looper.prepare();
      mHandler = new Handler() {
        public void handleMessage(Message msg) {
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
          mEncoderThreadBusy = true;
          switch (msg.what) {
            case MSG_ENCODE_FRAME:
              LogUtils.logD(TAG, "MSG_ENCODE_FRAME");
              byte[] cameraData = (byte[])msg.obj;

              // Frames are dropped here, not encoded, if the encoder was stopped or video muted
              // after the frame was posted.
              if (mVideoCodecEngineState.mRunEncoder && mEncoderReady && mHasStarted && !mIsVideoMuted) {
                encodeFrame(cameraData);
                printEncoderStats();
              }

              // The buffer goes back to the camera whether or not it was encoded, otherwise the
              // camera runs out of callback buffers and stops delivering frames.
              if (mCamera != null) {
                mCamera.addCallbackBuffer(cameraData);
              }

              // Posts only the oldest queued frame; the next message handles the one after it, so
              // queued frames are encoded in arrival order.
              if (mVideoCodecEngineState.mRunEncoder && mEncoderReady && mHasStarted && !mIsVideoMuted) {
                synchronized (mCameraFrames) {
                  if (!mCameraFrames.isEmpty()) {
                    LogUtils.logI(TAG, "Processing the non empty camera frames list:" + mCameraFrames.size());
                    byte[] data = mCameraFrames.removeFirst();
                    sendFrameToEncode(data);
                  } else {
                    LogUtils.logI(TAG, "No camera frames to encode");
                  }
                }
              } else if (mCamera != null) {
                // Muted or stopped: frames queued while busy go back to the camera unencoded.
                synchronized (mCameraFrames) {
                  while (!mCameraFrames.isEmpty()) {
                    mCamera.addCallbackBuffer(mCameraFrames.removeFirst());
                  }
                }
              }

              // Releases shutEncoder if it is waiting for this message to finish.
              mLatch.countDown();
              break;
            default:
              LogUtils.logE(TAG, "EncoderWorkerThread Bad Message");
          }

          mEncoderThreadBusy = false;
        }
      };
      Looper.loop();
    }
  }

  /**
   * Runs on the camera's callback thread, so it only converts the frame and hands it to the worker
   * thread.
   */
  private Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      if (data != null) {
        // Mute is not checked here; muted frames are still posted and returned to the camera by
        // the worker thread.
        if (mVideoCodecEngineState.mRunEncoder && mEncoderReady && mHasStarted) {
          Camera.Size sz = camera.getParameters().getPreviewSize();
          long timeMs = System.currentTimeMillis();
          updateCameraFpsStats(timeMs);
          LogUtils.logW(TAG, "onPreviewFrame: " + data.length + " |  cam ht:" + sz.height + " |  cam wid:" + sz.width + " |  time: " + timeMs);

          // Converts the frame in place in the camera's buffer before it is queued or posted.
          CodecUtils.doColorConversion(data, mVideoCodecEngineState.mSettings);

          // While the worker thread is handling a message the frame is queued instead of posted;
          // the worker picks it up when it finishes.
          if (mEncoderThreadBusy) {
            synchronized (mCameraFrames) {
              mCameraFrames.add(data);
            }
            return;
          }

          sendFrameToEncode(data);
        } else {
          // Returning the buffer immediately keeps the camera supplied while encoding is not
          // running.
          mCamera.addCallbackBuffer(data);
        }
      }
    }
  };

  private void sendFrameToEncode(byte[] dat) {
    Message msg = mHandler.obtainMessage(MSG_ENCODE_FRAME, dat);
    mHandler.sendMessage(msg);
  }

  /**
   * Runs in two phases: the codec is created and configured once, unless video is muted, and is
   * started only when mRunEncoder is also set, so a later call can start an already configured
   * codec.
   */
  private void initAndStartEncoder() {
    if (mEncode == null && !mEncoderReady && !mIsVideoMuted) {
      VideoSettings videoSettings = mVideoCodecEngineState.mSettings;

      // Computed before the format is built because KEY_BIT_RATE reads mEncoderBitrate.
      calculateEncoderBitrate();

      try {
        mEncode = MediaCodec.createEncoderByType(VideoSettings.codecMimeType);
      } catch (IOException e) {
        e.printStackTrace();
      }

      MediaFormat mediaFormat = MediaFormat.createVideoFormat(VideoSettings.codecMimeType,
          videoSettings.resolutionWidth, videoSettings.resolutionHeight);
      mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mEncoderBitrate);
      mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VideoSettings.encoderFrameRate);
      mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, videoSettings.encoderColorFormat);
      mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoSettings.encoderIFrameInterval);
      LogUtils.logD(TAG, "Using color format " + CodecUtils.getColorFormatToString(videoSettings.encoderColorFormat));

      mEncode.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

      mEncoderReady = true;
    }

    if (mEncoderReady && mVideoCodecEngineState.mRunEncoder && !mHasStarted) {
      mEncode.start();
      mHasStarted = true;
    }
  }

  /**
   * The camera fps values are scaled by 1000, so the upper value must be at least 1000 because its
   * quotient is used as a divisor; a positive remote limit below the configured maximum replaces
   * it. Example: max 512000 bps, encoderFrameRate 15, upper fps 30000 give 512000 * 15 / 30 =
   * 256000.
   */
  private void calculateEncoderBitrate() {
    VideoSettings videoSettings = mVideoCodecEngineState.mSettings;
    int divisionFactor = videoSettings.getCameraFps()[1] / 1000;
    int maxSendBitrate = ((mVideoCodecEngineState.mMaxRemoteReceiveBitrateBps > 0) && (mVideoCodecEngineState.mMaxRemoteReceiveBitrateBps < videoSettings.maxSendBitrateBps)) ?
        mVideoCodecEngineState.mMaxRemoteReceiveBitrateBps : videoSettings.maxSendBitrateBps;
    mEncoderBitrate = maxSendBitrate * VideoSettings.encoderFrameRate / divisionFactor;
    LogUtils.logD(TAG, "calculateEncoderBitrate:" + mEncoderBitrate);
  }

  private void shutEncoder() {
    if (mEncode != null && mEncoderReady) {
      LogUtils.logD(TAG, "shutEncoder");
      mEncoderReady = false;

      if (mHasStarted) {
        LogUtils.logD(TAG, "stopping Encoder");
        // Pending encode messages are dropped so none reaches the codec after stop().
        mHandler.removeMessages(MSG_ENCODE_FRAME);

        // If a frame is mid-encode, waits up to 5 seconds for the worker's countDown before
        // stopping the codec under it.
        if (mEncoderThreadBusy) {
          LogUtils.logE(TAG, "waiting for worker thread to complete");
          mLatch = new CountDownLatch(1);
          try {
            mLatch.await(5000, TimeUnit.MILLISECONDS);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          LogUtils.logE(TAG, "worker thread to completed");
        }

        mEncode.stop();
        mHasStarted = false;
      }

      // Config and stats are reset too, so a new codec does not resend the old codec's config
      // data.
      mEncode.release();
      mEncode = null;
      mPreviousFrameFlags = 0;
      mCodecConfigFrame = null;
      resetEncoderStats();
    }
  }

  private void shutCamera() {
    LogUtils.logD(TAG, "shutCamera");
    // The callback is removed before stopping preview so no frame arrives for a released camera;
    // queued buffers are discarded with it.
    mCamera.setPreviewCallbackWithBuffer(null);
    mCamera.stopPreview();
    mCamera.release();
    mCamera = null;
    mCameraFrames.clear();
  }

  public void startEncoding() {
    initAndStartEncoder();
  }

  public void stopEncoding() {
    shutEncoder();
  }

  public void muteVideo() {
    mIsVideoMuted = true;
  }

  public void unmuteVideo() {
    mIsVideoMuted = false;
  }

  /**
   * The encoder is shut and the callback detached while the orientation changes, then fresh
   * buffers are added and the encoder restarted.
   */
  public void updateCameraDisplayOrientation() {
    shutEncoder();
    mCameraFrames.clear();
    mCamera.setPreviewCallbackWithBuffer(null);

    int degrees = VideoSettings.getPhoneRotation(mVideoCodecEngineState.mContext);
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(mVideoCodecEngineState.mSettings.cameraId, info);

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Front example: orientation 270 and rotation 0 give 270, mirrored to (360 - 270) % 360 =
      // 90.
      int rotationWithoutCameraRegion = (info.orientation + degrees) % 360;
      // compensate the mirror
      mCameraDisplayOrientation = (360 - rotationWithoutCameraRegion) % 360;
    } else {
      // back-facing
      mCameraDisplayOrientation = (info.orientation - degrees + 360) % 360;
    }

    LogUtils.logD(TAG, "CameraDisplayOrientation:" + mCameraDisplayOrientation);

    mCamera.setDisplayOrientation(mCameraDisplayOrientation);

    int cameraBufferSize = mVideoCodecEngineState.mSettings.getCameraBufferSize();
    // Five buffers sized from the settings let the camera keep delivering frames while some are
    // queued or being encoded.
    mCamera.addCallbackBuffer(new byte[cameraBufferSize]);
    mCamera.addCallbackBuffer(new byte[cameraBufferSize]);
    mCamera.addCallbackBuffer(new byte[cameraBufferSize]);
    mCamera.addCallbackBuffer(new byte[cameraBufferSize]);
    mCamera.addCallbackBuffer(new byte[cameraBufferSize]);
    // On receiving each frame, inform the app by calling the mCameraPreviewCallback routine
    mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);

    initAndStartEncoder();
  }

  /**
   * Requires a VideoSettings whose camera id, fps range, size and format the device supports;
   * parameters are set before updateCameraDisplayOrientation, which sizes the buffers from the
   * same settings.
   */
  public void initCameraAndEncoder(SurfaceTexture surface) {
    VideoSettings videoSettings = mVideoCodecEngineState.mSettings;

    // Open the camera
    mCamera = Camera.open(videoSettings.cameraId);

    Camera.Parameters params = mCamera.getParameters();

    // Configure the Camera Parameters
    int[] cameraFps = videoSettings.getCameraFps();
    StringBuffer supportedFPSs = new StringBuffer();
    for (int[] fps : params.getSupportedPreviewFpsRange()) {
      supportedFPSs.append(Arrays.toString(fps));
    }
    LogUtils.logI(TAG, "supported Camera fps range: " + supportedFPSs.toString());
    LogUtils.logD(TAG, "using Camera fps range: [" + cameraFps[0] + " , " + cameraFps[1] + "]");

    StringBuffer supportedSizes = new StringBuffer();
    for (Camera.Size size : params.getSupportedPreviewSizes()) {
      supportedSizes.append("[" + size.width + " , " + size.height +  "]");
    }
    LogUtils.logI(TAG, "supported Camera Preview sizes: " + supportedSizes.toString());
    LogUtils.logD(TAG, "using Camera Preview size: [" + videoSettings.resolutionWidth + " , " + videoSettings.resolutionHeight +  "]");
    LogUtils.logI(TAG, "supported Camera Preview formats: " + params.getSupportedPreviewFormats().toString());
    LogUtils.logD(TAG, "using Camera Preview format: " + videoSettings.cameraPreviewFormat);

    params.setPreviewFpsRange(cameraFps[0], cameraFps[1]);
    params.setPreviewSize(videoSettings.resolutionWidth, videoSettings.resolutionHeight);
    params.setPreviewFormat(videoSettings.cameraPreviewFormat);

    mCamera.setParameters(params);

    updateCameraDisplayOrientation();

    // A null surface skips the preview texture, and preview is still started.
    if (surface != null) {
      try {
        mCamera.setPreviewTexture(surface);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // start the camera
    mCamera.startPreview();

  }

  /**
   * Passes null so the caller's surface is not released; any camera id other than front becomes
   * front.
   */
  public void swapCamera(SurfaceTexture surface) {
    shutCameraAndEncoder(null);
    VideoSettings videoSettings = mVideoCodecEngineState.mSettings;
    if (videoSettings.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        videoSettings.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    } else {
        videoSettings.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
    initCameraAndEncoder(surface);
  }

  /**
   * The camera is shut before the encoder so no new frames are posted while the codec is torn
   * down.
   */
  public void shutCameraAndEncoder(SurfaceTexture surface) {
    shutCamera();
    shutEncoder();
    if (surface != null) {
      surface.release();
    }
  }

  private void encodeFrame(byte[] dat) {
    if (mEncode != null) {
      LogUtils.logW(TAG, "enter encodeFrame");
      try {
        ByteBuffer[] inputBuffers = mEncode.getInputBuffers();
        ByteBuffer[] outputBuffers = mEncode.getOutputBuffers();

        // Put the input data into an available inputBuffer for encoding.
        int inputBufferIndex = mEncode.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
          ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
          inputBuffer.clear();
          inputBuffer.put(dat);
          mEncode.queueInputBuffer(inputBufferIndex, 0, dat.length,
              System.nanoTime() / NANOSECOND_TO_MICROSECOND_CONSTANT, 0);
        }

        // Get a filled outputBuffer from the MediaCodec instance representing encoded data.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A zero timeout drains only the output already available; any negative result, including
        // info codes, ends the loop.
        int outputBufferIndex = mEncode.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufferIndex >= 0) {
          ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
          outputBuffer.position(bufferInfo.offset);
          byte[] outData = new byte[bufferInfo.size];
          outputBuffer.get(outData, 0, bufferInfo.size);

          // check if the buffer is the Config which needs to be sent before the next key i-frame,
          // ie. we are resending everytime the SPS and PPS before any i-frame.
          checkAndSendCodecConfigData(bufferInfo.flags);

          // Construct the EncodedFrame object and pass it to the JNI layer
          EncodedFrame frame = new EncodedFrame(
              outData,
              bufferInfo.flags,
              System.currentTimeMillis(),
              mVideoCodecEngineState.mSettings.cameraId,
              mCameraDisplayOrientation);

          VideoJni.sendH264EncodedFrame(frame);

          updateEncoderOutputStats(frame.getTimestamp(), outData.length);

          mPreviousFrameFlags = bufferInfo.flags;
          // The latest config buffer is kept for resending before later sync frames.
          if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
              mCodecConfigFrame = frame;
          }

          LogUtils.logI(TAG, "flags|offset|length|payload: "
                              + bufferInfo.flags
                              + "|"
                              + bufferInfo.offset
                              + "|"
                              + outData.length
                              + "|"
                              + (int) frame.getRcsRtpExtnPayload());
          mEncode.releaseOutputBuffer(outputBufferIndex, false);
          outputBufferIndex = mEncode.dequeueOutputBuffer(bufferInfo, 0);
        }
      } catch (IllegalStateException e) {
        LogUtils.logE(TAG, "IllegalStateException:" + e.toString());
      }
      LogUtils.logD(TAG, "exit encodeFrame");
    }
  }

  /**
   * Resends only for a sync frame that carries no config itself and does not directly follow a
   * config buffer; for example, a config buffer then a sync frame sends nothing extra, but a sync
   * frame after ordinary frames sends a copy first with a fresh timestamp, current camera id and
   * orientation.
   */
  private void checkAndSendCodecConfigData(int flags) {
    if (mCodecConfigFrame != null) {
      if (((flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME)
        && ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
        if ((mPreviousFrameFlags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            return;
        }
        mCodecConfigFrame = new EncodedFrame(mCodecConfigFrame.getEncodedData(),
                mCodecConfigFrame.getFlags(),
                System.currentTimeMillis(),
                mVideoCodecEngineState.mSettings.cameraId,
                mCameraDisplayOrientation);
        VideoJni.sendH264EncodedFrame(mCodecConfigFrame);
        LogUtils.logI(TAG, "flags|offset|length|payload: "
                            + mCodecConfigFrame.getFlags()
                            + "|"
                            + 0
                            + "|"
                            + mCodecConfigFrame.getEncodedData().length
                            + "|"
                            + (int) mCodecConfigFrame.getRcsRtpExtnPayload());
      }
    }
  }
}
