package com.selteno.locker.model;

/**
 * The app's own settings class handed to TmeLib.
 */
public class CustomSettings {
}
