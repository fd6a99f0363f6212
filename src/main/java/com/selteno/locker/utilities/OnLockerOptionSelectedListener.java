package com.selteno.locker.utilities;

/**
 * Options: 0 unlock, 1 camera, 2 home, 3 phone, 4 messages.
 */
public interface OnLockerOptionSelectedListener {
    void onLockerOptionSelected(int option);
}
