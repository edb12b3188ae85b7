/*
 * Inflates the GIF preview screen and gives access to its child views: preview image, caption text
 * field, shadow text, and the save and exit buttons. inflateView must run first, because every
 * lookup searches the inflated layout. The caption field gets a weighted length limit through a
 * TextWatcher, and its touch handling switches between the system keyboard and a
 * CuteMojiGifEditor. On landscape products the editor is always used. On AR Lens expand devices it
 * is used only while the UI type is TAH_FULL.
 */
package com.huawei.camera2.ui.element.recordingview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RotateLinearLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.pluginmarket.ui.view.CuteMojiGifEditor;

import huawei.android.widget.ImageView;

import java.util.Optional;

public class GifView extends RelativeLayout {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = GifView.class.getSimpleName();
    /**
     * Length weights for the caption: characters from 32 to 122 count 1, all others count 2, and
     * the weighted total may not pass 14.
     */
    private static final int TWO_CHAR_LENGTH = 2;
    private static final int MIN_CHAR_ASCLL = 32;
    private static final int MAX_CHAR_ASCLL = 122;
    private static final int MAX_NUM_LENGTH = 14;
    private static final float SHADOW_LAYER_RADIUS = 1.5f;
    private static final int SHADOW_LAYER_COLOR = Color.BLACK;
    /**
     * Milliseconds between an exit tap and the exit action.
     */
    private static final int EXIT_DELAY_TIME = 100;
    Context cameraContext;
    RelativeLayout relativeLayout;
    private CuteMojiGifEditor cuteMojiGifEditor = null;
    private TextWatcher watcher;

    public GifView(Context c) {
        super(c);
        this.cameraContext = c;
        setWillNotDraw(false);
    }

    public GifView(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.cameraContext = c;
        setWillNotDraw(false);
    }

