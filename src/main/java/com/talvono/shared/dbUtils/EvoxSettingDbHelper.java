/*
 * Reads and writes account settings kept as generic rows in a content provider. In each row,
 * data_type says whether it is a system, ou, branch, user or device setting, data3 holds the
 * group, data4 the name, data5 the value, data1 the etag, data2 the server id and data6 the
 * deleted flag. data9 is set to "1" when a greeting file URL arrives and is cleared once that file
 * is stored locally. Most lookups filter by ou_id (some also by user_id), read only the first
 * matching row and return "" or an unfilled AcsSetting when nothing matches. Sync code builds
 * operations with insertSettingOp and updateSettingOp and runs them through applyBatch.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.ConfigurationValues;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.setting.SettingData;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.acs.AcsSetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EvoxSettingDbHelper {

  /**
   * Log tag passed to D2Log, taken from the class's simple name.
   */
  private static final String TAG = EvoxSettingDbHelper.class.getSimpleName();

  /**
   * Full column list for the SIP provisioning and address book queries; what data1..data10 mean
   * depends on data_type and on the data3/data4 pair, as read throughout this class.
   */
  public static final String[] EVOX_SETTING_PROJECT = {
    "_id",
    "ou_id",
    "user_id",
    "data_type",
    "data1",
    "data2",
    "data3",
    "data4",
    "data5",
    "data6",
    "data7",
    "data8",
    "data9",
    "data10"
  };

  /**
   * Supplies the ContentResolver for every instance method; the static helpers take their own
   * Context instead.
   */
  private Context mContext;

  public EvoxSettingDbHelper(Context context) {
    mContext = context;
  }

  private Context getContext() {
    return mContext;
  }

  /**
   * Fills a caller-owned map whose outer key is data_type and whose inner map goes from server
   * setting id (data2) to local row _id, for every setting row of the account's ou. Only data
   * types the caller has already given an inner map receive entries. Example: with only a
   * user_setting inner map present, a user_setting row with data2 "abc" and _id 42 adds "abc" ->
   * "42", while branch_setting rows are skipped. A repeated data2 within one type keeps the last
   * row read.
   */
  public void buildSettingIdMap(EvoxAccount account, HashMap<String, HashMap<String, String>> map) {
    String[] projection = new String[] {"_id", "data_type", "data2", "ou_id"};
    // Four data types are accepted; device_setting rows are not part of this query even if the map
    // has an entry for them.
    String selection =
        "ou_id=? AND (data_type =? OR data_type =? OR data_type =? OR data_type =? )";
    String[] selectionArgs =
        new String[] {
          account.ouId,
          "vnd.android.cursor.item/system_setting",
          "vnd.android.cursor.item/ou_setting",
          "vnd.android.cursor.item/branch_setting",
          "vnd.android.cursor.item/user_setting"
        };

    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.Data.CONTENT_URI, projection, selection, selectionArgs, null);

    if (cur != null) {
      if (cur.moveToFirst()) {
        do {
          String dataType = cur.getString(cur.getColumnIndex("data_type"));
          if (!TextUtils.isEmpty(dataType)) {
            // A missing inner map means the caller is not interested in this type, so the row is
            // skipped instead of creating a new map.
            if (map.get(dataType) != null) {
              String dataId = cur.getString(cur.getColumnIndex("data2"));
              String rowId = cur.getString(cur.getColumnIndex("_id"));
              map.get(dataType).put(dataId, rowId);
            }
          }
        } while (cur.moveToNext());
      }
      cur.close();
    }
  }

  /**
   * Returns the etag in data1 of the first row matching data_type, ou and user, which is the row
   * setSettingSyncEtag writes. Returns "" when no row exists; Cursor.getString gives null if the
   * column itself is null.
   */
  public String getSettingSyncEtag(EvoxAccount account, String dataType) {
    String etag = "";
    String[] querysyncproj = new String[] {"data1", "data_type", "ou_id", "user_id"};
    String syncselection = "data_type=? AND ou_id =? AND user_id =? ";

    String[] syncselectionArgs = new String[] {dataType, account.ouId, account.userId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.Data.CONTENT_URI, querysyncproj, syncselection, syncselectionArgs, null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        etag = cur.getString(cur.getColumnIndex("data1"));
        D2Log.d(TAG, "getSyncEtag for:" + dataType + " etag: " + etag);
      }
      cur.close();
    }

    return etag;
  }

  /**
   * Upserts the etag row for one data_type, ou and user: it looks up the row id first, then either
   * updates data1 through that row's URI or inserts a new row carrying the type, user and ou. It
   * returns the row id in both cases, and -1 only if neither path sets it.
   */
  public long setSettingSyncEtag(EvoxAccount evoxaccount, String dataType, String syncEtag) {

    long id = -1;
    String[] querysyncproj = new String[] {"_id", "data1"};

    ContentValues values = new ContentValues();
    values.put("data1", syncEtag);

    String syncselection = "data_type=? AND ou_id=? AND user_id =? ";

    String[] syncselectionArgs =
        new String[] {dataType, evoxaccount.ouId, evoxaccount.userId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.Data.CONTENT_URI, querysyncproj, syncselection, syncselectionArgs, null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        id = cur.getLong(cur.getColumnIndex("_id"));
      }
      cur.close();
    }

    // An id from the lookup selects the update path; otherwise the else branch adds the key
    // columns that the update path does not need.
    if (id > 0) {
      Uri updateUri = ContentUris.withAppendedId(SettingData.Data.CONTENT_URI, id).buildUpon().build();
      getContext().getContentResolver().update(updateUri, values, null, null);
    } else {
      values.put("data_type", dataType);
      values.put("user_id", evoxaccount.userId);
      values.put("ou_id", evoxaccount.ouId);
      Uri resultUri = getContext().getContentResolver().insert(SettingData.Data.CONTENT_URI, values);
      String lastPathSegment = resultUri.getLastPathSegment();
      // The provider's returned URI ends with the new row id, so a URI whose last segment is "17"
      // yields 17.
      id = Long.valueOf(lastPathSegment);
    }
    return id;
  }

  /**
   * Finds the local _id of the row holding a given server setting id, type and ou; returns "" when
   * there is none.
   */
  public String getSettingRowId(EvoxAccount account, String dataType, String dataId) {
    String[] projection = new String[] {"_id"};

    String selection = "data2 =? AND data_type =? AND ou_id =?";

    String[] selectionArgs = new String[] {dataId, dataType, account.ouId};

    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String id = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        id = cur.getString(cur.getColumnIndex("_id"));
      }
      cur.close();
    }
    return id;
  }

  /**
   * Reads the user's greeting file URL from data5. With isAll true, the URL is returned only while
   * data9 is non-empty, i.e. after an insert or changed update marked it and before
   * updateLocalGreetingFile or setGreetingType cleared it. Example: data5 "u" with data9 "1" gives
   * "u" either way; with data9 "" it gives "" for isAll and "u" otherwise.
   */
  public String getGreetingFileUrl(EvoxAccount account, boolean isAll) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/user_setting",
          "greeting",
          "greeting_file_url",
          account.ouId
        };
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String fileurl = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        if (isAll) {
          String greetingUploadUrl = cur.getString(cur.getColumnIndex("data9"));
          if (!TextUtils.isEmpty(greetingUploadUrl)) {
            fileurl = cur.getString(cur.getColumnIndex("data5"));
          }
        } else {
          fileurl = cur.getString(cur.getColumnIndex("data5"));
        }
      }
      cur.close();
    }
    return fileurl;
  }

  /**
   * The group and name are fixed to greeting / greeting_file_url, so only that setting is read,
   * matched by data type and server id (data2) without an ou filter. updateSettingOp uses it to
   * compare an incoming URL with the stored one; returns "" when absent.
   */
  private String getSettingValue(String dataType, String dataId) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND data2 =?";
    String[] selectionArgs =
        new String[] {dataType, "greeting", "greeting_file_url", dataId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String fileurl = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        fileurl = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return fileurl;
  }

  /**
   * Returns data5 of the greeting_type user setting, or "" if the row is absent.
   */
  public String getGreetingType(EvoxAccount account) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/user_setting", "greeting", "greeting_type", account.ouId
        };
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String type = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        type = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return type;
  }

  /**
   * Generic lookup of a user setting's value by group (data3) and name (data4) within the
   * account's ou; most of the user-setting wrappers below delegate here. Returns "" when no row
   * matches.
   */
  public String getUserSetting(EvoxAccount account, String group, String name) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/user_setting", group, name, account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String value = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        value = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    return value;
  }

  /**
   * Same lookup as getUserSetting but over branch_setting rows, used by the branch recording
   * wrappers.
   */
  public String getBranchSetting(EvoxAccount account, String group, String name) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/branch_setting", group, name, account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String value = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        value = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return value;
  }

  /**
   * Returns the whole first matching user setting row as an AcsSetting, never null; when nothing
   * matches, the object keeps whatever its constructor set. deleted becomes true only when data6
   * is exactly "1" and is otherwise left untouched.
   */
  public AcsSetting getUserAcsSetting(EvoxAccount account, String group, String name) {
    AcsSetting acsSetting = new AcsSetting();

    String[] projection =
        new String[] {"_id", "data5", "data9", "data6", "data1", "data3", "data4", "data5", "data2"};

    String settingselection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] settingselectionArgs =
        new String[] {"vnd.android.cursor.item/user_setting", group, name, account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(
                SettingData.CONTENT_URI, projection, settingselection, settingselectionArgs, null);

    if (cur != null) {
      if (cur.moveToFirst()) {
        String deleted = cur.getString(cur.getColumnIndex("data6"));
        if (deleted != null && deleted.equals("1")) {
          acsSetting.deleted = true;
        }
        acsSetting.etag = cur.getString(cur.getColumnIndex("data1"));
        acsSetting.id = cur.getString(cur.getColumnIndex("data2"));
        acsSetting.group = cur.getString(cur.getColumnIndex("data3"));
        acsSetting.type = cur.getString(cur.getColumnIndex("data4"));
        acsSetting.value = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    return acsSetting;
  }

  /**
   * Device-level counterpart of getUserSetting; returns "" when no device_setting row matches.
   */
  public String getDeviceSetting(EvoxAccount account, String group, String name) {
    String[] projection = new String[] {"_id", "data5", "data9"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/device_setting", group, name, account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String value = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        value = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return value;
  }

  /**
   * Device-level counterpart of getUserAcsSetting with the same column mapping and the same "1"
   * rule for data6.
   */
  public AcsSetting getDeviceAcsSetting(EvoxAccount account, String group, String name) {
    AcsSetting acsSetting = new AcsSetting();

    String[] projection =
        new String[] {"_id", "data5", "data9", "data6", "data1", "data3", "data4", "data5", "data2"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/device_setting", group, name, account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    if (cur != null) {
      if (cur.moveToFirst()) {
        String deleted = cur.getString(cur.getColumnIndex("data6"));
        if (deleted != null && deleted.equals("1")) {
          acsSetting.deleted = true;
        }
        acsSetting.etag = cur.getString(cur.getColumnIndex("data1"));
        acsSetting.id = cur.getString(cur.getColumnIndex("data2"));
        acsSetting.group = cur.getString(cur.getColumnIndex("data3"));
        acsSetting.type = cur.getString(cur.getColumnIndex("data4"));
        acsSetting.value = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    return acsSetting;
  }

  /**
   * Call forwarding wrappers below all read the "preference" group of user settings, differing
   * only in the setting name passed to data4.
   */
  public String getCallForwardType(EvoxAccount account) {
    return getUserSetting(account, "preference", "call_forwarding_type");
  }

  public String getCallForwardAutoAttendant(EvoxAccount account) {
    return getUserSetting(account, "preference", "call_forwarding_auto_attendant");
  }

  public AcsSetting getCallForwardTypeSetting(EvoxAccount account) {
    return getUserAcsSetting(account, "preference", "call_forwarding_type");
  }

  public AcsSetting getCallWaitingTypeSetting(EvoxAccount account) {
    return getUserAcsSetting(account, "preference", "call_waiting_enable");
  }

  /**
   * Holder filled by getGreetingTTS; a field stays null when its row is absent. Being a non-static
   * inner class, each instance is tied to an enclosing helper.
   */
  public class GreetingTTS {
    public String tts;
    public String tts_language;
  }

  public String getCallForwardNumber(EvoxAccount account) {
    return getUserSetting(account, "preference", "call_forwarding_number");
  }

  public AcsSetting getCallForwardNumberSetting(EvoxAccount account) {
    return getUserAcsSetting(account, "preference", "call_forwarding_number");
  }

  /**
   * Chooses which forwarding id setting to read by the first non-empty argument, in the order
   * user, group, branch. The argument values are only tested for emptiness and are not used in the
   * query. Example: userId "" and groupId "g1" reads call_forwarding_group_id. Returns null when
   * all three are empty.
   */
  public AcsSetting getCallForwardIdSetting(
      EvoxAccount account, String userId, String groupId, String branchId) {
    if (!TextUtils.isEmpty(userId)) {
      return getUserAcsSetting(account, "preference", "call_forwarding_user_id");
    }
    if (!TextUtils.isEmpty(groupId)) {
      return getUserAcsSetting(account, "preference", "call_forwarding_group_id");
    }
    if (!TextUtils.isEmpty(branchId)) {
      return getUserAcsSetting(account, "preference", "call_forwarding_branch_id");
    }
    return null;
  }

  /**
   * @param account
   * @return the first call forwarding id setting (user, group, then branch) that has both a value
   *   and an id, or null
   */
  public AcsSetting getCallForwardIdSetting(EvoxAccount account) {
    AcsSetting acsSetting = null;
    acsSetting = getUserAcsSetting(account, "preference", "call_forwarding_user_id");
    // A row lacking either a value or a server id does not qualify, so the search moves on to the
    // group setting.
    if (!TextUtils.isEmpty(acsSetting.value) && !TextUtils.isEmpty(acsSetting.id)) {
      D2Log.d(
          TAG,
          "getCallForwardIdSetting "
              + acsSetting.id
              + " CALLFORWARD_USER_ID:"
              + acsSetting.value);
      return acsSetting;
    }

    acsSetting = getUserAcsSetting(account, "preference", "call_forwarding_group_id");
    if (!TextUtils.isEmpty(acsSetting.value) && !TextUtils.isEmpty(acsSetting.id)) {
      D2Log.d(
          TAG,
          "getCallForwardIdSetting "
              + acsSetting.id
              + " CALLFORWARD_GROUP_ID:"
              + acsSetting.value);
      return acsSetting;
    }

    acsSetting = getUserAcsSetting(account, "preference", "call_forwarding_branch_id");
    if (!TextUtils.isEmpty(acsSetting.value) && !TextUtils.isEmpty(acsSetting.id)) {
      D2Log.d(
          TAG,
          "getCallForwardIdSetting "
              + acsSetting.id
              + " CALLFORWARD_BRANCH_ID:"
              + acsSetting.value);
      return acsSetting;
    }

    // None of the three candidates had both a value and an id.
    return null;
  }

  public AcsSetting getCallForwardAutoAttendantSetting(EvoxAccount account) {
    return getUserAcsSetting(account, "preference", "call_forwarding_auto_attendant");
  }

  /**
   * Scans every greeting-group user row of the ou and picks the TTS text and language by name in
   * data4, ignoring other greeting settings. If a name appears twice, the last row read wins.
   */
  public GreetingTTS getGreetingTTS(EvoxAccount account) {
    GreetingTTS greetingtts = new GreetingTTS();
    String[] projection = new String[] {"_id", "data5", "data4", "data9"};

    String selection = "data_type =? AND data3 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/user_setting", "greeting", account.ouId};
    Cursor cur =
        getContext()
            .getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    if (cur != null) {
      if (cur.moveToFirst()) {
        do {
          String type = cur.getString(cur.getColumnIndex("data4"));
          if ("greeting_tts".equals(type)) {
            greetingtts.tts = cur.getString(cur.getColumnIndex("data5"));
          } else if ("greeting_tts_language".equals(type)) {
            greetingtts.tts_language = cur.getString(cur.getColumnIndex("data5"));
          }
        } while (cur.moveToNext());
      }
      cur.close();
    }
    return greetingtts;
  }

  /**
   * Updates the greeting type every time. The TTS text and language are updated only when both are
   * non-empty, so supplying just one changes neither. The file URL is updated only when value is
   * non-empty. Each step only updates existing rows and inserts nothing. The type argument is
   * returned unchanged.
   */
  public String setGreetingType(
      EvoxAccount account, String type, String tts, String tts_language, String value) {
    ContentValues values = new ContentValues();
    values.put("data5", type);
    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/user_setting", "greeting", "greeting_type", account.ouId
        };
    getContext()
        .getContentResolver()
        .update(SettingData.CONTENT_URI, values, selection, selectionArgs);

    if (!TextUtils.isEmpty(tts) && !TextUtils.isEmpty(tts_language)) {
      // The same ContentValues is reused, so it is cleared before each update to send only the
      // columns meant for that row.
      values.clear();
      values.put("data5", tts);
      selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
      selectionArgs =
          new String[] {
            "vnd.android.cursor.item/user_setting", "greeting", "greeting_tts", account.ouId
          };
      getContext()
          .getContentResolver()
          .update(SettingData.CONTENT_URI, values, selection, selectionArgs);

      values.clear();
      values.put("data5", tts_language);
      selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
      selectionArgs =
          new String[] {
            "vnd.android.cursor.item/user_setting",
            "greeting",
            "greeting_tts_language",
            account.ouId
          };
      getContext()
          .getContentResolver()
          .update(SettingData.CONTENT_URI, values, selection, selectionArgs);
    }
    if (!TextUtils.isEmpty(value)) {
      values.clear();
      values.put("data5", value);
      // Blanking data9 means getGreetingFileUrl(isAll = true) no longer reports this locally
      // chosen URL as pending.
      values.put("data9", "");
      selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
      selectionArgs =
          new String[] {
            "vnd.android.cursor.item/user_setting", "greeting", "greeting_file_url", account.ouId
          };
      getContext()
          .getContentResolver()
          .update(SettingData.CONTENT_URI, values, selection, selectionArgs);
    }
    return type;
  }

  /**
   * Writes the greeting bytes to the path in fileName, then clears data9 on the greeting file URL
   * row only if the file on disk has exactly filedata.length bytes. Any exception, including one
   * from a null array, is caught and leaves data9 as it was.
   */
  public void updateLocalGreetingFile(
      EvoxAccount account, byte[] filedata, String fileName) {
    BufferedOutputStream stream = null;
    try {
      stream = new BufferedOutputStream(new FileOutputStream(fileName));
      stream.write(filedata);
      stream.flush();
      // The stream is closed before the size check so the buffered bytes have reached the file
      // when its length is read.
      stream.close();
      File file = new File(fileName);
      if (file.exists() && file.length() == filedata.length) {
        ContentValues values = new ContentValues();
        values.put("data9", "");
        String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
        String[] selectionArgs =
            new String[] {
              "vnd.android.cursor.item/user_setting", "greeting", "greeting_file_url", account.ouId
            };
        getContext()
            .getContentResolver()
            .update(SettingData.CONTENT_URI, values, selection, selectionArgs);
      }
    } catch (Exception e) {
    }
  }

  /**
   * @param dataId row id of the setting
   * @param setting
   * @return
   */
  public ContentProviderOperation updateSettingOp(String dataId, AcsSetting setting) {
    // Builds an update for the row whose _id is dataId, which must parse as a long or
    // Long.parseLong throws NumberFormatException. It always sets the etag and the value. For the
    // greeting file URL, it marks data9 "1" only when the incoming URL differs from the stored
    // one. The deleted flag is written only when it is true; false or null leaves data6 as stored.
    ContentProviderOperation.Builder updateBuilder =
        ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(SettingData.Data.CONTENT_URI, Long.parseLong(dataId))
                    .buildUpon()
                    .build())
            .withValue("data1", setting.etag)
            .withValue("data5", setting.value);

    if ("greeting".equals(setting.group) && "greeting_file_url".equals(setting.type)) {
      // The stored URL is looked up by the server id, so the comparison sees the value from before
      // this operation is applied.
      String dbfileurl = getSettingValue("vnd.android.cursor.item/user_setting", setting.id);
      if (!setting.value.equals(dbfileurl)) {
        updateBuilder = updateBuilder.withValue("data9", "1");
      }
    }
    if (setting.deleted != null && setting.deleted) {
      // Builder.withValue adds the column to this builder and returns it, so the ignored result
      // still takes effect.
      updateBuilder.withValue("data6", "1");
    }
    return updateBuilder.build();
  }

  /**
   * Builds an insert carrying every key and value column for one setting of the given data type. A
   * newly inserted greeting file URL is always marked pending in data9, because there is no
   * earlier value to compare against.
   */
  public ContentProviderOperation insertSettingOp(
      EvoxAccount account, String contentType, AcsSetting setting) {
    ContentProviderOperation.Builder builder =
        ContentProviderOperation.newInsert(SettingData.Data.CONTENT_URI)
            .withValue("ou_id", account.ouId)
            .withValue("user_id", account.userId)
            .withValue("data_type", contentType)
            .withValue("data2", setting.id)
            .withValue("data3", setting.group)
            .withValue("data4", setting.type)
            .withValue("data5", setting.value)
            .withValue("data1", setting.etag);
    if ("greeting".equals(setting.group) && "greeting_file_url".equals(setting.type)) {
      builder = builder.withValue("data9", "1");
    }
    if (setting.deleted != null && setting.deleted) {
      builder.withValue("data6", "1");
    }
    return builder.build();
  }

  /**
   * Starts from the default provisioning bundle and overlays two passes over the same selection.
   * The branch "pbx" rows give domain, proxies and signalling, and the user "sip" rows give
   * credentials and names. Within a pass, a later row with the same name overwrites the earlier
   * value.
   */
  public Bundle getSipProvisioningBundle(EvoxAccount account) {
    Bundle bundle = AccountUtils.getDefaultProvisioningBundle();

    // Domain, proxy, outbound proxy, pbx protocol
    String selection = "ou_id =? AND user_id =? AND data_type =? AND data3 =? ";
    String[] selectionArgs =
        new String[] {
          account.ouId,
          account.userId,
          "vnd.android.cursor.item/branch_setting",
          "pbx",
        };
    Cursor cur =
        mContext
            .getContentResolver()
            .query(
                SettingData.CONTENT_URI,
                EVOX_SETTING_PROJECT,
                selection,
                selectionArgs,
                null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        do {
          String id = cur.getString(cur.getColumnIndex("data4"));
          String value = cur.getString(cur.getColumnIndex("data5"));
          // A switch on a null String throws NullPointerException, so each row read here must have
          // data4 set.
          switch (id) {
            case "pbx_domain":
              bundle.putString("domain", value);
              // The PBX domain serves both as SIP domain and as proxy; a pbx_outbound_proxy row
              // sets only the outbound proxy.
              bundle.putString("proxy", value);
              break;
            case "pbx_outbound_proxy":
              bundle.putString("outbound_proxy", value);
              break;
            case "pbx_protocols":
              // The same signalling protocol is used for wifi and ps
              String protocol =
                  value.equalsIgnoreCase("tls")
                      ? "SIPoTLS"
                      : (value.equalsIgnoreCase("tcp") || value.contains("tcp")
                          ? "SIPoTCP"
                          : (value.contains("tls")
                              ? "SIPoTLS"
                              : (value.contains("udp") ? "SIPoUDP" : "")));
              bundle.putString("wifiSignalling", protocol);
              bundle.putString("psSignalling", protocol);
              break;
            default:
              break;
          }
        } while (cur.moveToNext());
      }
      cur.close();
    }

    // SIP username/password/authaccount
    selectionArgs =
        new String[] {
          account.ouId,
          account.userId,
          "vnd.android.cursor.item/user_setting",
          "sip",
        };
    cur =
        mContext
            .getContentResolver()
            .query(
                SettingData.CONTENT_URI,
                EVOX_SETTING_PROJECT,
                selection,
                selectionArgs,
                null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        do {
          String id = cur.getString(cur.getColumnIndex("data4"));
          String value = cur.getString(cur.getColumnIndex("data5"));
          switch (id) {
            case "sip_username":
              bundle.putString("username", value);
              // The username is the UI display name when no display name has been set
              if (bundle.getString("ui_display_name") == null) {
                bundle.putString("ui_display_name", value);
              }
              break;
            case "sip_auth_name":
              bundle.putString("auth_username", value);
              break;
            case "sip_password":
              // The password is also used as the xcap password
              bundle.putString("password", value);
              bundle.putString("xcap_password", value);
              break;
            case "sip_display_name":
              // Display name fills three keys and always overwrites ui_display_name, so a
              // sip_display_name row wins over sip_username whichever row is read first.
              bundle.putString("display_name", value);
              bundle.putString("nickname", value);
              bundle.putString("ui_display_name", value);
              break;
            default:
              break;
          }
        } while (cur.moveToNext());
      }
      cur.close();
    }

    return bundle;
  }

  /**
   * Instance convenience for the static lookup, using this helper's Context.
   */
  public String getOuDisplayName(EvoxAccount account) {
    return getOuDisplayName(getContext(), account);
  }

  /**
   * Runs all operations as one batch against the provider authority and returns one result per
   * operation in order. Any exception, including OperationApplicationException, is swallowed and
   * null is returned, so callers must treat null as a failed batch.
   */
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
    try {
      Context ctx = getContext();
      ContentResolver resolver = ctx.getContentResolver();
      return resolver.applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
    } catch (Exception ex) {
    }
    return null;
  }

  /**
   * Deletes every row from both the settings and the configuration values providers; there is no
   * account filter.
   */
  public static void removeAll(ContentResolver resolver) {
    resolver.delete(SettingData.CONTENT_URI, null, null);
    resolver.delete(ConfigurationValues.CONTENT_URI, null, null);
  }

  /**
   * Returns the ou's display name (ou_setting, group "name", name "display_name"), or "" when
   * absent.
   */
  public static String getOuDisplayName(Context ctx, EvoxAccount account) {
    String[] projection = new String[] {"_id", "data5"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/ou_setting", "name", "display_name", account.ouId,
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String ouDisplayName = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        ouDisplayName = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return ouDisplayName;
  }

  /**
   * Returns the branch language code from the branch "language" setting, or "";
   * getSystemGreetingUrl keys its choice on this value.
   */
  public static String getBranchLanguage(Context ctx, EvoxAccount account) {
    String[] projection = new String[] {"_id", "data5"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/branch_setting", "language", "language", account.ouId,
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String language = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        language = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return language;
  }

  /**
   * Writes value and etag into existing user setting rows matching the setting's group and type;
   * nothing is inserted if no row matches. Returns the etag passed in.
   */
  public String updateUserSetting(EvoxAccount account, AcsSetting pref) {

    ContentValues values = new ContentValues();
    values.put("data5", pref.value);
    values.put("data1", pref.etag);

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {"vnd.android.cursor.item/user_setting", pref.group, pref.type, account.ouId};
    getContext()
        .getContentResolver()
        .update(SettingData.CONTENT_URI, values, selection, selectionArgs);

    return pref.etag;
  }

  /**
   * Device-level counterpart of updateUserSetting with the same update-only behaviour.
   */
  public String updateDeviceSetting(EvoxAccount account, AcsSetting pref) {

    ContentValues values = new ContentValues();
    values.put("data5", pref.value);
    values.put("data1", pref.etag);

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/device_setting", pref.group, pref.type, account.ouId
        };
    getContext()
        .getContentResolver()
        .update(SettingData.CONTENT_URI, values, selection, selectionArgs);

    return pref.etag;
  }

  /**
   * Picks the built-in greeting by branch language: only an exact "zh-TW" selects the zh greeting,
   * so "zh-CN" or an empty language gets the en one. It then returns that system setting's data5,
   * or "" if absent.
   */
  public static String getSystemGreetingUrl(Context ctx, EvoxAccount account) {
    String greetingType;
    String lan = EvoxSettingDbHelper.getBranchLanguage(ctx, account);
    if (!TextUtils.isEmpty(lan) && lan.equals("zh-TW")) {
      greetingType = "default_user_greeting_zh";
    } else {
      greetingType = "default_user_greeting_en";
    }

    String[] projection = new String[] {"_id", "data5"};

    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/system_setting", "greeting", greetingType, account.ouId
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(SettingData.CONTENT_URI, projection, selection, selectionArgs, null);

    String srcpath = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        srcpath = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }
    return srcpath;
  }

  // Branch address book feature: Return the permission mode to read the specified branch address
  // book.
  public static String getBranchAddressBookPermission(Context ctx, EvoxAccount account) {
    // With no Context the mode is reported as "", the same result as a missing row.
    String permissionMode = "";
    if (ctx == null) {
      return permissionMode;
    }

    // Unlike most lookups here, this one also filters by user_id, so the mode is per user within
    // the ou.
    String selection = "ou_id =? AND user_id =? AND data_type =? AND data3 =? AND data4 =? ";
    String[] selectionArgs =
        new String[] {
          account.ouId,
          account.userId,
          "vnd.android.cursor.item/branch_setting",
          "address_book",
          "branch_address_book_permission_mode",
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(
                SettingData.CONTENT_URI,
                EVOX_SETTING_PROJECT,
                selection,
                selectionArgs,
                null);
    if (cur != null) {
      if (cur.moveToFirst()) {
        permissionMode = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    return permissionMode;
  }

  // Branch address book feature: Return a list of customized branch IDs that the current user can
  // read the address book.
  public static ArrayList<String> getCustomBranchAddressBookPermissionBranchIdList(
      Context ctx, EvoxAccount account) {

    // Cannot retrieve the information if we do not have a valid branch ID.
    if (account == null || TextUtils.isEmpty(account.branchId)) {
      return null;
    }

    // The result list is built only after the own branch id is known to be non-empty, since it is
    // always the first entry.
    String permissionMode = getBranchAddressBookPermission(ctx, account);
    ArrayList<String> canRead = new ArrayList<String>();

    // Always add the current user's branch ID, even in the case where the branch address book
    // permission mode is set to none.
    canRead.add(account.branchId);

    // An empty or "none" mode limits reading to the user's own branch.
    if (TextUtils.isEmpty(permissionMode) || TextUtils.equals(permissionMode, "none")) {
      return canRead;
    } else if (TextUtils.equals(permissionMode, "all")) {
      // The "all" mode returns null rather than a list.
      return null;
    }

    // Any other mode reads the customized comma-separated branch list stored under the same user
    // and ou.
    String selection = "ou_id =? AND user_id =? AND data_type =? AND data3 =? AND data4 =? ";
    String[] selectionArgs =
        new String[] {
          account.ouId,
          account.userId,
          "vnd.android.cursor.item/branch_setting",
          "address_book",
          "branch_address_book_permission_customized_value",
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(
                SettingData.CONTENT_URI,
                EVOX_SETTING_PROJECT,
                selection,
                selectionArgs,
                null);

    String customizedValue = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        customizedValue = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    if (!TextUtils.isEmpty(customizedValue)) {
      // Entries are trimmed and the own branch is skipped. Example: own branch "b1" and value "b2,
      // b1 ,b3" give [b1, b2, b3].
      String[] customizedBranches = customizedValue.split(",");
      for (int i = 0; i < customizedBranches.length; ++i) {
        // Add other branch IDs to the list but avoid duplicating the user's own branch ID.
        String branchId = customizedBranches[i].trim();
        if (!TextUtils.equals(branchId, account.branchId)) {
          canRead.add(branchId);
        }
      }
    }
    return canRead;
  }

  // Branch address book feature: Determine whether the current user can read the specified branch
  // address book.
  public static boolean canReadBranchContact(
      Context ctx, EvoxAccount account, String readBranchId) {

    // The user's own branch is always readable, as is everything when the account has no branch ID.
    if (account == null) {
      // No account means no permission, checked before any field of account is read.
      return false;
    } else if (TextUtils.equals(readBranchId, account.branchId)
        || TextUtils.isEmpty(account.branchId)) {
      return true;
    }

    // Unlike getCustomBranchAddressBookPermissionBranchIdList, an empty mode is not treated as
    // "none" here; it falls through to the customized list lookup.
    String permissionMode = getBranchAddressBookPermission(ctx, account);

    if (TextUtils.equals(permissionMode, "none")) {
      return false;
    } else if (TextUtils.equals(permissionMode, "all")) {
      return true;
    }

    String selection = "ou_id =? AND user_id =? AND data_type =? AND data3 =? AND data4 =? ";
    String[] selectionArgs =
        new String[] {
          account.ouId,
          account.userId,
          "vnd.android.cursor.item/branch_setting",
          "address_book",
          "branch_address_book_permission_customized_value",
        };
    Cursor cur =
        ctx.getContentResolver()
            .query(
                SettingData.CONTENT_URI,
                EVOX_SETTING_PROJECT,
                selection,
                selectionArgs,
                null);

    String customizedValue = "";
    if (cur != null) {
      if (cur.moveToFirst()) {
        customizedValue = cur.getString(cur.getColumnIndex("data5"));
      }
      cur.close();
    }

    if (!TextUtils.isEmpty(customizedValue)) {
      String[] customizedBranches = customizedValue.split(",");
      for (int i = 0; i < customizedBranches.length; ++i) {
        String branchId = customizedBranches[i].trim();
        // Match is exact after trimming each entry. Example: "b2, b3" allows "b3" but not "B3".
        if (TextUtils.equals(readBranchId, branchId)) {
          return true;
        }
      }
    }

    // Either no customized list exists or readBranchId is not in it.
    return false;
  }

  public AcsSetting getDeviceAvailabilitySetting(EvoxAccount account) {
    return getDeviceAcsSetting(account, "availability", "availability");
  }

  /**
   * Anything other than exactly "off" counts as available, including "" when the device setting
   * row is missing.
   */
  public boolean getDeviceAvailability(EvoxAccount account) {
    String availability = getDeviceSetting(account, "availability", "availability");
    if (TextUtils.equals(availability, "off")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * The recording wrappers below read the "recording" group, first from user settings and then,
   * with the Branch prefix, from branch settings; internal recording uses its own group.
   */
  public String getInboundCallRecordingSetting(EvoxAccount account) {
    return getUserSetting(account, "recording", "recording_call_direction_inbound");
  }

  public String getOutboundCallRecordingSetting(EvoxAccount account) {
    return getUserSetting(account, "recording", "recording_call_direction_outbound");
  }

  public String getInboundCallRecordingTrigger(EvoxAccount account) {
    return getUserSetting(account, "recording", "recording_trigger_inbound");
  }

  public String getOutboundCallRecordingTrigger(EvoxAccount account) {
    return getUserSetting(account, "recording", "recording_trigger_outbound");
  }

  public String getBranchInboundCallRecordingSetting(EvoxAccount account) {
    return getBranchSetting(account, "recording", "recording_call_direction_inbound");
  }

  public String getBranchOutboundCallRecordingSetting(EvoxAccount account) {
    return getBranchSetting(account, "recording", "recording_call_direction_outbound");
  }

  public String getBranchInboundCallRecordingTrigger(EvoxAccount account) {
    return getBranchSetting(account, "recording", "recording_trigger_inbound");
  }

  public String getBranchOutboundCallRecordingTrigger(EvoxAccount account) {
    return getBranchSetting(account, "recording", "recording_trigger_outbound");
  }

  public String getBranchInternalCallRecordingSetting(EvoxAccount account) {
    return getBranchSetting(account, "internal_recording", "internal_recording_enable");
  }

  /**
   * Reads the same user setting that getCallWaitingTypeSetting returns as a full AcsSetting, but
   * yields only its value.
   */
  public String getCallWaitingEnableSetting(EvoxAccount account) {
    return getUserSetting(account, "preference", "call_waiting_enable");
  }

  /**
   * Deletes the call_waiting_enable user row of the ou, after which getCallWaitingEnableSetting
   * returns "" until a row is inserted again.
   */
  public void removeCallWaitingEnableSetting(EvoxAccount account) {
    String selection = "data_type =? AND data3 =? AND data4 =? AND ou_id =?";
    String[] selectionArgs =
        new String[] {
          "vnd.android.cursor.item/user_setting", "preference", "call_waiting_enable", account.ouId
        };

    getContext().getContentResolver().delete(SettingData.CONTENT_URI, selection, selectionArgs);
  }
}
