/*
 * The contract for an analytics backend: it is set up with a context, then sends
 * category/action/label events and log lines. It also names the store item event strings.
 */
package com.selteno.locker.analytics;

import android.content.Context;

public interface AnalyticsManagerBase {

    void init(Context context);

    void sendEvent(String category, String action, String label);

    void log(String message);

    enum StoreItemEvents {
        VIEW_STORE_ITEM("view_store_item"),
        CLICK_STORE_ITEM("click_store_item");

        private final String name;

        StoreItemEvents(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
