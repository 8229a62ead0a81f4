package com.talvono.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talvono.csi.service.auxillary.AudioService;
import com.talvono.csi.service.auxillary.CsiMcService;
import com.talvono.csi.service.auxillary.CsiProtoService;
import com.talvono.rpm.RpmService;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test fixture for the call service over the native engine stand-in: the services it binds, the
 * stand-in's incoming-line file, and the engine events a listener hears.
 */
public final class EngineStandIn {
    private static final String CONTROL = "com.talvono.gc.fairlady1.csi.CONTROL_SERVICE";

    private EngineStandIn() {
    }

    /** Points the stand-in at an incoming-line file in dir and lets bindService reach the call service's helpers. */
    public static void prepare(Application app, File dir) {
        // ring() reads this same property, so prepare must run before any ring.
        System.setProperty("isi.standin.incoming", new File(dir, "incoming").getPath());
        // bindService then calls onServiceConnected synchronously instead of posting it.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        bindable(app, RpmService.class, "com.talvono.gc.fairlady1.rpm.ANDROID_SERVICE");
        // The three helpers share one action; each intent also names its own class, which keeps
        // their bindings apart.
        bindable(app, AudioService.class, CONTROL);
        bindable(app, CsiMcService.class, CONTROL);
        bindable(app, CsiProtoService.class, CONTROL);
    }

    /** Lets bindService reach the service the way the system would: created, then bound. */
    private static void bindable(Application app, Class<? extends Service> cls, String action) {
        Intent intent = new Intent(app, cls).setAction(action);
        // create() runs onCreate before onBind, the order the system uses.
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    /** Makes the stand-in deliver a line: a caller number rings, BYE hangs up, ANSWER answers. */
    public static void ring(String line) throws Exception {
        File incoming = new File(System.getProperty("isi.standin.incoming"));
        // The line is written to a temp file in the same directory, then moved over the incoming
        // file atomically. A reader never sees a half-written line, and the same directory keeps
        // the move on one filesystem.
        File part = File.createTempFile("line", null, incoming.getParentFile());
        Files.write(part.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), incoming.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    /** The JSON of the next event in events with this code; other events are passed over. */
    public static String await(BlockingQueue<Object[]> events, int code) throws Exception {
        // The deadline is 10 s. Events that don't match are taken off the queue and lost.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first lets posted callbacks put their events on the queue before each 50 ms
            // poll.
            Object[] event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && (int) event[0] == code) {
                return (String) event[1];
            }
        }
        fail("no event " + code);
        // Never reached, since fail throws.
        return null;
    }
}
