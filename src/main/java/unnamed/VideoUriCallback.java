package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of a vertical watermark text: the characters are drawn one under another, centred in
 * the view's width, at the size set by setVerticalTextSize.
 */
public final class VideoUriCallback extends AppCompatTextView {
    /**
     * Creates the view.
     *
     * @param context the context
     */
    public VideoUriCallback(Context context) {
        super(context);
    }

    /**
     * Sets the size of the characters.
     *
     * @param size the size in pixels
     */
    public void setVerticalTextSize(int size) {
        // The size is in pixels, so it is not scaled by display density.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        // Empty text draws nothing, and super.onDraw is never called, so the usual horizontal text
        // is never drawn.
        if (text == null || text.length() == 0) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float x = getWidth() / 2.0f;
        // Starting at minus ascent puts the first glyph at the top of the view; each further
        // character moves down by descent minus ascent.
        float y = -metrics.ascent;
        for (int i = 0; i < text.length(); i++) {
            canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
            y += lineHeight;
        }
    }
}
