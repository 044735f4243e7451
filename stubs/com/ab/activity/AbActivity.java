/* Replacement for andbase's base screen (working replacement): a plain Activity. */
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}
