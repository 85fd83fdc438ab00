package com.garrilin.streannott.activity;

/**
 * Only started by this slice of the app: an empty screen.
 */
public class LanguageActivity extends BaseActivity {
}
