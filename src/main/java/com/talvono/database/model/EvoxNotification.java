/*
 * Declares the column names, content URI and MIME types used to read and write the notification
 * table through a content provider, plus integer codes for notification kinds and payment methods.
 * Several named columns are aliases for the generic PARAM and DATA columns, so two constants can
 * name one physical column. Builder is a plain mutable holder: its constructor fixes the type, and
 * the other fields start at zero or empty until its setters fill them.
 */
package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EvoxNotification implements BaseColumns {
    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/notification");

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.talvono.provider.notification";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.talvono.provider.notification";

    /**
     * Vendor part shared by CONTENT_DIR_TYPE and CONTENT_ITEM_TYPE, without their cursor dir or
     * item prefix.
     */
    public static final String MIME_ITEM = "vnd.com.talvono.provider.notification";

    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "notification";

    /**
     * Generic parameter columns
     */
    public static final String PARAM1 = "paramone";
    public static final String PARAM2 = "paramtwo";
    public static final String PARAM3 = "paramthree";
    public static final String PARAM4 = "paramfour";
    public static final String PARAM5 = "paramfive";
    public static final String PARAM6 = "paramsix";
    public static final String PARAM7 = "paramseven";
    public static final String PARAM8 = "parameight";
    public static final String PARAM9 = "paramnine";
    public static final String PARAM10 = "paramten";

    /**
     * Generic data columns
     */
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    public static final String DATA4 = "data4";
    public static final String DATA5 = "data5";

    public static final String TYPE = "type";

    public static final String READ = "read";

    /**
     * Resolves to "paramnine", so NOTIFICATION_ID and PARAM9 read and write the same column.
     * NUMBER, VOICEMAIL_URL and EMAIL do the same with PARAM5, PARAM4 and PARAM6, so storing other
     * data in those PARAM slots overwrites these fields.
     */
    public static final String NOTIFICATION_ID = PARAM9;

    public static final String MESSAGE = "message";

    public static final String NUMBER = PARAM5; // number

    public static final String DATE = "date";

    public static final String VOICEMAIL_URL = PARAM4; // voice mail url

    public static final String RESERVE1 = "reserve1";

    public static final String RESERVE2 = "reserve2";

    public static final String EMAIL = PARAM6;

    /**
     * CACHED_NAME and the three contact-source names below map onto DATA4 and DATA1 to DATA3,
     * leaving DATA5 as the only generic data slot without an alias here.
     */
    public static final String CACHED_NAME = DATA4;

    public static final String CONTACT_SOURCE_BRANCH = DATA1;
    public static final String CONTACT_SOURCE_TYPE = DATA2;
    public static final String CONTACT_SOURCE_UNIQUE_KEY = DATA3;

    private EvoxNotification() {
    }

    public static final int NOTIFY_TRANSFER = 13;

    public static final int NOTIFY_GIFT = 12;

    public static final int NOTIFY_IN_APP_PURCHASE = 11;

    public static final int METHOD_BARCODE = 1;
    public static final int MEETHOD_IBON = 2;
    public static final int METHOD_ATM = 3;

    /**
     * Has no build method, so callers read the public fields directly. An unset remoteAddress
     * stays "" rather than null.
     */
    public static class Builder {
        public long rowId = 0;
        public int type = 0;
        public int notificationId = 0;
        public String remoteAddress = "";
        public long notifyTime = 0;

        public Builder(int type) {
            this.type = type;
        }

        public void setRowId(long rowId) {
            this.rowId = rowId;
        }

        public void setNotificationId(int id) {
            this.notificationId = id;
        }

        public void setAddress(String address) {
            this.remoteAddress = address;
        }

        public void setTime(long time) {
            this.notifyTime = time;
        }
    }

}
