/*
 * Base class for the app's screens; it gives each subclass a helper that shows an indefinite
 * snackbar over the activity's content view.
 */
package com.garrilin.streannott.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    /**
     * A snackbar that stays until its action dismisses it.
     */
    public void showSnackbarMessageWithAction(int message, int action) {
        // The empty listener still makes the action button appear, and tapping that button
        // dismisses the snackbar.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, v -> {
                })
                .show();
    }
}
