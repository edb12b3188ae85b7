/*
 * Runs one test that feeds a single-capture parameter through FaceCountPreCaptureHandler and
 * records what the parameter holds at the moment the handler calls done on the promise, so it
 * checks when the value is there as well as what it is.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Promise;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The face count a single capture carries: it is in the parameter by the time the flow is told to go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceCountPreCaptureHandlerTest {
    @Test
    public void aSingleCaptureHoldsTheFaceCountWhenTheFlowGoesOn() {
        FaceDetectFunction function = new FaceDetectFunction(null, false);
        // The count is set straight on the field; the number 2 is expected back as the string "2".
        function.faceCount = 2;
        CaptureParameter parameter = new CaptureParameter();
        parameter.setModeType(ModeType.SINGLE_CAPTURE);
        List<String> seenAtDone = new ArrayList<>();
        new FaceCountPreCaptureHandler(function).handle(parameter, new Promise() {
            @Override
            public void done() {
                // Reading inside done, rather than after handle returns, is what shows the count
                // is written before the flow goes on.
                seenAtDone.add(parameter.getParameter("faceCount"));
            }

            @Override
            public void cancel() {
            }
        });
        // A list of exactly one "2" also shows done ran once; an empty list would mean the promise
        // was never completed.
        assertEquals(List.of("2"), seenAtDone);
    }
}
