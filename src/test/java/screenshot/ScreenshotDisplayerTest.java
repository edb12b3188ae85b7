/*
 * Uses an activity that is built but not set up, and a UI service stub that logs show and hide
 * calls into a shared list. One test shows a screenshot and runs the main looper, expecting the
 * hide after. The other shows two screenshots back to back without running the looper, and expects
 * the first to be hidden before the second is shown.
 */
package screenshot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.uiservice.EmptyUiService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen view the screenshot displayer shows and hides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenshotDisplayerTest {
    /**
     * JUnit makes a new test instance per test, so the log starts empty in each.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds the activity without setup(), so it never goes through create or resume.
     */
    private ScreenshotDisplayer displayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        return new ScreenshotDisplayer(activity, new EmptyUiService() {
            @Override
            public void showFullScreenView(FullScreenView fullScreenView) {
                calls.add("show");
            }

            @Override
            public void hideFullScreenView() {
                calls.add("hide");
            }
        });
    }

    /**
     * A small 4 by 3 bitmap; only its presence matters here.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aScreenshotIsShownAndHiddenWhenItsFadeEnds() {
        ScreenshotDisplayer displayer = displayer();
        displayer.displayResult(bitmap());
        assertEquals("[show]", calls.toString());
        // The hide is expected only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, hide]", calls.toString());
    }

    @Test
    public void aSecondScreenshotDuringTheFirstsAnimationStaysShown() {
        ScreenshotDisplayer displayer = displayer();
        displayer.displayResult(bitmap());
        displayer.displayResult(bitmap());
        // No looper run in between, so the hide comes from the second call itself.
        assertEquals("[show, hide, show]", calls.toString());
    }
}
