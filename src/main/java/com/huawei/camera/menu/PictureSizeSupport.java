/*
 * PictureSizeSupport is a Support for one picture size. Its display title is built by using the
 * XML title as a format string and filling it with a megapixel label, width, height and
 * aspect-ratio numbers derived from the size value. Code-built instances keep the title they are
 * given.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;

public class PictureSizeSupport extends Support {

    /**
     * Shadows the parent's title so that getTitle returns the formatted text.
     */
    private final String title;

    public PictureSizeSupport(String title, String value, int icon, int defaultType,
            int entry, int supportedCamera, int defaultSupport) {
        super(title, value, icon, defaultType, entry, supportedCamera, defaultSupport);
        // A code-built instance stores the given title as is, with no formatting.
        this.title = title;
    }

    public PictureSizeSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        String pictureSizeFormat = ta.getString(R.styleable.MenuCommon_title);
        String pictureSize = ta.getString(R.styleable.MenuCommon_value);
        // An unparsable value leaves width, height and pixel count at 0.
        Size size = Util.convertSizeStringToSize(pictureSize);
        float sizes = 0;
        float width = 0, height = 0;
        if (size != null) {
            height = size.mHeight;
            width = size.mWidth;
            sizes = height*width;
        }
        // The pixel count is converted to millions; for example 3264x2448 = 7,990,272 pixels, so
        // 7.990272 is passed in.
        String pictureSizeResolutions = Util.getShowingPictureSize(sizes/1000000);
        int w = (int) width;
        int h = (int) height;
        int rw = 0;
        int rh = 0;
        // The ratio checks run in order, and a size matching none of them keeps 0:0.
        if (Util.isPictureSizeRatio4_3(pictureSize)) {
            rw = 4;
            rh = 3;
        } else if (Util.isPictureSizeRatio16_9(pictureSize)) {
            rw = 16;
            rh = 9;
        } else if (Util.isPictureSizeRatio1_1(pictureSize)) {
            rw = 1;
            rh = 1;
        }
        // The format string receives its arguments in this order: megapixel label, width, height,
        // ratio width, ratio height.
        pictureSizeFormat = String.format(pictureSizeFormat, pictureSizeResolutions, w, h, rw, rh);
        // Drop the ratio part of the title when the ratio is not a known one
        if (rw == 0 || rh == 0) {
            // The regex is greedy, so it removes everything from the first "(" to the last ")";
            // for example "8M (0:0)" becomes "8M".
            pictureSizeFormat = pictureSizeFormat.replaceAll("\\(.*\\)", "").trim();
        }
        title = pictureSizeFormat;
        ta.recycle();

    }

    @Override
    public String getTitle() {
        return title;
    }

}
