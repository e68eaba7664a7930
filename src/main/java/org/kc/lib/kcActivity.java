package org.kc.lib;

import android.app.Activity;

/**
 * The base Activity of the app's own screens.
 */
public class kcActivity extends Activity {
}
