/*
 * Composes a sticker's parts into an offscreen bitmap and draws it onto the view through the
 * sticker's matrix, then adds dashed outlines around editable text and, when focused, a frame with
 * corner icons. Text flows two ways: onOperation pushes new text into matching components and into
 * the sticker's content model, while a valid touch release inside editable text hands the current
 * text and any candidates to the manager's interact listener. initDrawingTools must run before
 * components are added or drawn, since it creates the component list and the dashed paint. release
 * hands teardown to a background thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;
import com.huawei.himie.vision.sticker.stickerbean.TextComponent;
import com.huawei.himie.vision.sticker.view.BaseStickerView;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.secure.android.common.util.LogsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WmTextStickerView extends BaseStickerView {
    public static final String TAG2 = "WM_" + WmTextStickerView.class.getSimpleName();
    /**
     * Shared by drawing, touch handling and text updates; created empty by initDrawingTools, and a
     * copy-on-write list, so each for-each loop walks a snapshot.
     */
    public CopyOnWriteArrayList<StickerComponent> components;

    /**
     * Reallocated at the background size on every drawContent call; isSelectable reads its null or
     * recycled state.
     */
    public Bitmap canvasBitmap;

    public String titleText;

    /**
     * Dashed stroke paint for editable text outlines, built in initDrawingTools.
     */
    public Paint borderPaint2;

    public String hintText;

    public WmTextStickerView(Context context) {
        super(context);
    }

    @Override
    public final void onOperation(int operation, String text) {
        // operation is matched against each component's index; only editable text components with
        // that index take the text.
        for (StickerComponent component : components) {
            if (component.index != operation || !(component instanceof EditableTextComponent)) {
                continue;
            }
            ((EditableTextComponent) component).textView.setText(text);
            // For each match, every TextComponent in the sticker's contents with the same index is
            // updated too, so the view and the content model keep the same text. If no component
            // matches, the model is left unchanged.
            List<BaseComponent> baseComponents = getSticker().getContents();
            for (BaseComponent baseComponent : baseComponents) {
                if (baseComponent.getIndex() == operation && baseComponent instanceof TextComponent) {
                    ((TextComponent) baseComponent).setText(text);
                }
            }
        }
    }

    @Override
    public final void drawContent(Canvas canvas, Paint paint) {
        // A new ARGB_8888 bitmap is made on each call; components are painted into it in
        // sticker-local coordinates, and the whole bitmap is then mapped once by matrix.
        canvasBitmap = Bitmap.createBitmap(getBgWidth(), getBgHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas();
        canvas1.setBitmap(canvasBitmap);

        // Sorts in place by the components' natural ordering, which sets the paint order, since
        // later components draw over earlier ones.
        Collections.sort(components);
        for (StickerComponent component : components) {
            // save and restore keep one component's translate from shifting the ones after it.
            canvas1.save();
            if (component instanceof BitmapComponent) {
                BitmapComponent componentCaptionSticker = (BitmapComponent) component;
                Matrix mat = new Matrix();
                int bmWidth = componentCaptionSticker.bitmap.getWidth();
                int bmHeight = componentCaptionSticker.bitmap.getHeight();
                // Order matters here: scale first, then translate, then rotate about the centre of
                // the scaled bitmap at its offset. With scale 2 and a 100x50 bitmap, the pivot
                // is offset + (100, 50), the centre of the scaled image.
                mat.postScale(componentCaptionSticker.scale, componentCaptionSticker.scale);
                mat.postTranslate(componentCaptionSticker.offsetX, componentCaptionSticker.offsetY);
                mat.postRotate(componentCaptionSticker.rotation,
                    componentCaptionSticker.offsetX + bmWidth * componentCaptionSticker.scale / 2f,
                    componentCaptionSticker.offsetY + bmHeight * componentCaptionSticker.scale / 2f);
                canvas1.drawBitmap(componentCaptionSticker.bitmap, mat, borderPaint);
            } else if (component instanceof EditableTextComponent) {
                EditableTextComponent component1 = (EditableTextComponent) component;
                // Turns on anti-aliasing and bitmap filtering before the text view draws itself
                // into the offscreen canvas.
                canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG));
                // Moves the origin to the text view's layout position, so its own draw lands at
                // its place within the sticker.
                canvas1.translate(component1.textView.getLeft(), component1.textView.getTop());
                component1.textView.draw(canvas1);
            }
            canvas1.restore();
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG));
        // Sticker movement, scale and rotation all come from matrix, applied to the composed
        // bitmap as one image.
        canvas.drawBitmap(canvasBitmap, matrix, borderPaint);

        for (StickerComponent component : components) {
            if (!(component instanceof EditableTextComponent)) {
                continue;
            }
            EditableTextComponent component2 = (EditableTextComponent) component;
            // The four corners of the text bounds run clockwise from top-left and are mapped into
            // view coordinates, so the outline follows the sticker's rotation.
            float[] src = {component2.bounds.left, component2.bounds.top,
                            component2.bounds.right, component2.bounds.top,
                            component2.bounds.right, component2.bounds.bottom,
                            component2.bounds.left, component2.bounds.bottom};
            float[] points = new float[src.length];
            matrix.mapPoints(points, src);
            // Outline shows only while the sticker is focused, no touch is active and the
            // component is editable.
            if (focused && !touchActive && component2.editable) {
                Path path = new Path();
                path.moveTo(points[0], points[1]);
                path.lineTo(points[2], points[3]);
                canvas.drawPath(path, borderPaint2);
                path.moveTo(points[2], points[3]);
                path.lineTo(points[4], points[5]);
                canvas.drawPath(path, borderPaint2);
                path.moveTo(points[4], points[5]);
                path.lineTo(points[6], points[7]);
                canvas.drawPath(path, borderPaint2);
                path.moveTo(points[6], points[7]);
                path.lineTo(points[0], points[1]);
                canvas.drawPath(path, borderPaint2);
            }
        }
        // The focused frame uses dstPoints as four corners, (0,1), (2,3), (4,5) and (6,7), taken
        // in order around the sticker.
        if (focused) {
            Paint borderPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
            borderPaint3.setColor(Color.parseColor("#FFFFFF"));
            borderPaint3.setStrokeWidth(4);
            borderPaint3.setShadowLayer(4, 0, 0, Color.parseColor("#55000000"));
            // Gap left around a corner icon: half the delete icon width less 4, so a 48px icon
            // gives 20.
            float width = (float) deleteIcon.getWidth() / 2;

            width -= 4;
            // side1 is the length of the edge from corner 0 to corner 3, and side2 the edge from
            // corner 0 to corner 1.
            float height = dstPoints[7] - dstPoints[1];
            float width2 = dstPoints[6] - dstPoints[0];
            double side1 = Math.sqrt(width2 * width2 + height * height);
            height = dstPoints[3] - dstPoints[1];
            width2 = dstPoints[2] - dstPoints[0];
            double side2 = Math.sqrt(width2 * width2 + height * height);
            // A zero-length edge would divide by zero below, so nothing of the frame is drawn and
            // the case is only logged.
            if (side1 == 0.0 || side2 == 0.0) {
                LogsUtil.f(TAG2, "width is 0 or height is 0");
            } else {
                // (x, y) is the corner-0-to-3 direction scaled to the gap length, and (x2, y2) the
                // corner-0-to-1 direction. Axis-aligned, with a 100px left edge and a gap of 20,
                // this gives y = 20 and x = 0, which offsets a point 20px along the top edge.
                double y = width * ((dstPoints[7] - dstPoints[1]) / side1);
                double x = width * ((dstPoints[6] - dstPoints[0]) / side1);
                double y2 = width * ((dstPoints[3] - dstPoints[1]) / side2);
                double x2 = width * ((dstPoints[2] - dstPoints[0]) / side2);
                // The bottom edge, from corner 2 to corner 3, is drawn in full in both layouts.
                canvas.drawLine(dstPoints[4], dstPoints[5],
                    dstPoints[6], dstPoints[7], borderPaint3);
                // Fully transparent fill with a shadow layer, so the circles behind icons show
                // only a soft shadow.
                Paint borderPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint4.setColor(Color.parseColor("#00000000"));
                borderPaint4.setShadowLayer(4, 0, 0, Color.parseColor("#55000000"));
                // Right-to-left puts the delete icon at corner 1 and a rotate icon at corner 0;
                // otherwise delete sits at corner 0 and rotate at corner 1. The edges meeting the
                // delete icon are shortened by the gap.
                if (WmCommonUtils.isRtlLayout(context)) {
                    canvas.drawLine(dstPoints[0], dstPoints[1],
                        dstPoints[2] - (float) y, dstPoints[3] + (float) x, borderPaint3);
                    // Starts the right edge 20px below corner 1, at (right, top + 20).
                    canvas.drawLine(dstPoints[2] - (float) y2, dstPoints[3] + (float) x2,
                        dstPoints[4], dstPoints[5], borderPaint3);
                    canvas.drawLine(dstPoints[6], dstPoints[7], dstPoints[0],
                        dstPoints[1], borderPaint3);
                    canvas.drawCircle(dstPoints[0], dstPoints[1], rotateIcon.getHeight() / 2f, borderPaint4);
                    canvas.drawCircle(dstPoints[2], dstPoints[3], deleteIcon.getHeight() / 2f, borderPaint4);
                    canvas.drawBitmap(rotateIcon, dstPoints[0] - rotateIcon.getWidth() / 2f,
                        dstPoints[1] - rotateIcon.getHeight() / 2f, paint);
                    canvas.drawBitmap(deleteIcon, dstPoints[2] - deleteIcon.getWidth() / 2f,
                        dstPoints[3] - deleteIcon.getHeight() / 2f, paint);
                } else {
                    // Axis-aligned example: the top edge starts at (left + 20, top), clear of the
                    // delete icon at corner 0.
                    canvas.drawLine(dstPoints[0] + (float) y, dstPoints[1] - (float) x,
                        dstPoints[2], dstPoints[3], borderPaint3);
                    canvas.drawLine(dstPoints[2], dstPoints[3],
                        dstPoints[4], dstPoints[5], borderPaint3);
                    canvas.drawLine(dstPoints[6], dstPoints[7],
                        dstPoints[0] - (float) y2, dstPoints[1] + (float) x2, borderPaint3);
                    canvas.drawCircle(dstPoints[0], dstPoints[1], deleteIcon.getHeight() / 2f, borderPaint4);
                    canvas.drawCircle(dstPoints[2], dstPoints[3], rotateIcon.getHeight() / 2f, borderPaint4);
                    canvas.drawBitmap(deleteIcon, dstPoints[0] - deleteIcon.getWidth() / 2f,
                        dstPoints[1] - deleteIcon.getHeight() / 2f, paint);
                    canvas.drawBitmap(rotateIcon, dstPoints[2] - rotateIcon.getWidth() / 2f,
                        dstPoints[3] - rotateIcon.getHeight() / 2f, paint);
                }
                // Corners 2 and 3 always carry rotate icons, each centred on its corner by
                // subtracting half the icon size.
                canvas.drawCircle(dstPoints[4], dstPoints[5], rotateIcon.getHeight() / 2f,
                    borderPaint4);
                canvas.drawCircle(dstPoints[6], dstPoints[7], rotateIcon.getHeight() / 2f,
                    borderPaint4);
                canvas.drawBitmap(rotateIcon, dstPoints[4] - rotateIcon.getWidth() / 2f,
                    dstPoints[5] - rotateIcon.getHeight() / 2f, paint);
                canvas.drawBitmap(rotateIcon, dstPoints[6] - rotateIcon.getWidth() / 2f,
                    dstPoints[7] - rotateIcon.getHeight() / 2f, paint);
            }
        }
    }

    @Override
    public final void handleTouch(MotionEvent event, int rawX, boolean valid) {
        // The base class handles the gesture first; edit handling here acts only on ACTION_UP.
        super.handleTouch(event, rawX, valid);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // An invalid release resets the touch points and opens no editor.
            if (!valid) {
                resetPoints();
                return;
            }
            for (StickerComponent component : components) {
                if (!(component instanceof EditableTextComponent)) {
                    continue;
                }
                EditableTextComponent editableTextComponent = (EditableTextComponent) component;
                RectF wl = new RectF();
                // The mapped rect is the axis-aligned box around the transformed bounds, so a hit
                // near a rotated corner may land outside the text itself.
                matrix.mapRect(wl, editableTextComponent.bounds);
                // Skipped when the press was long, the release falls outside, no callback is set
                // or the component is not editable.
                if (longPressed || !wl.contains(event.getX(), event.getY())
                    || stickerCallback == null || !editableTextComponent.editable) {
                    continue;
                }
                StickerInfo textEditInfo = new StickerInfo(getStickerIndex(),
                    editableTextComponent.index, editableTextComponent.type,
                    editableTextComponent.textView.getText().toString());
                // Assumes the callback is a WmLayoutView and its listener a
                // StickerLayoutListenerImpl; any other type throws ClassCastException here.
                WmLayoutView wmLayoutView = (WmLayoutView) stickerCallback;
                final WmLayoutView.StickerLayoutListener layoutListener = wmLayoutView.listener;
                if (null == layoutListener) {
                    continue;
                }
                StickerLayoutListenerImpl layoutHandler = (StickerLayoutListenerImpl) layoutListener;
                LogsUtil.d("WM_WmManager", "textEditInfo type is : " + textEditInfo.type);
                WmManager wmManager = layoutHandler.wmManager;
                // For type 4, the manager's stickerText, when set, replaces the text view's
                // current text.
                if (textEditInfo.type == 4 && wmManager.stickerText != null) {
                    textEditInfo.text = wmManager.stickerText;
                }
                // Kept on the manager as the sticker now being edited.
                wmManager.stickerInfo = textEditInfo;
                ArrayList<String> texts = new ArrayList<>();
                // The current text is always first in the list; candidates follow only when
                // non-empty.
                texts.add(textEditInfo.text);
                // type 4 also offers the manager's candidate texts
                if (textEditInfo.type == 4) {
                    if (!TextUtils.isEmpty(wmManager.firstCandidate)) {
                        texts.add(wmManager.firstCandidate);
                    }
                    if (!TextUtils.isEmpty(wmManager.secondCandidate)) {
                        texts.add(wmManager.secondCandidate);
                    }
                }
                // Hands the editor the type and text choices, then cancels the layout's delayed
                // update.
                wmManager.interactListener.onTextEdit(wmManager.stickerInfo.type, texts);
                wmLayoutView.cancelDelayedUpdate();
            }
            // Points are reset after every valid release, whether or not an editor opened.
            resetPoints();
        }
    }

    @Override
    public final boolean isSelectable() {
        // Returns true when the composed bitmap is missing or recycled, which is the case before
        // the first draw, or when any bitmap component's image is. Returns false for an empty list
        // or when all images are intact.
        if (canvasBitmap == null || canvasBitmap.isRecycled()) {
            return true;
        }
        if (components == null || components.size() <= 0) {
            return false;
        }
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i) instanceof BitmapComponent) {
                Bitmap componentBitmap = ((BitmapComponent) components.get(i)).bitmap;
                if (componentBitmap == null || componentBitmap.isRecycled()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void release() {
        LogsUtil.d(TAG2, "destroy start wait");
        // Teardown runs in DestroyTask on a new thread, so this returns at once.
        Thread thread = new Thread(new TaskHelper.DestroyTask(this, 20));
        thread.start();
    }

    @Override
    public final void initDrawingTools() {
        super.initDrawingTools();
        borderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint2.setStyle(Paint.Style.STROKE);
        borderPaint2.setColor(Color.parseColor("#ff7700"));
        borderPaint2.setStrokeWidth(2);
        // Dash pattern is 8dp on and 4dp off, with a phase of 1.
        DashPathEffect dash = new DashPathEffect(new float[]{dpToPx(8), dpToPx(4)}, 1);
        borderPaint2.setPathEffect(dash);
        // Replaces any existing list, so calling this again drops all components added before.
        components = new CopyOnWriteArrayList<>();
    }

    public void addComponent(EditableTextComponent component) {
        // Requires initDrawingTools to have created the list; otherwise this throws
        // NullPointerException.
        components.add(component);
    }

    public String getHintText() {
        return hintText;
    }

    public CopyOnWriteArrayList<StickerComponent> getComponents() {
        return components;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setTextEditListener(StickerCallback listener) {
        // Stored as stickerCallback, which handleTouch later casts to WmLayoutView.
        stickerCallback = listener;
    }
}
