/*
 * Carries a dialog type, plus an optional string or item list, so dialog setup can travel inside a
 * Parcel. The Parcel form holds the type's int id followed by the string, and the Parcel
 * constructor reads them back in that order.
 */
package com.talvono.ica.ui.model.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.ica.ui.model.types.DialogType;

import java.util.List;

/**
 * Extra data for each simple dialog
 */
public class DialogData implements Parcelable {

    public static final Parcelable.Creator<DialogData> CREATOR =
            new Parcelable.Creator<DialogData>() {

                @Override
                public DialogData createFromParcel(Parcel source) {
                    return new DialogData(source);
                }

                @Override
                public DialogData[] newArray(int size) {
                    return new DialogData[size];
                }
            };

    public static final String DIALOG_DATA_KEY = "DialogDataKey";

    private DialogType mDialogType = null;
    private String mStringData;
    private List<String> mItemList;

    public DialogData(Parcel source) {
        // Rebuilds the type by passing the int read from the parcel to
        // DialogType.mNotificationTypes.get, so that lookup has to resolve the same mId value that
        // writeToParcel wrote.
        mDialogType = DialogType.mNotificationTypes.get(source.readInt());
        // The read order (int, then string) must match the write order in writeToParcel, or the
        // fields come back scrambled.
        mStringData = source.readString();
    }

    public DialogData(DialogType type) {
        mDialogType = type;
    }

    public DialogData(DialogType type, String stringData) {
        mDialogType = type;
        mStringData = stringData;
    }

    public DialogData(DialogType type, List<String> itemList) {
        mDialogType = type;
        mItemList = itemList;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // mDialogType must be non-null here, since reading mId from a null type throws a
        // NullPointerException.
        dest.writeInt(mDialogType.mId);
        dest.writeString(mStringData);
    }

    @Override
    public final String toString() {
        // Delegates to the type, so a dialog with a null type throws here instead of printing.
        return mDialogType.toString();
    }

    public final DialogType getDialogType() {
        return mDialogType;
    }

    public final String getStringData() {
        return mStringData;
    }

    public final List<String> getItemList() {
        return mItemList;
    }
}
