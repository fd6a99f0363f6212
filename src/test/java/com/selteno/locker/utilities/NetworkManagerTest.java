/*
 * Drives NetworkManager through Robolectric's shadow connectivity manager. network() sets the
 * active network, getConnectivityStatus maps it to a Status, and a NetworkStatusChangeReceiver
 * given connectivity broadcasts passes statuses to registered listeners. The test listener records
 * each status value into heard, and TestSupport.reset runs before each test so earlier
 * registrations do not leak in.
 */
package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selteno.locker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * These are instance fields, so JUnit builds a fresh heard list and listener for every test
     * method.
     */
    Application app = RuntimeEnvironment.getApplication();
    ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    List<Integer> heard = new ArrayList<>();
    NetworkManager.NetworkStatusChangeListener listener = new NetworkManager.NetworkStatusChangeListener() {
        @Override
        public void onNetworkStatusChange(NetworkManager.Status status) {
            heard.add(status.value);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * A negative type means no active network; any other value installs a connected NetworkInfo of
     * that type.
     */
    void network(int type) {
        connectivity.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // Status kinds; the receiver notifies each listener once on every connected event, never on a
    // lost connection
    @Test
    public void receiverNotifiesEveryConnectedEvent() {
        NetworkManager.init(app);
        NetworkManager.addNetworkStatusChangeListener(listener);
        // The same listener object is added twice, yet heard ends with one entry per connected
        // event, so the duplicate adds no extra delivery.
        NetworkManager.addNetworkStatusChangeListener(listener);
        NetworkManager.NetworkStatusChangeReceiver receiver = new NetworkManager.NetworkStatusChangeReceiver();
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(NetworkManager.Status.NETWORK_STATUS_WIFI, NetworkManager.getConnectivityStatus(app).value);
        // The intent carries no extras, so the receiver's result must come from the current
        // connectivity state set just before.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(NetworkManager.Status.NETWORK_STATUS_MOBILE, NetworkManager.getConnectivityStatus(app).value);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        network(-1);
        assertFalse(NetworkManager.getConnectivityStatus(app).isConnected());
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Wi-Fi reports 1 and mobile reports 2; the broadcast without a network adds nothing.
        assertEquals("[1, 2]", heard.toString());
    }
}
