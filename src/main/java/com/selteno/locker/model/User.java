package com.selteno.locker.model;

/**
 * The app's user, stored as JSON by LockerPreferences.
 */
public class User {
}
