/*
 * Holds the display state of a sharing session within a call: the share type, an enabled, disabled
 * or invalid state per share element, optional incoming and outgoing image details with their
 * acceptance flags, and image size limits. Most mutators raise a pending-updates flag, which a
 * consumer polls with hasPendingUpdates and clears with setUpdatesProcessed after rendering.
 * setRcsCapabilities turns a CallDetails capability set into element states, choosing the mapping
 * by share type. The object crosses process or component boundaries as a Parcelable, so
 * writeToParcel and the Parcel constructor must keep one field order.
 */
package com.talvono.ica.ui.model.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.call.ShareDetails;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.model.types.ShareType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareData implements Parcelable {

    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * Marker ints written before each optional FileShareInfo, so the reader knows whether a
     * parcelable follows.
     */
    private final int parcelableNull = 0;
    private final int parcelableNotNull = 1;

    /**
     * Keys are ShareElementType ids and values are ElementStateType ids, stored as plain integers
     * so the whole map can go through Parcel.writeMap.
     */
    private Map<Integer, Integer> mShareElementsList = new HashMap<Integer, Integer>();
    private ShareType mShareType = null;
    private FileShareInfo mIncomingImageInfo;
    private FileShareInfo mOutgoingImageInfo;
    /**
     * Starts true so a freshly built or unparcelled instance is seen as needing a render on the
     * first poll.
     */
    private boolean mUpdatesPending = true;
    private boolean mOutgoingAccepted = false;
    private boolean mIncomingAccepted = false;

    /**
     * Defaults in bytes, 1000 x 1024 and 5000 x 1024; the setters below replace them and both
     * travel through the parcel.
     */
    private int mImageSharingWarnSize = 1024000;
    private int mImageSharingMaxSize = 5120000;

    /**
     * Reads in exactly the order writeToParcel writes: type id, warn size, max size, element map,
     * incoming marker and info, outgoing marker and info, then the two acceptance flags;
     * mUpdatesPending is not parcelled and keeps its default of true.
     */
    public ShareData(Parcel in) {
        mShareType = ShareType.mScreenTypes.get(in.readInt());
        mImageSharingWarnSize = in.readInt();
        mImageSharingMaxSize = in.readInt();
        // Replaces the empty map allocated by the field initialiser with the parcelled one.
        mShareElementsList = in.readHashMap(null);

        // read the incoming image info, if present
        if (parcelableNotNull == in.readInt()) {
            // FileShareInfo is in the same package, so ShareData's class loader can instantiate
            // it.
            mIncomingImageInfo = in.readParcelable(ShareData.class.getClassLoader());
        } else {
            mIncomingImageInfo = null;
        }

        // read the outgoing image info, if present
        if (parcelableNotNull == in.readInt()) {
            mOutgoingImageInfo = in.readParcelable(ShareData.class.getClassLoader());
        } else {
            mOutgoingImageInfo = null;
        }

        // The length must match the two-element array written in writeToParcel, since
        // readBooleanArray only fills an array of the written length.
        final boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);

        mOutgoingAccepted = booleans[0];
        mIncomingAccepted = booleans[1];
    }

    /**
     * clearShareData sets IDLE and resets every known element to INVALID; the requested type then
     * overwrites IDLE.
     */
    public ShareData(ShareType shareType) {
        clearShareData();
        mShareType = shareType;
        mUpdatesPending = true;
    }

    /**
     * Seeds one entry per key of ShareElementType.mShareElementTypes, so getElementValue finds an
     * id for each known element; size limits and the pending flag are left untouched.
     */
    private void clearShareData() {
        mShareType = ShareType.IDLE;

        // Now initialize all the base elements
        Iterator shareElementsIterator = ShareElementType.mShareElementTypes.keySet().iterator();

        while (shareElementsIterator.hasNext()) {
            mShareElementsList.put((Integer) shareElementsIterator.next(),
                    ElementStateType.INVALID.mId);
        }

        mOutgoingImageInfo = null;
        mIncomingImageInfo = null;
        mOutgoingAccepted = false;
        mIncomingAccepted = false;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout read back by the Parcel constructor.
        dest.writeInt(mShareType.mId);
        dest.writeInt(mImageSharingWarnSize);
        dest.writeInt(mImageSharingMaxSize);
        dest.writeMap(mShareElementsList);

        if (mIncomingImageInfo != null) {
            dest.writeInt(parcelableNotNull);
            dest.writeParcelable(mIncomingImageInfo, flags);
        } else {
            dest.writeInt(parcelableNull);
        }

        if (mOutgoingImageInfo != null) {
            dest.writeInt(parcelableNotNull);
            dest.writeParcelable(mOutgoingImageInfo, flags);
        } else {
            dest.writeInt(parcelableNull);
        }

        final boolean[] booleans = new boolean[2];
        booleans[0] = mOutgoingAccepted;
        booleans[1] = mIncomingAccepted;

        dest.writeBooleanArray(booleans);
    }

    public final String toString() {
        return mShareType.toString();
    }

    public final void setIncomingShareAsAccepted() {
        mIncomingAccepted = true;
        mUpdatesPending = true;
    }

    public final void setOutgoingShareAsAccepted() {
        mOutgoingAccepted = true;
        mUpdatesPending = true;
    }

    /**
     * Stores ids rather than objects; getElementValue turns the state id back through
     * ElementStateType.getEventType.
     */
    public final void setElementValue(ShareElementType element, ElementStateType value) {
        mShareElementsList.put(element.mId, value.mId);
        mUpdatesPending = true;
    }

    /* RCS */

    public final void setRcsCapabilities(CallDetails callDetails) {
        // An idle session keeps whatever element states it already has.
        if (ShareType.IDLE == mShareType) {
            return;
        }

        // Image and no-share types get the full RCS option set; any other non-idle type only gets
        // its image and video share elements updated.
        if (ShareType.INCOMING_IMAGE == mShareType || ShareType.OUTGOING_IMAGE
                == mShareType || ShareType.MULTIPLE_IMAGE == mShareType
                || ShareType.ACTIVE_NO_SHARE == mShareType) {
            setRcsOptionsElements(callDetails);
        } else {
            setVideoShareOptionsElements(callDetails);
        }
    }

    /**
     * Touches only the image share and video share elements, leaving chat and video call states as
     * they were.
     */
    public final void setVideoShareOptionsElements(CallDetails callDetails) {

        if (callDetails.isImageShareCapable()){
            setElementValue(ShareElementType.RCS_IMAGE_SHARE, ElementStateType.ENABLED);
        } else {
            setElementValue(ShareElementType.RCS_IMAGE_SHARE, ElementStateType.DISABLED);
        }

        if (callDetails.isVideoShareCapable()){
            setElementValue(ShareElementType.RCS_VIDEO_SHARE, ElementStateType.ENABLED);
        } else {
            setElementValue(ShareElementType.RCS_VIDEO_SHARE, ElementStateType.DISABLED);
        }
    }

    public final void setRcsOptionsElements(CallDetails callDetails) {

        if (callDetails.isChatCapable())
            setElementValue(ShareElementType.RCS_TO_IM, ElementStateType.ENABLED);
        else
            setElementValue(ShareElementType.RCS_TO_IM, ElementStateType.DISABLED);

        // At most one of video call and video share ends up ENABLED, video call winning: capable
        // of both gives VIDEO_CALL ENABLED and VIDEO_SHARE INVALID; capable of neither gives
        // VIDEO_CALL DISABLED and VIDEO_SHARE INVALID.
        if (callDetails.isVideoCallCapable()) {
            setElementValue(ShareElementType.RCS_VIDEO_CALL, ElementStateType.ENABLED);
            setElementValue(ShareElementType.RCS_VIDEO_SHARE, ElementStateType.INVALID);
        } else if (callDetails.isVideoShareCapable()) {
            setElementValue(ShareElementType.RCS_VIDEO_CALL, ElementStateType.INVALID);
            setElementValue(ShareElementType.RCS_VIDEO_SHARE, ElementStateType.ENABLED);
        } else {
            setElementValue(ShareElementType.RCS_VIDEO_CALL, ElementStateType.DISABLED);
            setElementValue(ShareElementType.RCS_VIDEO_SHARE, ElementStateType.INVALID);
        }


        if (callDetails.isImageShareCapable())
            setElementValue(ShareElementType.RCS_IMAGE_SHARE, ElementStateType.ENABLED);
        else
            setElementValue(ShareElementType.RCS_IMAGE_SHARE, ElementStateType.DISABLED);

        mUpdatesPending = true;
    }

    /* Video */

    public final void setRemoteShareToNewVideo() {
        // Clears the outgoing image, so getHasOutgoingImageShare returns false, and resets the
        // outgoing acceptance flag.
        mOutgoingImageInfo = null;
        mOutgoingAccepted = false;
        mUpdatesPending = true;
    }

    public final void setLocalShareToNewVideo(){
        mIncomingImageInfo = null;
        mIncomingAccepted = false;
        mUpdatesPending = true;
    }

    /**
     * Remote video is recorded on the incoming side: acceptance comes from the details and any
     * incoming image is dropped.
     */
    public final void setRemoteVideo(ShareDetails remoteDetails) {
        setElementValue(ShareElementType.REMOTE_VIDEO_CANCEL, ElementStateType.ENABLED);

        mIncomingAccepted = remoteDetails.hasContentShareAccepted();
        mIncomingImageInfo = null;
        mUpdatesPending = true;
    }

    /**
     * Local video is recorded on the outgoing side, taking acceptance from the details and
     * dropping any outgoing image.
     */
    public final void setLocalVideo(ShareDetails remoteDetails) {
        setElementValue(ShareElementType.LOCAL_VIDEO_CANCEL, ElementStateType.ENABLED);

        mOutgoingAccepted = remoteDetails.hasContentShareAccepted();
        mOutgoingImageInfo = null;
        mUpdatesPending = true;
    }

    /* Image */

    public final void setIncomingShareToNewImage(ShareDetails remoteDetails) {
        // Incoming acceptance is copied from the details, whereas a new outgoing image below
        // always starts unaccepted until setOutgoingShareAsAccepted is called.
        mIncomingAccepted = remoteDetails.hasContentShareAccepted();
        mIncomingImageInfo = new FileShareInfo(remoteDetails);
        mUpdatesPending = true;
    }

    public final void setOutgoingShareToNewImage(ShareDetails remoteDetails) {
        mOutgoingAccepted = false;
        mOutgoingImageInfo = new FileShareInfo(remoteDetails);
        mUpdatesPending = true;
    }

    public final void replaceIncomingShareImage(ShareDetails localDetails) {
        // Swaps the image details without changing acceptance or the pending flag, so a polling
        // consumer sees the change only after another mutator runs.
        mIncomingImageInfo = new FileShareInfo(localDetails);
    }

    public final void setOutgoingImage(ShareDetails localDetails) {
        mOutgoingAccepted = localDetails.hasContentShareAccepted();
        mOutgoingImageInfo = new FileShareInfo(localDetails);
        mUpdatesPending = true;
    }

    public final void setIncomingImage(ShareDetails remoteDetails) {
        mIncomingAccepted = remoteDetails.hasContentShareAccepted();
        mIncomingImageInfo = new FileShareInfo(remoteDetails);
        mUpdatesPending = true;
    }

    /**
     * Requires an outgoing image to be set first; with none, the field access throws
     * NullPointerException.
     */
    public final void setOutgoingImageProgress(int progress) {
        mOutgoingImageInfo.mFileProgress = progress;
        mUpdatesPending = true;
    }

    /**
     * Same precondition as above, on the incoming image.
     */
    public final void setIncomingImageProgress(int progress) {
        mIncomingImageInfo.mFileProgress = progress;
        mUpdatesPending = true;
    }

    public final void setOutgoingImageComplete() {
        mOutgoingImageInfo.mCompleted = true;
        mUpdatesPending = true;
    }

    public final void setIncomingImageComplete() {
        mIncomingImageInfo.mCompleted = true;
        mUpdatesPending = true;
    }

    public final void setImageSharingWarningSize(int sizeInBytes) {
        mImageSharingWarnSize = sizeInBytes;
        mUpdatesPending = true;
    }

    public final void setImageSharingMaximumSize(int sizeInBytes) {
        mImageSharingMaxSize = sizeInBytes;
        mUpdatesPending = true;
    }

    /* Get information */
    public final ShareType getShareType() {
        return mShareType;
    }

    /**
     * Looks up the stored state id for the element's id and decodes it.
     */
    public final ElementStateType getElementValue(ShareElementType element) {
        return ElementStateType.getEventType(mShareElementsList.get(element.mId));
    }

    public final boolean getHasIncomingImageShare() {
        return mIncomingImageInfo != null;
    }

    public final boolean getHasOutgoingImageShare() {
        return mOutgoingImageInfo != null;
    }

    public final boolean getIncomingShareIsAccepted() {
        return mIncomingAccepted;
    }

    public final boolean getOutgoingShareIsAccepted() {
        return mOutgoingAccepted;
    }

    /**
     * This and the image getters below read the image info directly, so callers must check
     * getHasOutgoingImageShare or getHasIncomingImageShare first.
     */
    public final String getOutgoingImageName() {
        return mOutgoingImageInfo.mFileName;
    }

    public final String getIncomingImageName() {
        return mIncomingImageInfo.mFileName;
    }

    public final String getOutgoingImageAbsolutePath() {
        return mOutgoingImageInfo.mFilePath;
    }

    public final String getIncomingImageAbsolutePath() {
        return mIncomingImageInfo.mFilePath;
    }

    public final long getOutgoingImageSize() {
        return mOutgoingImageInfo.mFileSize;
    }

    public final long getIncomingImageSize() {
        return mIncomingImageInfo.mFileSize;
    }

    public final boolean getOutgoingImageIsComplete() {
        return mOutgoingImageInfo.mCompleted;
    }

    public final boolean getIncomingImageIsComplete() {
        return mIncomingImageInfo.mCompleted;
    }

    public final int getOutgoingImageProgress() {
        return mOutgoingImageInfo.mFileProgress;
    }

    public final int getIncomingImageProgress() {
        return mIncomingImageInfo.mFileProgress;
    }

    public final int getImageSharingWarningSize() {
        return mImageSharingWarnSize;
    }

    public final int getImageSharingMaximumSize() {
        return mImageSharingMaxSize;
    }

    /**
     * Returns the live map, not a copy; changes made through it alter this state without raising
     * the pending flag.
     */
    public final Map<Integer, Integer> getElementsList() {
        return mShareElementsList;
    }

    /**
     * Flips each element on its own: ENABLED becomes INVALID, and any other state, DISABLED
     * included, becomes ENABLED; VIDEO_SHARE_OPTIONS ENABLED with VIDEO_INFO DISABLED becomes
     * INVALID and ENABLED.
     */
    public final void toggleVideoShareElements() {
        if (getElementValue(ShareElementType.VIDEO_SHARE_OPTIONS) == ElementStateType.ENABLED)
            setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS, ElementStateType.INVALID);
        else
            setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS, ElementStateType.ENABLED);

        if (getElementValue(ShareElementType.VIDEO_INFO) == ElementStateType.ENABLED)
            setElementValue(ShareElementType.VIDEO_INFO, ElementStateType.INVALID);
        else
            setElementValue(ShareElementType.VIDEO_INFO, ElementStateType.ENABLED);
    }

    /**
     * Poll-and-clear protocol: a consumer checks this, renders the state, then calls
     * setUpdatesProcessed; the next mutator that raises the flag sets it true again.
     */
    public final boolean hasPendingUpdates() {
        return mUpdatesPending;
    }

    public final void setUpdatesProcessed() {
        mUpdatesPending = false;
    }
}
