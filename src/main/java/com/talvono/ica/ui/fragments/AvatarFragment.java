/*
 * Builds the single-call avatar card of the in-call screen and switches its contents on the
 * current ScreenType from mScreenData. onViewCreated loads contact, group or multi-participant
 * details through the activity's contact cache. It then picks a progress title and either a
 * ringing-circle animation run from a background thread or a running call-duration timer. A static
 * Chronometer carries the timer's base from one fragment instance to the next until cleanup()
 * clears it. onStart and onStop restart and halt the waiting-dots and ringing animations, and
 * clicks on tagged views are sent to the service as IcaAppEvent values.
 */
package com.talvono.ica.ui.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.client.participant.Participant;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.ui.widget.CircleImageView;
import com.talvono.shared.ui.widget.WaitingDotsWidget;
import com.talvono.shared.utils.PhoneNumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class AvatarFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = AvatarFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it: the next active-call screen reads its base and the
     * count carries on instead of restarting at zero. Cleared only by cleanup().
     */
    private static Chronometer mDuration;
    private WaitingDotsWidget mWaitingDotsWidget;
    // text layout of the call statistics drawable
    private static final int BASE_COORD_X = 5;
    private static final int BASE_COORD_Y = 105;
    private static final int INCREASE_COORD_Y = 60;
    private static final float PAINT_TEXT_SIZE = 50;

    // ringing circle animation
    private Thread mAnimationThread = null;
    /**
     * Captured so the background animation thread can post view changes to the UI thread.
     */
    private FragmentActivity mInCallActivity;
    private CircleImageView mCircle1, mCircle2, mCircle3;

    // animation
    private static final float SINGLECALL_HOLD_ALPHAANIMATION_START = 0.0f;
    private static final float SINGLECALL_HOLD_ALPHAANIMATION_END = 1.0f;
    private static final int SINGLECALL_HOLD_ALPHAANIMATION_DURATION = 2400;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.audio_call_avatar, container, false);
        rootView.setLayoutParams(rootView.getLayoutParams());
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ScreenType screenType = mScreenData.getScreenType();

        TextView progressText = (TextView) view.findViewById(R.id.progressText);
        ImageView talkingIcon = (ImageView) view.findViewById(R.id.talkingIcon);
        ImageView evoxIcon = (ImageView) view.findViewById(R.id.evoxIcon);
        View dotLayer = view.findViewById(R.id.dotLayer);
        View durationLayer = view.findViewById(R.id.durationLayer);
        AvatarView icaAvatar = (AvatarView) view.findViewById(R.id.icaAvatar);
        //show recording indication icon.
        View recordingIconView = view.findViewById(R.id.recording_indication);
        // Contact details need both an attached activity and its contact cache; without them the
        // card keeps its layout defaults.
        if (mActivity != null && !(mActivity.mContactInfoCache == null)) {
            mActivity.mContactInfoCache.setWhosCallViewVisibility(view, false);

            // Conference-style screens, and hang-up or call-ended screens that still have more
            // than one foreground participant, show every participant instead of one contact.
            if (ScreenType.THREE_WAY_CALL == screenType ||
                    ScreenType.DIALPAD_THREE_WAY_CALL == screenType ||
                    (mScreenData.getForegroundCallParticipants().size() > 1 &&
                            ScreenType.HANGING_UP == screenType) ||
                    (mScreenData.getForegroundCallParticipants().size() > 1 &&
                            ScreenType.CALL_ENDED == screenType)) {
                ArrayList<Participant> participants = mScreenData.getForegroundCallParticipants();
                mActivity.mContactInfoCache.loadMultipleContactDetails(view, participants);
            } else {
                // The caller panel is hidden above for every screen and shown again only for an
                // incoming call.
                if (ScreenType.INCOMING_CALL == screenType) {
                    //who's call.
                    mActivity.mContactInfoCache.setWhosCallViewVisibility(view, true);
                }

                String toGroupExtension = mScreenData.getDefaultForegroundToGroupExtension();
                String toBranchGroupExtension = mScreenData.getDefaultForegroundToBranchGroupExtension();

                if (mScreenData.getDefaultForegroundParticipant() != null) {
                    ContactCallInfo contactCallInfo = ContactUtils.readCallInfo(mScreenData.getDefaultForegroundParticipant());
                    D2Log.d(TAG, "readCallInfo:" + contactCallInfo);
                    mActivity.mContactInfoCache.loadContactDetails(view, contactCallInfo);
                }

                // Group extensions containing the literal "team-" get no group details loaded.
                if (!TextUtils.isEmpty(toGroupExtension)) {
                    if (!toGroupExtension.contains("team-")) {
                        mActivity.mContactInfoCache.loadToGroupDetails(view, toGroupExtension);
                    }
                }

                if (!TextUtils.isEmpty(toBranchGroupExtension)) {
                    mActivity.mContactInfoCache.loadToBranchGroupDetails(view, toBranchGroupExtension);
                }
            }
        }

        // ringing animation while setting up a call, transferring background otherwise
        if (ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL != screenType &&
                ScreenType.OUTGOING_MULTIPLE_CALL != screenType &&
                ScreenType.OUTGOING_SINGLE_CALL != screenType &&
                ScreenType.INCOMING_CALL != screenType &&
                ScreenType.CONNECTING_CALL != screenType) {

            if (ScreenType.TRANSFERRING_CALL == screenType ||
                    ScreenType.TRANSFERRING_CALL_MULTIPLE == screenType) {
                Resources res = getResources();
                Drawable bg = ResourcesCompat.getDrawable(res, R.drawable.bg_transferring,
                        null);
                FragmentActivity activity = getActivity();
                // The background is set on the activity's holder view, not on this fragment's
                // root, so it covers the whole call screen.
                activity.findViewById(R.id.fragmentRelativeHolder).setBackground(bg);
            }

        } else {
            // The circles are only looked up, and the thread only started, when the avatar is
            // visible. This means mCircle1 to mCircle3 are set before setAnimation can use them.
            if (icaAvatar.getVisibility() == View.VISIBLE) {
                mCircle1 = (CircleImageView) view.findViewById(R.id.avatarCircleOne);
                mCircle2 = (CircleImageView) view.findViewById(R.id.avatarCircleTwo);
                mCircle3 = (CircleImageView) view.findViewById(R.id.avatarCircleThree);

                mInCallActivity = getActivity();
                // Ticks every 400 ms, passing an ever-growing counter to setAnimation, so one
                // show-and-hide cycle of the three circles takes 1600 ms. The loop ends only when
                // interrupt() in onStop makes sleep throw.
                mAnimationThread = new Thread() {
                    int counter = 0;

                    @Override
                    public void run() {
                        try {
                            while (true) {
                                sleep(400);
                                setAnimation(counter);
                                counter++;
                            }
                        }catch (InterruptedException e){
                            D2Log.e("mAnimationThread InterruptedException:"+TAG, e.toString());
                        }

                    }
                };
                mAnimationThread.start();
            }
        }

        if (ScreenType.HANGING_UP == screenType || ScreenType.CALL_ENDED == screenType || ScreenType.INCOMING_CALL_DECLINE == screenType) {
            progressText.setText(R.string.card_title_call_ended);
        } else if (ScreenType.CALL_FAILED == screenType) {
            progressText.setText(R.string.card_title_call_failed);
            // Stops the shared timer so the displayed duration freezes when the call fails.
            if (mDuration != null) {
                mDuration.stop();
            }
            String reason = mScreenData.getCallFailedReason();
            if (!TextUtils.isEmpty(reason)) {
                TextView progressSubText = (TextView) view.findViewById(R.id.progressSubText);
                progressSubText.setText(reason);
            }
        } else if (ScreenType.INCOMING_CALL == screenType) {
            dotLayer.setVisibility(View.VISIBLE);
            evoxIcon.setVisibility(View.VISIBLE);

            progressText.setText(R.string.card_title_incoming_call);
            mWaitingDotsWidget = (WaitingDotsWidget) view.findViewById(R.id.waitingDots);
            mWaitingDotsWidget.startAnimate();
        } else if (ScreenType.CONNECTING_CALL == screenType) {
            dotLayer.setVisibility(View.VISIBLE);

            progressText.setText(R.string.card_title_connecting_call);
            mWaitingDotsWidget = (WaitingDotsWidget) view.findViewById(R.id.waitingDots);
            mWaitingDotsWidget.startAnimate();
        } else if (ScreenType.OUTGOING_SINGLE_CALL == screenType ||
                ScreenType.OUTGOING_MULTIPLE_CALL == screenType ||
                ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL == screenType) {
            // Only a single outgoing call is checked for a pickup number; other outgoing types
            // always show the ringing title.
            String remoteAddress = null;
            boolean isPickup = false;
            if (ScreenType.OUTGOING_SINGLE_CALL == screenType) {
                remoteAddress = mScreenData.getDefaultForegroundRemoteAddress();
                isPickup = PhoneNumberUtils.isPickupNumber(remoteAddress);
            }
            if (isPickup) {
                // Drops the leading characters, as many as the literal's length, leaving the
                // extension that is looked up in the contact directory. The title stays empty when
                // no account or contact is found.
                String pickupNumber = remoteAddress.substring("*88".length());
                String title = "";
                EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
                if (account != null) {
                    CloudDirectoryInfo directoryInfo = EvoxContactDetailDbHelper.getContactByExtension(
                            getContext(), pickupNumber, account.branchId, false);
                    if (directoryInfo != null) {
                        title = directoryInfo.mDisplayName;
                    }
                }
                progressText.setText(getString(R.string.card_title_pickup_call, title, pickupNumber));
            } else {
                progressText.setText(R.string.card_title_ringing);
                dotLayer.setVisibility(View.VISIBLE);
                mWaitingDotsWidget = (WaitingDotsWidget) view.findViewById(R.id.waitingDots);
                mWaitingDotsWidget.startAnimate();
            }
        } else if (ScreenType.TRANSFERRING_CALL == screenType ||
                ScreenType.TRANSFERRING_CALL_MULTIPLE == screenType) {
            view.findViewById(R.id.callDuration).setVisibility(View.VISIBLE);
            dotLayer.setVisibility(View.VISIBLE);
            mWaitingDotsWidget = (WaitingDotsWidget) view.findViewById(R.id.waitingDots);
            mWaitingDotsWidget.startAnimate();
        } else if (ScreenType.ACTIVE_MULTIPLE_CALL == screenType ||
                ScreenType.CONSULTATIVE_CONFIRM_TRANSFER == screenType ||
                ScreenType.THREE_WAY_CALL == screenType ||
                ScreenType.DIALPAD_THREE_WAY_CALL == screenType ||
                ScreenType.ACTIVE_SINGLE_CALL == screenType ||
                ScreenType.DIALPAD_SINGLE_CALL == screenType ||
                ScreenType.DIALPAD_TRANSFER_CALL == screenType ||
                ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER == screenType ||
                ScreenType.DIALPAD_MULTIPLE_CALL == screenType ||
                ScreenType.DIALER_SINGLE_CALL == screenType) {

            // Active screens other than THREE_WAY_CALL show the first ring circle statically
            // around a visible avatar.
            if ((ScreenType.THREE_WAY_CALL != screenType) &&
                    (icaAvatar.getVisibility() == View.VISIBLE)) {
                mCircle1 = (CircleImageView) view.findViewById(R.id.avatarCircleOne);
                mCircle1.setVisibility(View.VISIBLE);
            }

            talkingIcon.setVisibility(View.VISIBLE);
            durationLayer.setVisibility(View.VISIBLE);

            Chronometer timer = (Chronometer) view.findViewById(R.id.callDuration);

            int callDuration = mScreenData.getCallDurationMs();

            // Default base is now, so a first active screen counts from 00:00. If a shared timer
            // exists it is stopped and its base reused, so the count continues across screen
            // changes.
            long base = SystemClock.elapsedRealtime();
            if (mDuration != null) {
                mDuration.stop();
                base = mDuration.getBase();
            }

            // When the activity reports a new duration, the base is moved back by that amount. For
            // example, callDuration 65000 gives base = now − 65000 and the timer shows 01:05. That
            // duration is then recorded as the previous one.
            if (mActivity.shouldUpdateDuration(callDuration)) {
                base = SystemClock.elapsedRealtime() - callDuration;
                mActivity.updatePreviousDuration(callDuration);
            }

            timer.setBase(base);
            // Becomes the shared timer read by the next instance, and stopped on a later
            // CALL_FAILED screen.
            mDuration = timer;
            timer.start();
            //show recording indication icon.
            if (mScreenData.isRecording()) {
                recordingIconView.setVisibility(View.VISIBLE);
            }
        }

        // Looked up in the activity, not in this fragment's view; hidden whenever the HOLD element
        // is off.
        View progression_layout = getActivity().findViewById(R.id.progression_layout);
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.HOLD)) {
            AlphaAnimation anim = new AlphaAnimation(SINGLECALL_HOLD_ALPHAANIMATION_START,
                    SINGLECALL_HOLD_ALPHAANIMATION_END);
            anim.setDuration(SINGLECALL_HOLD_ALPHAANIMATION_DURATION);
            anim.setRepeatCount(AlphaAnimation.INFINITE);

            View icaStatusBackground = view.findViewById(R.id.icaStatusBackground);
            icaStatusBackground.setVisibility(View.VISIBLE);
            progression_layout.setVisibility(View.VISIBLE);
            icaStatusBackground.startAnimation(anim);
        } else {
            progression_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the dots that onStop hid; onViewCreated runs before this and assigns the widget
        // only on waiting screens.
        if (mWaitingDotsWidget != null) {
            mWaitingDotsWidget.setVisibility(View.VISIBLE);
            mWaitingDotsWidget.startAnimate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Interrupting ends the ringing thread through the InterruptedException thrown by its
        // sleep.
        if (mAnimationThread != null) {
            mAnimationThread.interrupt();
        }
        if (mWaitingDotsWidget != null) {
            mWaitingDotsWidget.setVisibility(View.GONE);
            mWaitingDotsWidget.stopAnimate();
        }
    }

    /**
     * Audio-debug flag read from the service connector.
     */
    private boolean isAudioDebugEnabled() {
        return mServiceConnector.getAudioDebug();
    }

    // draws call statistics text over the default avatar
    @SuppressWarnings("deprecation")
    private Drawable createDrawable(final int mean_jitter, final int fraction_lost,
                                    final int roundtrip, final int incoming_bandwidth,
                                    final int outgoing_bandwidth) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.incoming_unknown_avatar);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, src, dst, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(PAINT_TEXT_SIZE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);
        // Prints at most two decimals and drops trailing zeros, e.g. 12.5 prints as "12.5" and 3.0
        // as "3".
        DecimalFormat df = new DecimalFormat("0.##");
        canvas.drawText("mean jitter : " + mean_jitter + "ms", BASE_COORD_X, BASE_COORD_Y, textPaint);
        canvas.drawText("fraction lost: " + df.format((fraction_lost * 100.0f) / 256.0f) + "%", BASE_COORD_X, BASE_COORD_Y + INCREASE_COORD_Y * 1, textPaint);
        canvas.drawText("roundtrip : " + roundtrip + "ms", BASE_COORD_X, BASE_COORD_Y + INCREASE_COORD_Y * 2, textPaint);
        canvas.drawText("incoming bandwidth : " + incoming_bandwidth + "kbps", BASE_COORD_X, BASE_COORD_Y + INCREASE_COORD_Y * 3, textPaint);
        canvas.drawText("outgoing bandwidth : " + outgoing_bandwidth + "kbps", BASE_COORD_X, BASE_COORD_Y + INCREASE_COORD_Y * 4, textPaint);

        canvas.save();
        canvas.restore();

        return new BitmapDrawable(getResources(), resultBitmap);
    }

    @Override
    public void onClick(final View view) {
        final Object tag = view.getTag();

        final IcaAppEvent eventType = (IcaAppEvent) tag;
        D2Log.i(TAG, "onClick " + eventType);
        // A view with no tag gets no event and stays enabled.
        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }
        // Disabled before sending, so repeated taps cannot send the same event twice.
        view.setEnabled(false);

        // this is being used to send events to the service
        mServiceConnector.sendEvent(eventType, "");
    }

    /**
     * Clears the shared timer, so the next active screen starts counting from now unless a new
     * duration is reported.
     */
    public void cleanup() {
        mDuration = null;
    }

    /**
     * Leaves an already running animation untouched, so calling this again does not restart the
     * blink from its first frame.
     */
    private void startBlinkAnimation(View view) {
        Animation anim = view.getAnimation();
        if ((anim != null) && anim.hasStarted() && !anim.hasEnded()) {
            return;
        }

        Animation animBlink = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        view.startAnimation(animBlink);
    }

    private void stopBlinkAnimation(View view) {
        view.clearAnimation();
    }

    /**
     * Posted to the UI thread because views may only be changed there. The index modulo 4 picks
     * the step: 0 hides all three circles, then 1, 2 and 3 reveal circle one, two and three in
     * turn. For example, counter 5 gives 5 % 4 = 1, which shows circle one.
     */
    private void setAnimation(final int index) {
        mInCallActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index % 4 == 0) {
                    mCircle1.setVisibility(View.GONE);
                    mCircle2.setVisibility(View.GONE);
                    mCircle3.setVisibility(View.GONE);
                } else if (index % 4 == 1) {
                    mCircle1.setVisibility(View.VISIBLE);
                } else if (index % 4 == 2) {
                    mCircle2.setVisibility(View.VISIBLE);
                } else if (index % 4 == 3) {
                    mCircle3.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
