/*
 * Stand-in for the maker's Kinesis event recorder (an Amazon Kinesis client), which no package
 * registry serves. Tagged events are recorded; while auto-submit is off they wait, and once it is
 * on they are handed on as JSON lines to kinesis_events.log in the app's files folder.
 */
package com.timmystudios.tmelib.internal.kinesis;

import android.content.Context;

import com.amazonaws.regions.Regions;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KinesisFactory {

    private static KinesisFactory instance;

    private final File outputFile;
    private final List<String> pendingEvents = new ArrayList<>();
    private boolean autoSubmit = true;

    private KinesisFactory(Context context) {
        outputFile = new File(context.getFilesDir(), "kinesis_events.log");
    }

    public static void setup(Context context, String cognitoId, Regions region) {
        instance = new KinesisFactory(context);
    }

    /**
     * Throws until setup has run.
     */
    public static KinesisFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("KinesisFactory.setup has not run");
        }
        return instance;
    }

    public void disableAutoSubmit() {
        autoSubmit = false;
    }

    public void enableAutoSubmit() {
        autoSubmit = true;
    }

    public static void tagEvent(String stream, String eventName, ParamValue... params) {
        if (instance == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("stream", stream);
            event.put("event", eventName);
            for (ParamValue param : params) {
                event.put(param.name, param.value);
            }
        } catch (Exception ignored) {
        }
        synchronized (instance) {
            instance.pendingEvents.add(event.toString());
        }
        if (instance.autoSubmit) {
            submitEvents();
        }
    }

    /**
     * Hands the recorded events on while auto-submit is on.
     */
    public static void submitEvents() {
        if (instance == null || !instance.autoSubmit) {
            return;
        }
        synchronized (instance) {
            try (FileWriter writer = new FileWriter(instance.outputFile, true)) {
                for (String event : instance.pendingEvents) {
                    writer.write(event + "\n");
                }
                instance.pendingEvents.clear();
            } catch (IOException ignored) {
            }
        }
    }

    public static class ParamValue {
        final String name;
        final String value;

        public ParamValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
