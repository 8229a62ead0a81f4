package com.talvono.logutil;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Android logcat log utility that can also mirror messages into a log file. */
public class D2Log {

    public static Context mContext;
    public static boolean mEnabled;
    public static boolean mWriteToFile = false;
    public static boolean mWriteFailure = false;
    public static File mLogFile;
    public static File mOldLogFile;
    public static String TAG = "D2Log";
    public static String OLD_LOG_FILE_NAME = "debug.log.old";
    public static String LOG_FILE_NAME = "debug.log";
    public static int MAX_FILE_SIZE = 10;
    public static int SIZE_1M = 1024 * 1024;

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns the cached file if present. Otherwise it uses the app's external files directory
     * when a context is set, else the "evox/log" folder under shared external storage. The result
     * is cached in mLogFile or mOldLogFile, and on failure the cache is reset to null and null is
     * returned.
     */
    public static File findLogFile(boolean old) {
        // prefer the app's external files directory when a context is set
        if (old) {
            if (mOldLogFile != null) {
                return mOldLogFile;
            } else if (mContext != null) {
                mOldLogFile = new File(mContext.getExternalFilesDir(null), OLD_LOG_FILE_NAME);
                if (mOldLogFile.exists()) {
                    Log.d(TAG, "getExternalFilesDir findLogFile OLD:" + mOldLogFile.getPath());
                    return mOldLogFile;
                }
                // create file
                try {
                    mOldLogFile.createNewFile();
                } catch (Exception e) {
                    // A failed create turns off file mirroring and sets mWriteFailure, so
                    // appendLog stops trying. Logcat output is unaffected.
                    mWriteToFile = false;
                    mWriteFailure = true;
                    Log.e(TAG, "findLogFile ERROR createNewFile:" + e.toString());
                    mOldLogFile = null;
                    return null;
                }
                return mOldLogFile;
            }

            // verify external storage exists
            File externalDir = android.os.Environment.getExternalStorageDirectory();
            // Shared storage may be absent, for example unmounted. In that case null is returned
            // without marking a failure, so a later call tries again.
            if (!externalDir.exists()) {
                mOldLogFile = null;
                return null;
            }

            File logDir = new File(externalDir.getAbsolutePath() + "/evox/log");
            // make log directory
            logDir.mkdirs();

            // create file object
            mOldLogFile = new File(logDir, OLD_LOG_FILE_NAME);

            // check if the file already exists
            if (mOldLogFile.exists()) {
                return mOldLogFile;
            }

            // create file
            try {
                mOldLogFile.createNewFile();
                Log.d(TAG, "getExternalStorageDirectory findLogFile OLD:" + mOldLogFile.getPath());
                return mOldLogFile;
            } catch (Exception e) {
                mWriteToFile = false;
                mWriteFailure = true;
                Log.e(TAG, "findLogFile ERROR createNewFile:" + e.toString());
                mOldLogFile = null;
                return null;
            }
        }
        else {
            if (mLogFile != null) {
                return mLogFile;
            } else if (mContext != null) {
                mLogFile = new File(mContext.getExternalFilesDir(null), LOG_FILE_NAME);
                if (mLogFile.exists()) {
                    Log.d(TAG, "getExternalFilesDir findLogFile:" + mLogFile.getPath());
                    return mLogFile;
                }
                // create file
                try {
                    mLogFile.createNewFile();
                } catch (Exception e) {
                    mWriteToFile = false;
                    mWriteFailure = true;
                    Log.e(TAG, "findLogFile ERROR createNewFile:" + e.toString());
                    mLogFile = null;
                    return null;
                }
                return mLogFile;
            }

            // verify external storage exists
            File externalDir = android.os.Environment.getExternalStorageDirectory();
            if (!externalDir.exists()) {
                mLogFile = null;
                return null;
            }

            File logDir = new File(externalDir.getAbsolutePath() + "/evox/log");
            // make log directory
            logDir.mkdirs();

            // create file object
            mLogFile = new File(logDir, LOG_FILE_NAME);

            // check if the file already exists
            if (mLogFile.exists()) {
                return mLogFile;
            }

            // create file
            try {
                mLogFile.createNewFile();
                Log.d(TAG, "getExternalStorageDirectory findLogFile:" + mLogFile.getPath());
                return mLogFile;
            } catch (Exception e) {
                mWriteToFile = false;
                mWriteFailure = true;
                Log.e(TAG, "findLogFile ERROR createNewFile:" + e.toString());
                mLogFile = null;
                return null;
            }
        }
    }

    /**
     * Returns an empty string instead of throwing when no log file can be found, because getPath
     * on the null result raises an exception that is caught here.
     */
    public static String getLogFilePath() {
        try {
            File file = findLogFile(false);
            return file.getPath();

        } catch (Exception e) {
            return "";
        }
    }

