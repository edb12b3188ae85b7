/*
 * Gives OperatorControllerImpl a MeteringOperatorImpl, built with a null argument, as its assist.
 * It then asks the controller to show the assist first over a 100 by 100 rectangle at the origin.
 * There is no assertion, so the check is only that the call returns without throwing.
 */
package com.huawei.camera2.function.focus;

import android.app.Application;
import android.graphics.Rect;

import com.huawei.camera2.function.focus.operation.metering.MeteringOperatorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The focus operator controller with an assist that is not the exposure operator. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OperatorControllerImplTest {
    @Test
    public void showingTheAssistFirstSkipsAMeteringAssist() {
        OperatorControllerImpl controller = new OperatorControllerImpl();
        controller.setAssist(new MeteringOperatorImpl(null));

        controller.showAssistFirst(new Rect(0, 0, 100, 100));
    }
}
