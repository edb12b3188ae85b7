/*
 * Hosts the camera mode menu as a full-screen page. Both constructors install a placeholder
 * full-screen content provider. onFinishInflate then finds the menu view, the bottom image, the
 * mode grid and the rotating layout. It registers a listener that, before each rotation, switches
 * the grid's bottom padding, the bottom image background and the grid's portrait or landscape
 * layout. Scrolling the page back to (0,0) re-enables the grid's scrollbar, toggles the grid's
 * visibility and runs the menu's accessibility action. hideImmediately leaves the menu's second
 * page before the parent hide runs.
 */
package com.huawei.camera2.ui.page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.ui.element.ModeMenuGridView;
import com.huawei.camera2.ui.element.ModeMenuView;
import com.huawei.camera2.ui.element.OrientationRelativeLayout;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.Collections;

/**
 * This class is the mode menu page of app.
 */

@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class ModeMenuPage extends FullScreenPage implements Page {

    /**
     * A log tag.
     */
    private static final String TAG = ModeMenuPage.class.getSimpleName();

    /**
     * A mode view.
     */
    private ModeMenuView modeMenuView;

    /**
     * A mode grid view.
     */
    private RecyclerView modeMenuGridView;

    /**
     * Bottom image whose background is swapped between the portrait and landscape drawables on
     * every rotation.
     */
    private ImageView modeBottomImg;

    /**
     * View to set rotation.
     */
    protected OrientationRelativeLayout mModeRotateLayout;

    /**
     * Constructor.
     *
     * @param context a Context to access global information about an application environment.
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public ModeMenuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModeMenuPage(Context context) {
        super(context);
        init();
    }

    /**
     * Wraps an empty View in a SimpleFullScreenView that claims only the NONE main UI area, tags
     * it "ModeView" and stores it as the inherited content provider. Both constructors call this,
     * so the provider is set however the page is built.
     */
    private void init() {
        SimpleFullScreenView sfsView = new SimpleFullScreenView(
                new View(getContext()), Collections.singletonList(FullScreenView.MainUiAears.NONE));
        sfsView.setTag("ModeView");
        contentViewProvider = sfsView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        modeMenuView = (ModeMenuView) findViewById(R.id.mode_menu_view);
        modeBottomImg = (ImageView) findViewById(R.id.camera_mode_bottom_image);
        modeMenuGridView = (RecyclerView) findViewById(R.id.mode_menu_grid_view);
        mModeRotateLayout = (OrientationRelativeLayout) findViewById(R.id.mode_menu_view_OrientationRelativeLayout);
        mModeRotateLayout.setIsFullscreenRotate(true);
        mModeRotateLayout
                .setRotationChangedListener(new OrientationRelativeLayout.RotationChangedListener() {
                    @Override
                    public void onBeforeRotationChanged(int targetRotate) {
                        // The grid may be absent from the inflated layout; in that case the
                        // rotation leaves the padding, the background and the layout unchanged.
                        if (modeMenuGridView != null) {
                            // Rotations that are multiples of 180 (0, 180, 360) take this branch;
                            // 90 and 270 take the else branch.
                            if ((targetRotate % 180) == 0) {
                                modeMenuGridView.setPadding(0, 0, 0, 150);
                                modeBottomImg.setBackground(getContext().getDrawable(R.drawable.bg_camera_mode_bottom_image));
                                // Landscape products swap the layout choice: at rotation 0 they
                                // use initForLand, and at rotation 90 they use initForPortait.
                                if (CustomConfigurationUtil.isLandScapeProduct()) {
                                    ((ModeMenuGridView) modeMenuGridView).initForLand();
                                } else {
                                    ((ModeMenuGridView) modeMenuGridView).initForPortait();
                                }
                            } else {
                                modeMenuGridView.setPadding(0, 0, 0, 0);
                                modeBottomImg.setBackground(getContext().getDrawable(R.drawable.bg_camera_mode_bottom_landscape_image));
                                // Example: targetRotate 90 on a product that is not landscape
                                // gives zero padding, the landscape bottom image and initForLand.
                                if (CustomConfigurationUtil.isLandScapeProduct()) {
                                    ((ModeMenuGridView) modeMenuGridView).initForPortait();
                                } else {
                                    ((ModeMenuGridView) modeMenuGridView).initForLand();
                                }
                            }
                            ((ModeMenuGridView) modeMenuGridView).updateShownModes();
                        }
                    }

                    @Override
                    public void onAfterRotationChanged(int currentRotate) {
                    }
                });
    }

    @Override
    public void hideImmediately() {
        // Steps the menu out of its second page before the parent's hide runs.
        modeMenuView.exitSecondPage();
        super.hideImmediately();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the exact origin (0,0) counts as open. At any other offset the grid's vertical
        // scrollbar is turned off, so the scrollbar is enabled only while the page sits at its
        // origin.
        if (l == 0 && t == 0) {
            onModeMenuOpen();
        } else {
            modeMenuGridView.setVerticalScrollBarEnabled(false);
        }

        if (isScrollNotChanged(l, t, oldl, oldt)) {
            return;
        }
    }

    /**
     * Hide and show the grid view again, then trigger the accessibility action of the mode menu.
     */
    private void onModeMenuOpen() {
        modeMenuGridView.setVerticalScrollBarEnabled(true);
        modeMenuGridView.setVisibility(INVISIBLE);
        modeMenuGridView.setVisibility(VISIBLE);

        // Only the accessibility step is skipped when the menu view was not found during
        // inflation.
        if (modeMenuView != null) {
            modeMenuView.doAccessibilityAction();
        }
    }

    /**
     * Compares absolute offsets with a full page width or height, so the sign of the scroll is
     * ignored. Example: on a 1080x2340 page, oldl = -1080 with t = 2340 matches the first case,
     * and oldt = t = 2340 matches the third.
     */
    private boolean isScrollNotChanged(int l, int t, int oldl, int oldt) {
        return (Math.abs(oldl) == getWidth() && Math.abs(t) == getHeight())  /*portraits*/
                || (Math.abs(oldt) == getHeight() && Math.abs(l) == getWidth()) /*landscapes*/
                /* x2 or y2 each scroll unchanged*/
                || (Math.abs(oldt) == getHeight() && Math.abs(t) == getHeight())
                || (Math.abs(oldl) == getWidth() && Math.abs(l) == getWidth());
    }
}
