package com.evrotia.goscreenlock.theme.ultralocktheme.util;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the activation screen; subclasses react when an input method has been picked.
 */
public abstract class InputMethodActivity extends AppCompatActivity {

    protected abstract void onInputMethodPicked();
}
