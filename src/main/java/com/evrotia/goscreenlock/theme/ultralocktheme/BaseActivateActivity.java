/*
 * Base activation screen: onCreate inflates the layout, fetches the input method manager, lets the
 * subclass fill the background image, and wires the apply button to the subclass's applyTheme with
 * this app's package name. It also sets up the toolbar as the action bar.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.ultralocktheme.util.InputMethodActivity;

public abstract class BaseActivateActivity extends
        InputMethodActivity {

    /**
     * Assigned in onCreate before setImageBackground runs and before any click can reach
     * applyTheme, so subclasses can use it from either.
     */
    InputMethodManager imeManager;
    Toolbar toolbar;
    ImageView blurry;

    abstract public void setImageBackground();

    abstract public boolean applyTheme(String pkgName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968602);
        imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        blurry = (ImageView) findViewById(R.id.blurry);
        // Runs after blurry is looked up, so an override can set its image here.
        setImageBackground();
        Button applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; any feedback comes from the subclass's
                // applyTheme.
                applyTheme(getPackageName());

            }
        });
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items get the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(2131296359);
        setSupportActionBar(toolbar);
    }
}
