/*
 * Builds an Android Notification for one of five call-related alerts: account status, missed
 * calls, voice mail, call pickup and an ongoing call. Each constructor fixes the kind and stores
 * the data that kind needs, optional setters add details, and build(Context) switches on the kind
 * to choose icon, texts, tap and dismiss PendingIntents and channel. Pickup and in-call alerts use
 * a custom RemoteViews layout filled by buildPickupCallView or buildInCallView from the stored
 * contacts and setter values. Channel ids are the labels of StatusBarNotificationType constants,
 * so channels with those exact ids are what the notifications are posted to.
 */
package com.talvono.shared.statusbar;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.talvono.logutil.D2Log;
import com.talvono.shared.R;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.utils.SharedConstant;

import java.io.File;

public final class StatusBarNotification {
	/**
	 * Status title used only when no non-empty company name has been set.
	 */
	public static final String NOTIFICATION_TITLE = "EVOX";
	private boolean accountRegistered;
	// Local notification type
	private NotificationType mLocalNotificationType;
	/**
	 * Caller and callee are set only by the pickup constructor and read only by
	 * buildPickupCallView.
	 */
	private ContactInfo callerContact;
	private ContactInfo calleeContact;
	/**
	 * Set only by the in-call constructor; supplies photo, name and address for buildInCallView.
	 */
	private ContactInfo remoteContact;
	private boolean isOnHold;
	// This field allows to specify when notification was shown
	private long notificationTime = 0;
	private String missedCallContext;
	private String unreadVoiceMailContext;
	/**
	 * Chronometer base in the SystemClock.elapsedRealtime() time base; 0 means no duration was
	 * set, so no timer is shown.
	 */
	private long callStartedTime;
	private String displayName;
	private String directNum;
	private String companyName;
	private String inCallTitle;

	/**
	 * Drawable resource for the in-call icon; 0 or less selects the default dial icon.
	 */
	private int callIconId;

    // notification id passed along with the voice mail intents
    private int notificationId = 0;
    private static final String TAG = StatusBarNotification.class.getSimpleName();

    // This field allows to specify badge number of notification
    private int badgeNumber;

    public StatusBarNotification() {
	}
	
	/**
	 * Matches notificationType against the mId of the missed-call and voice-mail types; context
	 * becomes the body text and badgeNumber the count shown. Any other id leaves the kind and
	 * badgeNumber unset, although the log still prints the argument.
	 */
	public StatusBarNotification(int notificationType, String context, int badgeNumber) {
        if (notificationType == StatusBarNotificationType.MISSED_CALL_NOTIFICATION.mId) {
            mLocalNotificationType = NotificationType.MISSED_CALL;
            missedCallContext = context;
            this.badgeNumber = badgeNumber;
        } else if (notificationType == StatusBarNotificationType.VOICE_MAIL_NOTIFICATION.mId) {
            mLocalNotificationType = NotificationType.VOICE_MAIL;
            unreadVoiceMailContext = context;
            this.badgeNumber = badgeNumber;
        }
        D2Log.d(TAG, "StatusBarNotification badgeNumber:"+badgeNumber);
    }

	public StatusBarNotification(ContactInfo caller) {
		this.mLocalNotificationType = NotificationType.IN_CALL;
		this.remoteContact = caller;
	}

	public StatusBarNotification(ContactInfo callerContact, ContactInfo calleeContact) {
		this.mLocalNotificationType = NotificationType.PICKUP;
		this.callerContact = callerContact;
		this.calleeContact = calleeContact;
	}
	
