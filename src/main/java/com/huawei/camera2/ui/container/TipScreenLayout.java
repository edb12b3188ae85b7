/*
 * Relays rotation of the inflated tip layout to the Moveable refresher: once inflation finishes,
 * it listens for completed rotations and calls refresh(). It reports no shown rect and a fixed
 * priority, ignores the rects of other areas and never asks them to move.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.ui.element.OrientationLinearLayout;

import java.util.List;

/**
 * This container holds the TipLayout and asks for a refresh of the layout
 * after the rotation of the tip layout has changed.
 */
public class TipScreenLayout extends RelativeLayout implements Moveable {
    private Moveable.Refresher mRefresher;

    public TipScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null if the inflated XML lacks R.id.tip_layout, and the next line
        // would then throw NullPointerException.
        TipLayout tipLayout = findViewById(R.id.tip_layout);
        tipLayout.setRotationChangedListener(new OrientationLinearLayout.RotationChangedListener() {
            @Override
            public void onBeforeRotationChanged(int orientation) {
            }

            @Override
            public void onAfterRotationChanged(int orientation) {
                // Rotations that finish before setRefresher has been called are dropped without a
                // refresh.
                if (mRefresher != null) {
                    mRefresher.refresh();
                }
            }
        });
    }

    @Override
    public Rect getShownRect() {
        return null;
    }

    @Override
    public int getMovePriority() {
        return 6;
    }

    /**
     * Ignores the given rects, so other areas never change this layout's position.
     */
    @Override
    public void moveBasedOn(List<Rect> areaRects) {
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.mRefresher = refresher;
    }

    @Override
    public boolean shouldMoveOthers() {
        return false;
    }
}
