/*
 * Holds a customer's id and name as an Android Parcelable value; instances come only from the
 * nested Builder or from CREATOR when a parcel is read back.
 */
package com.talvono.provisioning.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProvisionCustomer implements Parcelable {

    public static final Creator<ProvisionCustomer> CREATOR = new Creator<ProvisionCustomer>() {
        @Override
        public ProvisionCustomer createFromParcel(Parcel parcel) {
            return new ProvisionCustomer(parcel);
        }

        @Override
        public ProvisionCustomer[] newArray(int size) {
            return new ProvisionCustomer[size];
        }
    };

    private String mId;
    private String mName;

    private ProvisionCustomer() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, id then name; if either side
     * changed order, the name would land in the id.
     */
    private ProvisionCustomer(Parcel parcel) {
        this.mId = parcel.readString();
        this.mName = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mName);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        private ProvisionCustomer mProvisionCustomer;

        public Builder() {
            mProvisionCustomer = new ProvisionCustomer();
        }

        public final Builder setId(String id) {
            mProvisionCustomer.mId = id;
            return this;
        }

        public final Builder setName(String name) {
            mProvisionCustomer.mName = name;
            return this;
        }

        /**
         * Returns the builder's single instance, not a copy, so setters called after build still
         * change the returned customer.
         */
        public ProvisionCustomer build() {
            return mProvisionCustomer;
        }
    }

}
