package com.bravavo.mercury.utils.sync;

import android.os.Looper;

import com.bravavo.mercury.settings.AppSettings2;

import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import syncserver.SyncServer;

/**
 * Starts the replacement sync server on a free port and points the app at it; waits on the main
 * looper for asynchronous results.
 */
public final class SyncTestSupport {

    private SyncTestSupport() {
    }

    public static SyncServer startServer() throws Exception {
        SyncServer server = new SyncServer(new File("stubs/server/data"));
        server.start(0);
        AppSettings2.getInstance().setCloudServer(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
