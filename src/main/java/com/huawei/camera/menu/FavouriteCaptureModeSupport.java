/*
 * FavouriteCaptureModeSupport is a Support that also carries an ordering position, taken either
 * from the XML "position" attribute or from a constructor argument. compareTo sorts instances in
 * ascending order of position.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;

public class FavouriteCaptureModeSupport extends Support implements Comparable<FavouriteCaptureModeSupport> {

    private int mPosition;

    public FavouriteCaptureModeSupport(String title, String value, int icon, int defaultType,
            int entry, int supportedCamera, int position) {
        super(title, value, icon, defaultType, entry, supportedCamera, 1);
        mPosition = position;
    }

    public FavouriteCaptureModeSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        // The position is 0 when the attribute is absent, so unpositioned entries sort together at
        // that value.
        mPosition = ta.getInt(R.styleable.MenuCommon_position, 0);
        ta.recycle();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int compareTo(FavouriteCaptureModeSupport another) {
        // Subtracting positions gives the sign for ascending order; for example positions 2 and 5
        // give -3, so 2 sorts first.
        return mPosition - another.mPosition;
    }
}
