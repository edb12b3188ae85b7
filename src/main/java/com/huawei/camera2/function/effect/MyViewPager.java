/*
 * Extends ViewPager so it can be frozen and so it forwards a gesture only when the gesture starts
 * inside a vertical band over the effect grid. The band starts at the top padding. Its height is
 * columns × item height + (columns − 1) × spacing, converted by AppUtil.toBaseDimension; for
 * example, 3 columns, 100 px items and 10 px spacing give 320 before conversion.
 */
package com.huawei.camera2.function.effect;

import com.huawei.camera.R;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Log;

public class MyViewPager extends ViewPager {
    private static final String TAG = "OSGI_NCAM_" + MyViewPager.class.getSimpleName();

    private boolean mCanHandleTouch = true;
    /**
     * Set by an ACTION_DOWN inside the grid band and cleared after the matching ACTION_UP is
     * dispatched; events are forwarded only while it is set.
     */
    private boolean inValidPress = false;
    private int gridHeight;
    private int gridTopPadding;
    private int columnsNum;

    public int getViewColumnsNumber() {
        return columnsNum;
    }

    public int getGridViewTopPadding() {
        return gridTopPadding;
    }

    public MyViewPager(Context context, AttributeSet settings) {
        super(context, settings);
        columnsNum = context.getResources().getInteger(R.integer.effect_view_column_rows);
        if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
            gridTopPadding = AppUtil.toBaseDimension(context.getResources().getDimensionPixelSize(R.dimen.simple_effect_grid_top_padding));
        } else {
            gridTopPadding = AppUtil.toBaseDimension(context.getResources().getDimensionPixelSize(R.dimen.effect_grid_top_padding));
        }
        gridHeight = AppUtil.toBaseDimension((columnsNum - 1)
                * (context.getResources().getDimensionPixelSize(R.dimen.effect_item_hor_space))
                + columnsNum
                * context.getResources().getDimensionPixelSize(R.dimen.effect_item_height));
    }

    public void setCanHandleTouch(boolean canHandle) {
        mCanHandleTouch = canHandle;
        Log.d(TAG, "setCanHandleTouch: " + canHandle);
    }

    /**
     * Ignored while frozen, so the page cannot move during the fade-in.
     */
    @Override
    public void scrollTo(int xPos, int yPos) {
        if (mCanHandleTouch) {
            super.scrollTo(xPos, yPos);
        }
    }

    /**
     * Returns false while frozen or when the gesture began outside the band. Exceptions from
     * ViewPager dispatch are logged and also yield false. Because getAction() is compared
     * unmasked, pointer events fall into the default branch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean response = false;
        if (!mCanHandleTouch) {
            Log.d(TAG, "MyViewPager: do not handle Touch");
        } else {
            boolean actionUp = false;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() >= gridTopPadding && event.getY() <= gridTopPadding + gridHeight) {
                    inValidPress = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                actionUp = true;
                break;
            default:
                break;
            }
            if (inValidPress) {
                try {
                    response = super.dispatchTouchEvent(event);
                } catch (Exception exception) {
                    Log.e(TAG, "MyViewPager: dispatchTouchEvent error");
                }
            }
            if (actionUp) {
                inValidPress = false;
            }
        }
        return response;
    }

}
