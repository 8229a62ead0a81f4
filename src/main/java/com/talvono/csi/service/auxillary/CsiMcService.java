/*
 * Runs the native MC engine inside an Android service. onCreate loads the library before any other
 * McJni call, sets up logging, initialises the protocol layer with the app data directory, passes
 * the bundled mc.xml to MC_init and then starts a separate thread that calls MC_runVtspr. Binding
 * with the control action returns a binder whose updateD2Log saves the log flags and points the
 * native log at the current file. onDestroy shuts MC down and kills the whole process.
 */
package com.talvono.csi.service.auxillary;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.talvono.csi.util.ThreadInfo;
import com.talvono.logutil.D2Log;
import com.talvono.protocols.McJni;
import com.talvono.shared.utils.SharedConstant;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CsiMcService extends Service {

    private static final String TAG = "CsiMcService";
    private McueCommands mMcueCommands;
    /**
     * Started at the end of onCreate and never stopped from Java; it ends only when onDestroy
     * kills the process.
     */
    private VtspRThread mVtsprThread;

    @Override
    public final void onCreate() {
        D2Log.d(TAG, "onCreate()");
        Thread.currentThread().setName(TAG);
        ThreadInfo.logThreadInfo();

        mMcueCommands = new McueCommands();

        String storageLocation = getApplicationInfo().dataDir;
        // Load the MC native library
        McJni.loadLibrary("mc");

        initD2Log();

        // PROTO
        McJni.PROTO_init(storageLocation);


        // Initialisation of MC from the bundled configuration
        String ini_xml = getXmlInit("mc.xml");
        // The length is the Java char count of the joined XML. If the asset could not be read, an
        // empty string and 0 are passed. A non-zero result is only logged, and the receive thread
        // still starts.
        int ret = McJni.MC_init(ini_xml, ini_xml.length());
        if (ret != 0) {
            D2Log.e(TAG, "Failed to init MC. Returned: " + ret);
        }

        // Run VTSP Receive function in a separate thread
        mVtsprThread = new VtspRThread();
        mVtsprThread.start();
    }

    /**
     * Calls MC_runVtspr on its own thread instead of the main thread. The priority is logged
     * before and after the change so the log shows whether the raise took effect.
     */
    private class VtspRThread extends Thread {
        @Override
        public void run() {
            Thread.currentThread().setName(TAG);
            D2Log.w("MC_VTSPR", "Thread priority = " + Integer.toString(
                    android.os.Process.getThreadPriority(android.os.Process.myTid())));

            // The value is an Android nice value, where lower means more urgent (range -20 to 19).
            // It applies to the calling thread, so only this thread is raised.
            android.os.Process.setThreadPriority(-15);

            D2Log.w("MC_VTSPR", "Thread priority = " + Integer.toString(
                    android.os.Process.getThreadPriority(android.os.Process.myTid())));
            McJni.MC_runVtspr();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startid) {
        D2Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startid);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the native init again.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        D2Log.d(TAG, "onDestroy()");

        // Shutdown MC service
        McJni.MC_shutdown();

        mMcueCommands = null;

        // Ending the process also ends the receive thread and drops all native state, so the next
        // start begins in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return null;
        }

        // Only this exact action gets the command binder; any other action, or no action, gets
        // null, so the bind yields no interface.
        if ("com.talvono.gc.fairlady1.csi.CONTROL_SERVICE".equals(action)) {
            return mMcueCommands;
        } else {
            return null;
        }
    }

    /**
     * Calls from other processes arrive on a binder thread, so updateD2Log can change the static
     * D2Log flags off the main thread.
     */
    private class McueCommands extends IEmptyInterface.Stub {
        @Override
        public void updateD2Log(boolean write2file, boolean enable) throws RemoteException {
            updateLocalD2Log(write2file, enable);
        }

        @Override
        public void stopService() throws RemoteException {

        }
    }

    /**
     * Lines are joined without separators, so line breaks are lost: "<a>" and "</a>" on two lines
     * become "<a></a>". On IOException it logs and returns whatever was read, possibly "".
     */
    private String getXmlInit(String filename) {
        StringBuilder config_content = new StringBuilder();

        try {
            InputStream myinput;
            DataInputStream myDataStream;
            myinput = getResources().getAssets().open("init/" + filename);
            myDataStream = new DataInputStream(myinput);
            String details = null;

            while ((details = myDataStream.readLine()) != null) {
                config_content.append(details);
            }

            myinput.close();

        } catch (IOException e) {
            D2Log.e(TAG, "Can not find " + filename);
        }

        return config_content.toString();
    }

    /**
     * The flags are only ever set to true here, never cleared, so a value already true in D2Log
     * stays true. Errors from the native call, including a missing library, are swallowed.
     */
    private void initD2Log() {
        D2Log.setContext(getApplicationContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sp.getBoolean("app_enable_log_to_file", SharedConstant.SP_DEFAULT_ENABLE_LOG_TO_FILE)) {
            D2Log.mWriteToFile = true;
        }
        if (sp.getBoolean("app_enable_log_to_console", false)) {
            D2Log.mEnabled = true;
        }

        D2Log.d(TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + D2Log.getLogFilePath());
        if (D2Log.mWriteToFile) {
            try {
                McJni.PROTO_logfile(D2Log.getLogFilePath());
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        } else {
            try {
                McJni.PROTO_logfile("");
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * commit writes synchronously, so the next onCreate's initD2Log reads these values. Unlike
     * initD2Log, both flags here can also be turned off.
     */
    private void updateLocalD2Log(boolean enableLog2File, boolean enableLog2Console) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("app_enable_log_to_file", enableLog2File);
        editor.putBoolean("app_enable_log_to_console", enableLog2Console);
        editor.commit();

        D2Log.mWriteToFile = enableLog2File;
        D2Log.mEnabled = enableLog2Console;

        D2Log.d(TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + D2Log.getLogFilePath());
        if (D2Log.mWriteToFile) {
            try {
                McJni.PROTO_logfile(D2Log.getLogFilePath());
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        } else {
            try {
                McJni.PROTO_logfile("");
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
