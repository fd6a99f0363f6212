package com.selteno.locker.model;

/**
 * The kinds of locker. Each is stored by its number; INVALID stands for an unknown number.
 */
public enum LockerType {
    INVALID(0),
    FOUR_OPTIONS(1),
    FINGERPRINT(2),
    PIN_CODE(3),
    PATTERN(4),
    ZIPPER(5),
    SWIPE(6);

    /**
     * Another name of the default locker.
     */
    public static final LockerType FOUR_KEY = FOUR_OPTIONS;

    private final int lockerTypeInt;

    LockerType(int lockerTypeInt) {
        this.lockerTypeInt = lockerTypeInt;
    }

    public int getLockerTypeInt() {
        return lockerTypeInt;
    }

    public static LockerType getLockerType(int lockerTypeInt) {
        for (LockerType lockerType : values()) {
            if (lockerType.lockerTypeInt == lockerTypeInt) {
                return lockerType;
            }
        }
        return INVALID;
    }
}
