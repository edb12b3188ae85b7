/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.huawei.camera;

import android.app.Activity;

public class EmptyLicenseActivity extends Activity {
}
