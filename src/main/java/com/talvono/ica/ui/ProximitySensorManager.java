/*
 * Keeps the latest UI conditions from a stream of events and derives two flags: whether the screen
 * must turn on at once, and whether the proximity sensor should be acquired. The service connector
 * is told only when either flag changes. Keyboard, orientation and foreground state change only on
 * their matching events, so they persist between calls. Audio route, idle state and video/share
 * state are recomputed from screenState on every call. Since the call screen starts out as not
 * foregrounded, the sensor is never acquired before a foreground event arrives.
 */
package com.talvono.ica.ui;

import android.content.Context;

import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.fsm.screen.ScreenState;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.logutil.D2Log;

/**
 * This class decides whether the proximity sensor should be acquired during a call and
 * notifies the service connector when that decision changes.
 */
public class ProximitySensorManager {
  private static final String TAG = ProximitySensorManager.class.getSimpleName();

  private boolean mScreenOnImmediately = false;
  private boolean mAcquire = false;
  private boolean mHandsetAudioRouteSet = true;
  private boolean mHardKeyboardIsOpen = false;
  private boolean mOrientationIsLandscape = false;
  private boolean mScreenStateNotIdle = false;
  private boolean mScreenStateNotVideoOrShare = false;
  private boolean mCallScreenIsInForeground = false;

  public ProximitySensorManager(Context context) {}

  /**
   * Processes state information and reports proximity sensor changes.
   *
   * @param uiEvent     The event containing updated UI information.
   * @param screenState The current state information of the user interface.
   */
  public final void processEvent(final IcaUiFsmEvent uiEvent,
                                 final ScreenState.ScreenStateContext screenState) {
    final IcaAppEvent eventType = uiEvent.getEventType();

    D2Log.d(TAG, "processEvent=" + eventType.toString() +
      " screenState:" + screenState + " ScreenType:" + screenState.mScreenData.getScreenType());

    // Handset routing means no headset is plugged in and the call's audio route is DEFAULT.
    mHandsetAudioRouteSet = ((!screenState.mIsHeadsetPluggedIn) && (AudioRoute.DEFAULT == screenState.mCallData.getAudioVideoDetails().getAudioRoute()));
    mScreenStateNotIdle = screenState.notIdle();
    mScreenStateNotVideoOrShare = !screenState.isVideoOrShare();
    if (IcaAppEvent.UI_HARD_KEYBOARD_HIDDEN == eventType) {
      mHardKeyboardIsOpen = false;
    } else if (IcaAppEvent.UI_HARD_KEYBOARD_SHOWN == eventType) {
      mHardKeyboardIsOpen = true;
    } else if (IcaAppEvent.UI_ORIENTATION_LANDSCAPE == eventType) {
      mOrientationIsLandscape = true;
    } else if (IcaAppEvent.UI_ORIENTATION_NOT_LANDSCAPE == eventType) {
      mOrientationIsLandscape = false;
    } else if (IcaAppEvent.UI_ACTIVITY_FOREGROUNDED == eventType) {
      mCallScreenIsInForeground = true;
    } else if (IcaAppEvent.UI_ACTIVITY_BACKGROUNDED == eventType) {
      mCallScreenIsInForeground = false;
    }

    final boolean screenOnImmediatelyOld = mScreenOnImmediately;
    // Any route other than handset, or an open hard keyboard, forces the screen on. For example, a
    // plugged-in headset makes this true, which then forces mAcquire to false below.
    mScreenOnImmediately = !(mHandsetAudioRouteSet && (!mHardKeyboardIsOpen));
    final boolean acquire_Old = mAcquire;
    // Any one of these conditions keeps the sensor released: screen forced on, idle, video or
    // share, landscape, or call screen in the background.
    if (mScreenOnImmediately || (!mScreenStateNotIdle) || (!mScreenStateNotVideoOrShare) || mOrientationIsLandscape || (!mCallScreenIsInForeground)) {
      mAcquire = false;
    } else {
      ScreenType st = screenState.mScreenData.getScreenType();
      // The sensor stays released on these call setup and failure screens even when every other
      // condition allows it.
      if (   ScreenType.OUTGOING_SINGLE_CALL == st
          || ScreenType.CALL_FAILED == st
          || ScreenType.INCOMING_CALL == st
          || ScreenType.CONNECTING_CALL == st
          || ScreenType.INCOMING_CALL_DECLINE == st
          || ScreenType.INCOMING_VIDEO_CALL == st ) {
        mAcquire = false;
      } else {
        // For example, a foregrounded portrait screen with handset audio, a closed keyboard, and a
        // non-idle, non-video screen type outside the list above acquires the sensor.
        mAcquire = true;
      }
    }

    // Both flags start false, so a first event that leaves them both false sends no update, and
    // repeated identical events send nothing.
    if ((mScreenOnImmediately != screenOnImmediatelyOld) || (mAcquire != acquire_Old)) {
      D2Log.d(TAG, "onProximitySensorUpdate " +
              "mAcquire=" + mAcquire +
              " mScreenOnImmediately:" + mScreenOnImmediately);

      UiIcaServiceConnector.getInstance().onProximitySensorUpdate(mAcquire, mScreenOnImmediately);
    }
  }
}