	public StatusBarNotification(boolean accountRegistered) {
		this.mLocalNotificationType = NotificationType.STATUS;
		this.accountRegistered = accountRegistered;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDirectNum(String directNum) {
		this.directNum = directNum;
	}
	
	public void setInCallTitle(String title) {
		this.inCallTitle = title;
	}

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
	/**
	 * Turns an elapsed duration into a chronometer base, e.g. elapsedRealtime 100000 ms minus a
	 * duration of 30000 ms gives base 70000, so the timer starts at 0:30.
	 */
	public void setInCallDuration(long duration) {
		this.callStartedTime = SystemClock.elapsedRealtime() - duration;
	}

    /**
     * Read only for voice mail; 0 or less makes build stamp the notification with the current
     * time.
     */
    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

	public void setInCallIcon(int inCallIconId) {
		this.callIconId = inCallIconId;
	}
	
	public void setInCallOnHold(boolean isOnHold) {
		this.isOnHold = isOnHold;
	}

	public boolean isInCallNotification() {
		return this.mLocalNotificationType == NotificationType.IN_CALL;
	}

    /**
     * Used for voice mail both as the PendingIntent request code and as an extra, so different ids
     * yield distinct intents rather than one replacing another.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Each case configures the builder fully and returns its own Notification; the final null is
     * reached only when no case matches.
     */
    public Notification build(Context context) {
        D2Log.d(TAG, "mLocalNotificationType:" + mLocalNotificationType + " badgeNumber:"+badgeNumber);
	    Notification notification = null;
	    Notification.Builder builder = new Notification.Builder(context);
	    PendingIntent notificationIntent;
	    // Placeholders; every case assigns its own icon, and only status, missed call and voice
	    // mail set title and message.
	    int icon = -1;
	    String title = null;
	    String message = null;

        switch (mLocalNotificationType) {
            case STATUS:
                icon = R.drawable.ic_stat_name;
                if (!TextUtils.isEmpty(companyName)) {
                    title = companyName;
                } else {
                    title = NOTIFICATION_TITLE;
                }
                message = directNum;
                // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates any matching
                // PendingIntent instead of creating a second one.
                notificationIntent = PendingIntent.getActivity(context, 0, new Intent(
                        "com.talvono.gc.fairlady1.app.CALL_SETTINGS"), PendingIntent.FLAG_IMMUTABLE
                        | PendingIntent.FLAG_UPDATE_CURRENT);
                // Ongoing, so the user cannot swipe the status notification away.
                builder.setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(notificationIntent)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message);
                builder.setColor(SharedConstant.NOTIFICATION_BACKGROUND_COLOR_ACTIVE);
                builder.setChannelId(StatusBarNotificationType.STATUS_NOTIFICATION.toString());
                return builder.build();
            case MISSED_CALL:
                icon = R.drawable.ic_24dp_missed;
                message = missedCallContext;
                title = context.getString(R.string.title_missed_call_notification);
                notificationIntent = PendingIntent.getActivity(context, 0, new Intent(
                        "com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS"), PendingIntent.FLAG_IMMUTABLE);
                // Broadcast sent when the user clears the notification; FLAG_CANCEL_CURRENT drops
                // any earlier PendingIntent for the same action and code first.
                PendingIntent recentCallsReadIntent = PendingIntent
                        .getBroadcast(context,
                                0,
                                new Intent(
                                        "com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS_READ"),
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(notificationIntent)
                        .setDeleteIntent(recentCallsReadIntent)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message);
                builder.setChannelId(StatusBarNotificationType.MISSED_CALL_NOTIFICATION.toString());

                // The missed-call count passed to the constructor, shown as the notification
                // number.
                builder.setNumber(badgeNumber);
                return builder.build();
            case VOICE_MAIL:
                icon = R.drawable.ic_36dp_voicemail_new;
                message = unreadVoiceMailContext;
                title = context.getString(R.string.title_voice_mail_notification);
                // Both voice mail intents carry notificationId and type 1, so the receiver knows
                // which notification was opened or dismissed. FLAG_CANCEL_CURRENT ensures the
                // current extras are used, not those of an earlier intent with the same action and id.
                notificationIntent = PendingIntent.getActivity(context,
                        notificationId,
                        new Intent(
                                "com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS").putExtra(
                                "intent_extra_key_notification_id", notificationId)
                                .putExtra("intent_extra_key_notification_type",
                                        1),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent voiceMailReadIntent = PendingIntent
                        .getBroadcast(context,
                                notificationId,
                                new Intent("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS_READ").putExtra(
                                        "intent_extra_key_notification_id", notificationId)
                                        .putExtra(
                                                "intent_extra_key_notification_type",
                                                1),
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Unlike other kinds, the time is chosen below rather than always being now.
                builder.setOngoing(false)
                        .setContentIntent(notificationIntent)
                        .setDeleteIntent(voiceMailReadIntent)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message);
                // A positive notificationTime keeps the original time of the voice mail; otherwise
                // the current time is used.
                if (notificationTime > 0) {
                    builder.setWhen(notificationTime);
                } else {
                    builder.setWhen(System.currentTimeMillis());
                }
                builder.setChannelId(StatusBarNotificationType.VOICE_MAIL_NOTIFICATION.toString());
                D2Log.d(TAG, "VOICE_MAIL_NOTIFICATION badgeNumber:"+badgeNumber);
                builder.setNumber(badgeNumber);
                return builder.build();
            case PICKUP:
                icon = R.drawable.ic_24dp_dial_call;
                notificationIntent = PendingIntent.getActivity(context, 0, new Intent(
                                "com.talvono.gc.fairlady1.auth.ACTION_START_APP"),
                        PendingIntent.FLAG_IMMUTABLE);
                // Broadcast when the pickup notification is dismissed, replacing any earlier
                // intent for that action.
                PendingIntent pickupDimissIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent("com.talvono.gc.fairlady1.ica.pickup.PICKUP_DISMISS"),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(notificationIntent)
                        .setDeleteIntent(pickupDimissIntent)
                        .setSmallIcon(icon);

                // One RemoteViews serves as both collapsed and expanded layout, and is also
                // written to the contentView field after building.
                RemoteViews notiView = buildPickupCallView(context);
                builder.setCustomContentView(notiView);
                builder.setCustomBigContentView(notiView);
                builder.setChannelId(StatusBarNotificationType.PICKUP_CALL_NOTIFICATION.toString());
                notification = builder.build();
                notification.contentView = notiView;
                return notification;
            case IN_CALL:
                icon = R.drawable.ic_24dp_dial_call;
                notificationIntent = PendingIntent.getActivity(context,
                        0,
                        new Intent("com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER"),
                        PendingIntent.FLAG_IMMUTABLE);
                // Ongoing for as long as this notification is posted, so it cannot be swiped away
                // during a call.
                builder.setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(notificationIntent)
                        .setSmallIcon(icon);

                RemoteViews notiViewInCall = buildInCallView(context);
                builder.setCustomContentView(notiViewInCall);
                builder.setCustomBigContentView(notiViewInCall);
                // The in-call notification is posted on the status channel, not under the in-call
                // type's label.
                builder.setChannelId(StatusBarNotificationType.STATUS_NOTIFICATION.toString());

                notification = builder.build();
                notification.contentView = notiViewInCall;
                return notification;
        }

	    return null;
    }

    /**
     * Starts from the default dial icon and swaps in the caller photo, where a non-empty photo URI
     * takes precedence over a bitmap. text1 names the caller or shows a generic pickup text when
     * there is no caller; text2 is set only when a callee exists, from its name and address.
     */
    private RemoteViews buildPickupCallView(Context context) {
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.ongoing_call_notification);

		view.setImageViewResource(R.id.icon, R.drawable.ic_24dp_dial_call);

		if (callerContact != null) {
		    if (!TextUtils.isEmpty(callerContact.mPhotoUri)) {
		    	// contact type 1: photo is a content uri, otherwise a local file path
		    	if (callerContact.mContactType == 1) {
		    		view.setImageViewUri(R.id.icon, Uri.parse(callerContact.mPhotoUri));
		    	} else {
		    		view.setImageViewUri(R.id.icon, Uri.fromFile(new File(callerContact.mPhotoUri)));
		    	}
		    } else if (callerContact.mPhotoBitmap != null) {
		    	view.setImageViewBitmap(R.id.icon, callerContact.mPhotoBitmap);
		    }

		    view.setTextViewText(R.id.text1, context.getString(R.string.pick_up_from_text, callerContact.mDisplayName));	    
		} else {
            view.setTextViewText(R.id.text1, context.getString(R.string.pick_up_text));
		}

		if (calleeContact != null) {
            view.setTextViewText(R.id.text2, context.getString(R.string.pick_up_hint_text, calleeContact.mDisplayName, calleeContact.mAddress));
		}
	    	    
		return view;
	}
	
