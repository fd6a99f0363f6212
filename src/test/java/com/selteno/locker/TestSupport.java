package com.selteno.locker;

import com.selteno.locker.stub.StoreServer;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.NetworkManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Test set-up shared by the store tests.
 */
public class TestSupport {
    static StoreServer server;
    static int port;

    /**
     * Drops static state of earlier tests (the preferences instance, network listeners), sets up
     * Picasso (Robolectric makes no provider of the manifest at start) and runs AsyncTask work at
     * once on the calling thread; results still wait for the main looper.
     */
    public static void reset() throws Exception {
        Field instance = LockerPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field listeners = NetworkManager.class.getDeclaredField("networkStatusChangeListenerList");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Starts the store stand-in (again on the same port after stopStore). WSBase reads ws.base.url
     * once per class load and Robolectric loads classes once per sandbox, shared by the test
     * classes of one configuration: these statics live as long as WSBase's, so the first port
     * stays the sandbox's.
     */
    public static StoreServer startStore() throws Exception {
        if (server == null) {
            server = StoreServer.start(port);
            port = server.getPort();
            System.setProperty("ws.base.url", server.getAddress() + "/api/");
        }
        return server;
    }

    public static void stopStore() {
        server.stop();
        server = null;
    }
}
