/*
 * Implements CsiRpmInterface without any RPM connection: each call is answered locally from fixed
 * values or simple string handling. Nothing assigns the network flag, so isNetworkConnected always
 * returns false.
 */
package com.talvono.csi.service;

import android.content.Context;
import android.text.TextUtils;

import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.csi.util.CsiUid;
import com.talvono.logutil.D2Log;

public final class CsiRpm4G implements CsiRpmInterface {
	private static final String TAG = CsiRpm4G.class.getSimpleName();
	private boolean isNetworkUp = false;
	private boolean isAppSuspended = false;
	
	public CsiRpm4G(Context context) {
		D2Log.d(TAG, "CsiRpm4G");
	}
	
	@Override
	public void destroy() {
	}

	/**
	 * Get the current network state as a string.
	 * 
	 * @return A string describing the network state
	 */
	@Override
	public String getCurrentRadioState() {
		return "No RPM";
	}

	@Override
	public boolean isNetworkConnected() {
		D2Log.d(TAG, "isNetworkConnected:" + isNetworkUp);
		return isNetworkUp;
	}

	@Override
	public void setAppSuspended(boolean isSuspended) {
		isAppSuspended = isSuspended;
	}

	@Override
	public boolean isAppSuspended() {
		return isAppSuspended;
	}

	@Override
	public RpmRadioInterface getRadioInterface(int networkType) {
			return new RpmRadioInterface("any", "none", 0, Integer.MAX_VALUE, "" );
	}

	@Override
	public RpmAddress getCallDetails(String phoneNumber) {
		RpmRadioInterface ri1 = new RpmRadioInterface("none","none",2,
				Integer.MAX_VALUE, "");
		// Builds the result locally, passing the number as both of the first two arguments
		// together with a fixed radio interface; no lookup is made.
		RpmAddress rpmAddress = new RpmAddress(phoneNumber,  phoneNumber, 1, ri1);
		D2Log.d(TAG,"getCallDetails:"+rpmAddress);

		return rpmAddress;
	}

	@Override
	public String getCompareAddress(String address) {
		// Null or empty input gives "" rather than null.
		if (TextUtils.isEmpty(address)) {
			return "";
		}
		// Drops everything up to the first colon, then everything from "@" on, then dashes,
		// parentheses and spaces. Example: "sip:12 (34) 56-78@host" becomes "12 (34) 56-78@host",
		// then "12 (34) 56-78", then "12345678".
		return address.replaceFirst(".*?:", "").replaceFirst("\\@.*", "").replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
	}

	public void notifyPipeConnect(CsiUid uid) {
		D2Log.d(TAG, "notifyPipeConnect");
	}

	@Override
	public void notifyAccountStatusUpdate(String uidString, int accountState, String stateDetails) {
		D2Log.d(TAG, "notifyAccountStatusUpdate");
	}

	public void notifyPipeDisconnect(CsiUid uid) {
	}
}
