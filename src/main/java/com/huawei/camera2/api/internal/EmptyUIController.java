/*
 * Supplies a UiController that takes no action: one lazily created shared instance answers every
 * call. Each void method at most writes a debug log, each getter of a UI object returns null, and
 * isCaptureAvailable always reports true. No state is kept beyond the single instance, so calls
 * may come in any order, and callers must null-check every returned environment, view, bus,
 * position or list.
 */
package com.huawei.camera2.api.internal;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

/**
 * Empty ui controller, it does nothing.
 */
@SuppressFBWarnings("DC_DOUBLECHECK")
public class EmptyUIController implements UiController {
    private static final String TAG = EmptyUIController.class.getSimpleName();
    /**
     * Holds the single shared instance; it stays null until the first getInstance call and is
     * never reset afterwards.
     */
    private static EmptyUIController emptyUiController = null;

    /**
     * <br> Description: get instance of EmptyUIController
     * @return EmptyUIController Instance of UI Controller
     */
    public static synchronized EmptyUIController getInstance() {
        // The method is synchronized on the class, so concurrent first calls cannot create two
        // instances; every later call returns the same object.
        if (emptyUiController == null) {
            emptyUiController = new EmptyUIController();
        }
        return emptyUiController;
    }

    /**
     * Registration is only logged; the listener is never stored, so it receives no events from
     * this controller.
     */
    @Override
    public void addMainPageTouchListener(View.OnTouchListener listener) {
        Log.debug(TAG, "EmptyUIController addMainPageTouchListener");
    }

    /**
     * The add methods store nothing, so there is nothing to remove and no log is written.
     */
    @Override
    public void removeMainPageTouchListener(View.OnTouchListener listener) {
        // Nothing to do.
    }

    @Override
    public FunctionEnvironmentInterface getFunctionEnvironment() {
        Log.debug(TAG, "EmptyUIController getFunctionEnvironment");
        // Returns null rather than a placeholder environment, so callers must check the result
        // before use.
        return null;
    }

    @Override
    public RecorderTimerInterface getRecorderTimer() {
        Log.debug(TAG, "EmptyUIController getRecorderTimer");
        return null;
    }

    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener) {
        Log.debug(TAG, "EmptyUIController addPreviewTouchListener");
    }

    /**
     * The rank is ignored as well; ranked and unranked registrations behave identically here.
     */
    @Override
    public void addPreviewTouchListener(View.OnTouchListener listener, TouchEventRank rank) {
        Log.debug(TAG, "EmptyUIController addPreviewTouchListener with rank");
    }

    @Override
    public void removePreviewTouchListener(View.OnTouchListener listener) {
        Log.debug(TAG, "EmptyUIController removePreviewTouchListener");
    }

    @Override
    public ImageView getShutterButton() {
        Log.debug(TAG, "EmptyUIController getShutterButton");
        return null;
    }

    @Override
    public void showFullScreenView(FullScreenView fullscreen) {
        Log.debug(TAG, "EmptyUIController showFullScreenView");
    }

    @Override
    public void hideFullScreenView() {
        Log.debug(TAG, "EmptyUIController hideFullScreenView");
    }

    @Override
    public CameraEnvironment getCameraEnvironment() {
        Log.debug(TAG, "EmptyUIController CameraEnvironment");
        return null;
    }

    /**
     * The rectangle is discarded; getReachablePos and getOverlappedViewsIn return null regardless
     * of it.
     */
    @Override
    public void setUnReachableArea(Rect rect) {
        Log.debug(TAG, "EmptyUIController setUnReachableArea");
    }

    @Override
    public void clearUnReachableAreas() {
        Log.debug(TAG, "EmptyUIController clearUnReachableAreas");
    }

    @Override
    public Bus getBus() {
        Log.debug(TAG, "EmptyUIController getBus");
        return null;
    }

    @Override
    public View getTipBottomView() {
        Log.debug(TAG, "EmptyUIController getTipBottomView");
        return null;
    }

    @Override
    public MoveManagerInterface getMoveManager() {
        Log.debug(TAG, "EmptyUIController getMoveManager");
        return null;
    }

    @Override
    public boolean isCaptureAvailable() {
        // Reports capture as available without any check, the only query here that gives a usable
        // answer instead of null.
        return true;
    }

    @Override
    public Point getReachablePos(MotionEvent motionEvent) {
        Log.debug(TAG, "EmptyUIController getReachablePos");
        return null;
    }

    /**
     * The location name and rect are ignored and null, not an empty list, is returned, so callers
     * iterating the result must guard against null.
     */
    @Override
    public List<View> getOverlappedViewsIn(Location location_name, Rect rect) {
        Log.debug(TAG, "EmptyUIController getOverlappedViewsIn");
        return null;
    }

    @Override
    public void showPreviewAnimation() {
        Log.debug(TAG, "EmptyUIController showPreviewAnimation");
    }
}