    public GifView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        this.cameraContext = c;
        setWillNotDraw(false);
    }

    /**
     * Runs on each UI type change. In TAH_FULL it hides the keyboard and opens a CuteMojiGifEditor
     * on touch-up. In any other type it closes that editor and installs a listener that returns
     * false, so the field handles touches normally again.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = (uiType, transit) -> {
        // getEditText also reapplies text size, shadow and visibility on each call.
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }

        OnTouchListener listener;
        if (uiType == UiType.TAH_FULL) {
            hideInput();
            listener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        cuteMojiGifEditor = new CuteMojiGifEditor(cameraContext, editText);
                        return true;
                    }
                    return false;
                }
            };
        } else {
            resetCuteMojiGifEditor();
            listener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            };
        }
        editText.setOnTouchListener(listener);
    };

    /**
     * Hides the current editor and clears the reference so a later touch-up creates a new one.
     */
    public void resetCuteMojiGifEditor() {
        if (cuteMojiGifEditor != null) {
            cuteMojiGifEditor.hide();
            cuteMojiGifEditor = null;
        }
    }

    private void addWatcher(final EditText editText) {
        // Guarded by the single watcher field, so only the first field passed ever gets a watcher,
        // even if later calls pass another field.
        if (watcher != null || editText == null) {
            return;
        }
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable tempStr = editText.getText();
                if (tempStr == null) {
                    return;
                }
                // Trimmed text is measured. Trimmed spaces are written back only when truncation
                // happens.
                String text = tempStr.toString().trim();
                int index = 0;
                for (int i = 0, len = text.length(); i < len; i++) {
                    char ch = text.charAt(i);
                    // Example: 14 ASCII letters reach exactly 14 and are kept, and a 15th makes
                    // 15, so it is cut off. Seven Chinese characters also reach 14, and an eighth
                    // is cut.
                    if (MIN_CHAR_ASCLL <= ch && ch <= MAX_CHAR_ASCLL) {
                        index++;
                    } else {
                        index += TWO_CHAR_LENGTH;
                    }
                    if (index > MAX_NUM_LENGTH) {
                        //截断
                        // A surrogate pair is kept or dropped as a whole.
                        boolean isPairCut = Character.isLowSurrogate(ch) && i > 0 && Character.isHighSurrogate(text.charAt(i - 1));
                        text = text.substring(0, isPairCut ? i - 1 : i);
                        // setText fires this watcher again. The shortened text stays within 14, so
                        // the loop then ends without another cut.
                        editText.setText(text);
                        editText.setSelection(text.length());
                        break;
                    }
                }
                // Reports every edit as user activity to the hosting CameraActivity.
                if (cameraContext != null && cameraContext instanceof CameraActivity) {
                    ((CameraActivity) cameraContext).onUserInteraction();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(watcher);
    }

    public void hideInput() {
        Object inputMethodService = cameraContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard is hidden only if this view is attached
        // to the focused window.
        if (inputMethodService instanceof InputMethodManager) {
            ((InputMethodManager) inputMethodService).hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void inflateView() {
        Object inflater = cameraContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater instanceof LayoutInflater) {
            // 横出机型及支持AR Lens扩展的机型使用横屏布局
            boolean needLandLayout = ProductTypeUtil.isLandScapeProduct() || ArUtil.isPhoneSupportArLensInExpand();
            View view = ((LayoutInflater) inflater).inflate(needLandLayout  ? R.layout.gif_view_land_product
                    : R.layout.gif_view, this, true);

            if (view instanceof RelativeLayout) {
                relativeLayout = (RelativeLayout) view;
            }
            // 横出的机型需要将旋转控件的旋转功能打开
            if (ProductTypeUtil.isLandScapeProduct()) {
                RotateLinearLayout imageViewRotateLayout = getImageViewRotateLayout();
                if (imageViewRotateLayout != null) {
                    // Landscape products let the preview image rotate.
                    imageViewRotateLayout.setRotatable(true);
                }

                EditText editText = getEditText();
                if (editText == null) {
                    // Returning here also skips the AR Lens callback registration below.
                    return;
                }

                editText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            cuteMojiGifEditor = new CuteMojiGifEditor(cameraContext, editText);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // Registers uiTypeChangedCallback so the field's touch handling follows the UI type.
            if (ArUtil.isPhoneSupportArLensInExpand()) {
                UiServiceInterface uiService = ActivityUtil.getUiService(cameraContext);
                if (uiService != null) {
                    uiService.addUiTypeCallback(uiTypeChangedCallback);
                }
            }
        }
        Log.debug(TAG, "inflate gifView menu, view " + (relativeLayout == null ? "null" : "not null"));
    }

    public TextView getShadowView() {
        // Like the other lookups, this needs inflateView to have set relativeLayout.
        return (TextView) relativeLayout.findViewById(R.id.shadow_View);
    }

    public Optional<ImageView> getGifVideoView() {
        View view = relativeLayout.findViewById(R.id.gif_video_view);
        if (view instanceof ImageView) {
            return Optional.of((ImageView) view);
        }
        Log.error(TAG, "R.id.gif_video_view is not ImageView!");
        return Optional.empty();
    }

    public RotateLinearLayout getImageViewRotateLayout() {
        return (RotateLinearLayout) relativeLayout.findViewById(R.id.imageview_rotate_layout);
    }

    public EditText getEditText() {
        // Returns null when the layout has no such field, and the styling below is skipped.
        EditText editText = (EditText) relativeLayout.findViewById(R.id.gif_edit_text);
        if (editText == null) {
            return editText;
        }
        // 传入的参数是像素
        int textSize = SuitableAgingUtil.isARGifExtraLargeFontSize() ? R.dimen.gif_edit_text_max_size_dp_26
                : R.dimen.gif_edit_text_max_size_sp_22;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimensionPixelSize(textSize));
        // Zero offsets give a shadow centred behind the text.
        editText.setShadowLayer(SHADOW_LAYER_RADIUS, DEFAULT_VALUE, DEFAULT_VALUE, SHADOW_LAYER_COLOR);
        // 在安全相机的状态下隐藏文字输入框
        boolean isSecureCamera = false;
        if (cameraContext instanceof CameraActivity) {
            isSecureCamera = ((CameraActivity) cameraContext).isSecureCamera();
        }
        Log.debug(TAG, "isSecureCamera = " + isSecureCamera);
        // In secure camera mode the caption field is hidden, so no text can be entered there.
        if (isSecureCamera) {
            editText.setVisibility(GONE);
        } else {
            editText.setVisibility(VISIBLE);
        }
        return editText;
    }

    public RotateLinearLayout getExitButton() {
        return (RotateLinearLayout) relativeLayout.findViewById(R.id.gif_view_exit_layout);
    }

    public Button getButton() {
        Button saveButton = (Button) relativeLayout.findViewById(R.id.gif_save);
        if (saveButton != null && cameraContext != null) {
            SuitableAgingUtil.FrontSizeType sizeType = SuitableAgingUtil.getCurrentFrontType(cameraContext);
            // 根据字体大小档位选择保存按钮字号
            int textSize = (sizeType == SuitableAgingUtil.FrontSizeType.EXTRA_LARGE_SIZE_TWO
                    || sizeType == SuitableAgingUtil.FrontSizeType.EXTRA_LARGE_SIZE_THREE)
                    ? R.dimen.gif_save_button_text_size_dp : R.dimen.gif_save_button_text_size_sp;
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimensionPixelSize(textSize));
            // Top and bottom padding grow for extra-large font settings; left and right are set to
            // 0.
            final int padding = SuitableAgingUtil.isExtraLargeFrontSize() ? R.dimen.button_nlarge_padding_top_bottom
                    : R.dimen.button_normal_padding_top_bottom;
            int paddingSize = AppUtil.getDimensionPixelSize(padding);
            saveButton.setPadding(0, paddingSize, 0, paddingSize);
        }
        return saveButton;
    }

    public void setSaveButtonListener(final Runnable r) {
        Button saveButton = (Button) relativeLayout.findViewById(R.id.gif_save);
        if (saveButton != null) {
            // The listener receives this view and the action.
            saveButton.setOnClickListener(new SaveClickListener(this, r));
        } else {
            Log.warn(TAG, "saveButton is null");
        }
    }

    public void setExitButtonListener(final Runnable r) {
        ImageButton viewPageExitButton = null;
        if (relativeLayout != null) {
            viewPageExitButton = (ImageButton) relativeLayout.findViewById(R.id.gif_view_exit_button);
        }
        if (viewPageExitButton == null) {
            Log.debug(TAG, "viewPageExitButton is null");
            return;
        }
        viewPageExitButton.setOnClickListener(arg0 -> {
            Log.debug(TAG, "gif view onExit");
            // The action runs on this view's handler 100ms after the tap, not right away.
            postDelayed(r, EXIT_DELAY_TIME);
        });
        if (cameraContext != null) {
            // Long-pressing the exit button shows an enlarged version of its icon.
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(cameraContext, viewPageExitButton,
                    viewPageExitButton.getDrawable(), null, null));
        }
        EditText editText = getEditText();
        // 监听文字输入数量
        addWatcher(editText);
        editText.setOnClickListener(view -> {
        });
    }
}
