package com.selteno.locker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store item as the web service sends it.
 */
public class ThemeBasic {
    public int id;
    public String name;
    public String packageName;
    public List<String> previews = new ArrayList<>();
    public String downloadUrl;
    public int type;
}
