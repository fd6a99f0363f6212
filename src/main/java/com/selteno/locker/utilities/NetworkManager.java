/*
 * Tracks whether the device has a network connection and tells interested code when that changes.
 * getConnectivityStatus reads the active network from ConnectivityManager. init seeds the shared
 * currentStatus, and both the receiver class and onNetworkStatusChangeReceived compare or replace
 * it. When they report, they send a package-scoped broadcast intent and also call each registered
 * listener directly. Listeners live in one static list, managed by the add and remove methods.
 */
package com.selteno.locker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.selteno.locker.ApplicationManager;

import java.util.ArrayList;

import timber.log.Timber;

public class NetworkManager {
    /**
     * Built when the class loads, so ApplicationManager must already have its context before
     * NetworkManager is first touched.
     */
    public static final String BROADCAST_EVENT_NETWORK_CONNECTIVITY_CHANGED = ApplicationManager.getContext().getPackageName() + ".connectivity_changed";
    /**
     * Shared last-known status; init must run before onNetworkStatusChangeReceived, which reads it
     * without a null check.
     */
    static Status currentStatus;
    static ArrayList<NetworkStatusChangeListener> networkStatusChangeListenerList = new ArrayList<>();

    public static void init(Context context) {
        currentStatus = getConnectivityStatus(context);
    }

    /**
     * Only Wi-Fi and mobile count as connected, and a network that is still connecting already
     * counts. Any other active network type, or none, yields NETWORK_STATUS_NOT_CONNECTED.
     */
    public static Status getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork && activeNetwork.isConnectedOrConnecting()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return new Status(Status.NETWORK_STATUS_WIFI);
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return new Status(Status.NETWORK_STATUS_MOBILE);
            }
        }

        return new Status(Status.NETWORK_STATUS_NOT_CONNECTED);
    }

    public static void sendStatusToListeners(Status status) {
        for (NetworkStatusChangeListener networkStatusChangeListener: networkStatusChangeListenerList) {
            if (networkStatusChangeListener != null) {
                networkStatusChangeListener.onNetworkStatusChange(status);
            } else {
                networkStatusChangeListenerList.remove(networkStatusChangeListener);
            }
        }
    }

    public static void setCurrentStatus(Status status) {
        NetworkManager.currentStatus = status;
    }

    /**
     * Ignores null and any listener already present by equals, so adding the same one twice still
     * gives a single callback.
     */
    public static void addNetworkStatusChangeListener(NetworkStatusChangeListener networkStatusChangeListener) {
        if (networkStatusChangeListener != null) {

            boolean doesListenerExist = false;

            for (NetworkStatusChangeListener networkStatusChangeListenerItem: networkStatusChangeListenerList) {
                if (networkStatusChangeListenerItem != null && networkStatusChangeListenerItem.equals(networkStatusChangeListener)) {
                    doesListenerExist = true;
                    break;
                }
            }

            if (!doesListenerExist) {
                networkStatusChangeListenerList.add(networkStatusChangeListener);
            }
        }
    }

    public static void removeNetworkStatusChangeListener(NetworkStatusChangeListener networkStatusChangeListener) {
        networkStatusChangeListenerList.remove(networkStatusChangeListener);
    }

    public static void onNetworkStatusChangeReceived(Context context, Intent intent) {
        Status connectivityStatus = getConnectivityStatus(context);
        // Only a change between connected and not connected is reported; switching from Wi-Fi to
        // mobile updates currentStatus but sends nothing.
        boolean sendBroadcast = connectivityStatus.isConnected() != currentStatus.isConnected();
        currentStatus = connectivityStatus;
        if (sendBroadcast) {
            context.sendBroadcast(new Intent(BROADCAST_EVENT_NETWORK_CONNECTIVITY_CHANGED));
            sendStatusToListeners(connectivityStatus);
        }
    }

    public static class Status {
        public static final int NETWORK_STATUS_MOBILE = 2;
        public static final int NETWORK_STATUS_WIFI = 1;
        public static final int NETWORK_STATUS_NOT_CONNECTED = 0;

        /**
         * Holds one of the three NETWORK_STATUS constants; isConnected treats every value other
         * than 0 as connected.
         */
        int value = 0;

        public Status(int value) {
            this.value = value;
        }

        public boolean isConnected() {
            return value != NETWORK_STATUS_NOT_CONNECTED;
        }
    }

    /**
     * Unlike onNetworkStatusChangeReceived, this receiver does not compare with the previous
     * status. It reports on every event received while connected and sends nothing when
     * disconnected, though it still records the new status in currentStatus.
     */
    public static class NetworkStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Status connectivityStatus = getConnectivityStatus(context);
            boolean sendBroadcast = connectivityStatus.isConnected();

            Bundle extras = intent.getExtras();

            // The extras are only logged; they do not affect whether anything is sent.
            if (extras != null) {
                Timber.e("EXTRAS * EXTRA_NO_CONNECTIVITY " + extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
            }

            Timber.e("NETWORK CHANGED * action = " + intent.getAction());
            Timber.e("SEND BROADCAST = " + sendBroadcast);

            currentStatus = connectivityStatus;

            if (sendBroadcast) {
                context.sendBroadcast(new Intent(BROADCAST_EVENT_NETWORK_CONNECTIVITY_CHANGED));
                sendStatusToListeners(connectivityStatus);
            }
        }
    }

    public interface NetworkStatusChangeListener {
        void onNetworkStatusChange(Status status);
    }
}
