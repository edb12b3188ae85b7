/*
 * Builds a slide panel holder with zero-size layout params and a footer bar set by reflection. It
 * then reports the start of an animator set to an open listener built on that panel and set. The
 * panel's currentAnimator field must then hold that very set.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import static org.junit.Assert.assertSame;

import android.animation.AnimatorSet;
import android.app.Application;
import android.view.ViewGroup;

import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening the treasure box records its animator set as the running one, so a close or cancel can stop it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreasureBoxOpenListenerTest {
    @Test
    public void anOpenWhileNothingRunsIsRecordedAsTheRunningAnimator() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        TreasureBoxSlidePanelHolder panel = new TreasureBoxSlidePanelHolder(RuntimeEnvironment.getApplication(), null);
        // Layout params are given before the listener runs; the panel is never attached or laid
        // out.
        panel.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Writes the field named footerBar by name, so renaming that field breaks this line at run
        // time, not at compile time.
        ReflectionHelpers.setField(panel, "footerBar", new FooterBar(RuntimeEnvironment.getApplication()));
        AnimatorSet open = new AnimatorSet();

        // Only onAnimationStart is called; the animator set itself is never started.
        new TreasureBoxOpenListener(panel, open).onAnimationStart(open);

        // assertSame checks identity, so an equal but different set would fail.
        assertSame(open, panel.currentAnimator);
    }
}
