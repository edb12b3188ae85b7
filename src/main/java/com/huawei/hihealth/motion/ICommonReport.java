/*
 * Callback contract that hands a report over as an Android Bundle.
 */
package com.huawei.hihealth.motion;

import android.os.Bundle;

public interface ICommonReport {
    void report(Bundle data);
}