	private RemoteViews buildInCallView(Context context) {
	    RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.ongoing_call_notification);
	    // A custom icon set by setInCallIcon applies only when positive, and a contact photo below
	    // can still replace it.
	    if (callIconId > 0) {
	    	view.setImageViewResource(R.id.icon, callIconId);
	    } else {
	    	view.setImageViewResource(R.id.icon, R.drawable.ic_24dp_dial_call);
	    }

	    // A non-empty title wins over the timer; with no title and no duration text1 keeps
	    // whatever the layout defines.
	    if (!TextUtils.isEmpty(inCallTitle)) {
	    	view.setTextViewText(R.id.text1, inCallTitle);
	    } else if(callStartedTime != 0){
	    	// The chronometer starts running from callStartedTime, with the format string chosen
	    	// by hold state.
	    	if (isOnHold) {
	    		view.setChronometer(R.id.text1, callStartedTime, context.getString(R.string.notification_on_hold_format), true);
	    	} else {
	    		view.setChronometer(R.id.text1, callStartedTime, context.getString(R.string.notification_ongoing_call_format), true);
	    	}
	    }

	    // Contact photo replaces the icon chosen above, with a photo URI preferred over a bitmap.
	    if (remoteContact != null) {
		    if (!TextUtils.isEmpty(remoteContact.mPhotoUri)) {
		    	// contact type 1: photo is a content uri, otherwise a local file path
		    	if (remoteContact.mContactType == 1) {
		    		view.setImageViewUri(R.id.icon, Uri.parse(remoteContact.mPhotoUri));
		    	} else {
		    		view.setImageViewUri(R.id.icon, Uri.fromFile(new File(remoteContact.mPhotoUri)));
		    	}
		    } else if (remoteContact.mPhotoBitmap != null) {
		    	view.setImageViewBitmap(R.id.icon, remoteContact.mPhotoBitmap);
		    }

		    if (!TextUtils.isEmpty(displayName)) {
                view.setTextViewText(R.id.text2, displayName);
                // A non-empty display name resets the icon to the default dial drawable,
                // discarding any contact photo or custom icon.
                view.setImageViewResource(R.id.icon, R.drawable.ic_24dp_dial_call);
            }

            // text2 ends as the contact's display name, or its address when the name is empty.
            if (!TextUtils.isEmpty(remoteContact.mDisplayName)) {
                view.setTextViewText(R.id.text2, remoteContact.mDisplayName);
		    } else {
                view.setTextViewText(R.id.text2, remoteContact.mAddress);
		    }
	    }
	    return view;
	}

    /**
     * Kind chosen by the constructor; build switches on it to decide every visible and intent
     * detail.
     */
    enum NotificationType {
        STATUS,
        MISSED_CALL,
        VOICE_MAIL,
        PICKUP,
        IN_CALL,
    }

}