    public static void appendLog(String text) {
        // Once any file creation has failed, every later file write is skipped for the life of the
        // process. Nothing shown resets mWriteFailure.
        if (mWriteFailure) {
            return;
        }

        // verify log file exists
        if (mLogFile == null) {
            findLogFile(false);
            if (mLogFile == null || !mLogFile.exists()) {
                return;
            }
        }

        Date date = Calendar.getInstance().getTime();
        // The trailing space in the pattern separates the timestamp from the message, giving lines
        // such as "2000-01-31 13:45:07 D/Tag: msg".
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String dateStr = dateFormat.format(date);

        try {
            // open the log file, truncating it once it grows past the size limit
            BufferedWriter bofWriter;
            // Rotation happens only once the whole-megabyte count exceeds MAX_FILE_SIZE, so with
            // 10 a file of 11 MB (11534336 bytes, 11534336 / 1048576 = 11) rotates while one of
            // 10.9 MB does not. The division is integer division on a long length.
            if ((mLogFile.length() / SIZE_1M) > MAX_FILE_SIZE) {

                // copy the current log into the old log file
                findLogFile(true);
                // If the old file cannot be found or created the current contents are dropped
                // without a backup, but the truncation still goes ahead.
                if (mOldLogFile != null && mOldLogFile.exists()) {
                    copy(mLogFile, mOldLogFile);
                }
                // Opening with append false truncates the current log, so this line starts the new
                // file. The copy above replaces the old file's contents, which keeps at most one
                // earlier generation.
                bofWriter = new BufferedWriter(new FileWriter(mLogFile, false));
            } else {
                bofWriter = new BufferedWriter(new FileWriter(mLogFile, true));
            }
            bofWriter.append(dateStr + text);
            bofWriter.newLine();
            // The writer is opened and closed on every message, so each line is flushed right
            // away. If append or newLine throws, the writer is not closed.
            bofWriter.close();
        } catch (Exception e){
            Log.e(TAG, "ERROR:" + e.toString());
        }
    }

    /**
     * Overwrites savePath with the full contents of examplePath. Both streams are closed even if
     * the transfer throws, with the output closed before the input.
     */
    public static void copy(File examplePath, File savePath) throws IOException {

        InputStream in = new FileInputStream(examplePath);
        try {
            OutputStream out = new FileOutputStream(savePath);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // A read of -1 marks end of stream. Because the loop test is > 0, a zero-length
                // read would also end the loop, though a blocking file stream returns at least one
                // byte until EOF.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * This is a static-only utility and is never instantiated.
     */
    private D2Log() { }

    /**
     * Send a VERBOSE log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int v(String tag, String msg) {
        // Returns 0 when logcat output is disabled. Otherwise it returns whatever Log returns.
        int ret = 0;
        if (mEnabled)
            ret = Log.v(tag, msg);

        // File mirroring depends only on mWriteToFile, independent of mEnabled. The file line uses
        // logcat's "V/tag: msg" style and leaves out the throwable.
        if (mWriteToFile)
            appendLog("V/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int v(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mEnabled)
            ret = Log.v(tag, msg, tr);

        if (mWriteToFile)
            appendLog("V/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send an INFO log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
        int ret = 0;
        if (mEnabled)
            ret = Log.i(tag, msg);

        if (mWriteToFile)
            appendLog("I/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a INFO log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mEnabled)
            ret = Log.i(tag, msg, tr);

        if (mWriteToFile)
            appendLog("I/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a WARN log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
        int ret = 0;
        if (mEnabled)
            ret = Log.w(tag, msg);

        if (mWriteToFile)
            appendLog("W/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a WARN log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param e An exception to log
     */
    public static int w(String tag, String msg, Exception e) {
        int ret = 0;
        if (mEnabled)
            ret = Log.w(tag, msg, e);

        // The exception's message is appended. If e is null this throws a NullPointerException,
        // but only when mirroring to file.
        if (mWriteToFile)
            appendLog("W/" + tag + ": " + msg + " e:" + e.getMessage());

        return ret;
    }

    /**
     * Send a WARN log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mEnabled)
            ret = Log.w(tag, msg, tr);

        if (mWriteToFile)
            appendLog("W/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        // Error messages always go to logcat, whatever the value of mEnabled.
        int ret = Log.e(tag, msg);

        if (mWriteToFile)
            appendLog("E/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param e An exception to log
     */
    public static int e(String tag, String msg, Exception e) {
        int ret = Log.e(tag, msg, e);

        if (mWriteToFile)
            appendLog("E/" + tag + ": " + msg + " e:" + e.getMessage());

        return ret;
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        int ret = Log.e(tag, msg, tr);

        if (mWriteToFile)
            appendLog("E/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a DEBUG log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
        int ret = 0;
        if (mEnabled)
            ret = Log.d(tag, msg);

        if (mWriteToFile)
            appendLog("D/" + tag + ": " + msg);

        return ret;
    }

    /**
     * Send a DEBUG log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg, Exception e) {
        // This overload returns nothing, unlike the other logging methods.
        if (mEnabled)
            Log.d(tag, msg, e);

        if (mWriteToFile)
            appendLog("D/" + tag + ": " + msg + " e:" + e.getMessage());
    }

    /**
     * Send a DEBUG log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mEnabled)
            ret = Log.d(tag, msg, tr);

        if (mWriteToFile)
            appendLog("D/" + tag + ": " + msg);

        return ret;
    }
}
