/*
 * Builds the views the scene area looks up inside a FrameLayout: a ViewStub carrying the stub id,
 * plus an already-present scene layout, AI tip holder and composition tip container with one
 * child. It then creates the area with a platform service that supplies nothing. The same external
 * view is added twice, and it must still have a parent afterwards, so a repeated add must not
 * leave it detached.
 */
package com.huawei.camera2.uiservice.container;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.ui.container.IntelligenceCompositionTipsContainer;
import com.huawei.camera2.ui.container.IntelligenceSceneLayout;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The intelligence scene area places the views handed to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntelligenceSceneAreaTest {
    /**
     * Every method does nothing and getService returns null, so the area gets no service from the
     * platform.
     */
    private static final PlatformService NO_SERVICES = new PlatformService() {
        @Override
        public <T> void bindExecutor(Class<T> cls, Object executor) {
        }

        @Override
        public <T> void bindService(Class<T> cls, T service) {
        }

        @Override
        public <T> T getService(Class<T> cls) {
            return null;
        }

        @Override
        public void unbindExecutor(Class cls) {
        }

        @Override
        public void unbindService(Class cls) {
        }
    };

    @Test
    public void aViewAddedAgainStaysShown() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtil.initialize(context);
        FrameLayout parent = new FrameLayout(context);
        // The stub points at a stock Android list item layout; the parts that matter are added as
        // siblings below it.
        ViewStub stub = new ViewStub(context, android.R.layout.simple_list_item_1);
        // Carries the camera resource id for the stub so that a lookup by that id within parent
        // finds it.
        stub.setId(R.id.intelligence_scene_layout_stub);
        parent.addView(stub);
        // the scene layout's parts, as the inflated stub holds them
        parent.addView(withId(new IntelligenceSceneLayout(context), R.id.intelligence_scene));
        parent.addView(withId(new RelativeLayout(context), R.id.master_ai_tip_holder));
        IntelligenceCompositionTipsContainer tips = new IntelligenceCompositionTipsContainer(context, null);
        // The tip container gets one child before it is placed in parent.
        tips.addView(new View(context));
        parent.addView(withId(tips, R.id.intelligence_composition_tip_rotatable));
        IntelligenceSceneArea area = new IntelligenceSceneArea(parent, NO_SERVICES, null);
        View view = new View(context);
        area.addExternalView(view);
        // The second add of the same view is the case under test.
        area.addExternalView(view);
        // Only the presence of a parent is checked, not which parent holds the view.
        assertNotNull(view.getParent());
    }

    /**
     * Sets the id and returns the same view, so creating it, tagging it and adding it fit in one
     * expression.
     */
    private static View withId(View view, int id) {
        view.setId(id);
        return view;
    }
}
