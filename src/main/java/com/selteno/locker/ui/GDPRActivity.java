/*
 * Goes straight to MainActivity when consent is already stored. Otherwise it shows the consent
 * layout, and accepting stores consent, initialises the application's libraries and opens
 * MainActivity.
 */
package com.selteno.locker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selteno.locker.GDPRApplication;
import com.selteno.locker.R;

/**
 * Launcher screen: asks for consent once, then opens the main screen.
 */
public class GDPRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GDPRApplication.hasConsent(this)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_gdpr);
        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GDPRApplication.storeConsent(GDPRActivity.this);
                ((GDPRApplication) getApplication()).initLibs(2);
                openMain();
            }
        });
    }

    void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the task, so pressing back on the main screen does
        // not return here.
        finish();
    }
}
