/*
 * Runs the native SAPP stack inside an Android service. onCreate loads proto_jni, sets up logging,
 * initialises the protocol layer with the app data directory, then reads sapp.xml and parses it
 * with jsoup as XML. It appends app, OS and device details to the value of the element whose name
 * attribute is Ua_Name, serialises the document back to XML and passes it to SAPP_init. Binding
 * with the control action returns a binder whose updateD2Log saves the log flags and updates the
 * native log target. onDestroy shuts SAPP down and kills the process.
 */
package com.talvono.csi.service.auxillary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.talvono.csi.util.ThreadInfo;
import com.talvono.logutil.D2Log;
import com.talvono.protocols.ProtoJni;
import com.talvono.shared.utils.SharedConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class CsiProtoService extends Service {
    private static final String TAG = "CsiProtoService";

    private McueCommands mMcueCommands;

    @Override
    public final void onCreate() {
        D2Log.d(TAG, "onCreate()");
        Thread.currentThread().setName(TAG);
        ThreadInfo.logThreadInfo();

        mMcueCommands = new McueCommands();

        String storageLocation = getApplicationInfo().dataDir;
        ProtoJni.loadLibrary("proto_jni");

        initD2Log();

        // PROTO
        ProtoJni.PROTO_init(storageLocation);

        String ini_xml = getXmlInit("sapp.xml");
        // The XML parser keeps tag case and adds no html or body wrapper. Unreadable input arrives
        // as "", which gives an empty document, so no element matches.
        Document doc = Jsoup.parse(ini_xml, "", Parser.xmlParser());
        if (doc != null) {
            // Only the first match is changed; any later elements with the same name attribute
            // keep their value.
            Elements eles = doc.getElementsByAttributeValue("name", "Ua_Name");
            if (eles != null && eles.size() > 0) {
                //set proper user-agent header information
                String userAgent = eles.get(0).val();
                // For example, with value "X", version "2.3.1" and release "13", the result starts
                // "X LYNX_2.3.1 ANDR_13" and then adds the ID_, MANU_, MODL_ and ARCH_ parts in
                // that order.
                userAgent = userAgent + " LYNX_" + getAppVersion(getApplicationContext());
                userAgent = userAgent + " ANDR_" + android.os.Build.VERSION.RELEASE; //Android OS
                userAgent = userAgent + " ID_" + android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); //Android ID
                userAgent = userAgent + " MANU_" + android.os.Build.MANUFACTURER; //Manufacturer
                userAgent = userAgent + " MODL_" + android.os.Build.MODEL; //Model
                userAgent = userAgent + " ARCH_" + System.getProperty("os.arch"); //Architecture
                eles.get(0).val(userAgent);
                D2Log.d(TAG, "userAgent:" + userAgent);
            }
            // XML syntax makes toString write empty elements and escapes in XML form rather than
            // HTML form.
            doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        }

        // The length is the char count of the serialised document. A non-zero result is only
        // logged, and the service keeps running.
        int ret = ProtoJni.SAPP_init(doc.toString(), doc.toString().length());
        if (ret != 0) {
            D2Log.e(TAG, "Failed to init SAPP. Returned: " + ret);
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startid) {
        D2Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startid);
        // START_STICKY asks the system to recreate the service after it is killed, which runs the
        // SAPP init again.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        D2Log.d(TAG, "onDestroy()");

        // Shutdown SAPP
        ProtoJni.SAPP_shutdown();

        mMcueCommands = null;

        // Killing the process after SAPP_shutdown means a later start reloads the library and init
        // into a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return null;
        }

        // Only this exact action returns the command binder; any other action returns null.
        if ("com.talvono.gc.fairlady1.csi.CONTROL_SERVICE".equals(action)) {
            return mMcueCommands;
        } else {
            return null;
        }
    }

    /**
     * Calls from other processes run on a binder thread, so the static D2Log flags may be changed
     * off the main thread.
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
     * InputStreamReader uses the platform default charset (UTF-8 on Android). Lines are joined
     * without separators; on IOException it logs and returns what was read, possibly "".
     */
    private String getXmlInit(String filename) {
        AssetManager am = getResources().getAssets();
        StringBuilder result = new StringBuilder();
        String buf;

        try {
            InputStream is = am.open("init/" + filename);
            BufferedReader isr = new BufferedReader(new InputStreamReader(is));

            while ((buf = isr.readLine()) != null) {
                result.append(buf);
            }

            is.close();

        } catch (IOException e) {
            D2Log.e(TAG, "Can not find " + filename);
        }

        return result.toString();
    }

    /**
     * Removes letters and hyphens but keeps digits and dots: "1.4.2-beta" becomes "1.4.2", and
     * "2.0-rc1" becomes "2.01", because digits after letters survive. If the package is not found,
     * it returns "".
     */
    private String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            version = version.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            D2Log.e(TAG, e.getMessage());
        }
        D2Log.d(TAG, "getAppVersion:" + version);
        return version;
    }

    /**
     * The flags are only set to true, never cleared. The native log gets the D2Log file path when
     * writing to file, otherwise ""; any error from the native call is swallowed.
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
                ProtoJni.PROTO_logfile(D2Log.getLogFilePath());
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        } else {
            try {
                ProtoJni.PROTO_logfile("");
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * commit saves the flags synchronously so the next initD2Log sees them. Both flags can be
     * turned off here, and the native log target is reset to match.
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
                ProtoJni.PROTO_logfile(D2Log.getLogFilePath());
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        } else {
            try {
                ProtoJni.PROTO_logfile("");
            } catch (UnsatisfiedLinkError e) {
                //ignore
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
