/*
 * Holds the store data of a web service answer: four lists of ThemeBasic items, one for each kind
 * of store content.
 */
package com.selteno.locker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" part of a web service answer.
 */
public class WSResponse {
    /**
     * A new instance starts with a store data whose four lists are empty.
     */
    public StoreData storeData = new StoreData();

    public static class StoreData {
        public List<ThemeBasic> themes = new ArrayList<>();
        public List<ThemeBasic> launchers = new ArrayList<>();
        public List<ThemeBasic> sms = new ArrayList<>();
        public List<ThemeBasic> liveWallpapers = new ArrayList<>();
    }
}
