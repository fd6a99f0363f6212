package com.selteno.locker.ui;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be implemented (issue 4).
public class PinCodeSetupActivity extends AppCompatActivity {
}
