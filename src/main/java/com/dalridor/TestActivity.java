/*
 * Declares an empty activity with no behaviour beyond Activity.
 */
package com.dalridor;

import android.app.Activity;

public class TestActivity extends Activity {

}
