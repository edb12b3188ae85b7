/*
 * Shows the light painting help as a full-screen layout with an OK button and a checkbox. The
 * constructor inflates the layout, applies the typeface and wires the OK click. That click records
 * a read flag in preferences when the box is ticked, hides the full-screen view, clears the box
 * and reports a confirm action. isRead reads the same flag back, and setOrientation rotates the
 * inner layout except at one degree.
 */
package com.huawei.camera2.mode.lightpainting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

/**
 * LightPaintingHelpComponent.
 */

public class LightPaintingHelpComponent extends RelativeLayout {
    /**
     * Passed to PreferencesUtil on every write and read of the flag, so the flag is kept per entry
     * type.
     */
    private final int cameraEntryType;
    private final SharedPreferences preferences;
    /**
     * Holds the last degree passed to setOrientation, stored even when the rotation is skipped.
     */
    private int orientation;
    private CheckBox mChecker;
    private Button mOKBtn;
    private OrientationLinearLayout mRotate;

    /**
     * constructor.
     * @param mContext context
     * @param uiController UIController
     * @param preferences SharedPreferences
     * @param cameraEntryType camera entry type
     * @param userActionCallback user action callback
     */
    public LightPaintingHelpComponent(Context mContext, final UiController uiController,
                                      SharedPreferences preferences, int cameraEntryType,
                                      final UserActionService.ActionCallback userActionCallback) {
        super(mContext);

        this.preferences = preferences;
        this.cameraEntryType = cameraEntryType;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflater.inflate(R.layout.light_painting_help_layout, this);

        mChecker = (CheckBox) findViewById(R.id.light_painting_help_checkbox);
        mOKBtn = (Button) findViewById(R.id.light_painting_help_btn_ok);
        TextView tip = (TextView) findViewById(R.id.light_painting_help_tip);
        TextView des = (TextView) findViewById(R.id.light_painting_help_des);
        TextView noFlash = (TextView) findViewById(R.id.light_painting_help_no_flash);
        TextView falsh = (TextView) findViewById(R.id.light_painting_help_flash);
        TextView ask = (TextView) findViewById(R.id.light_painting_help_ask);
        Util.setLKTypeFace(mContext, tip, des, noFlash, falsh, ask);
        Typeface mTypeface = Util.getLKTypeFace(mContext);
        mRotate = (OrientationLinearLayout) findViewById(R.id.light_painting_help_layout);

        // The rotating container may be missing; every later use checks for null first.
        if (mRotate != null) {
            mRotate.setIfNeedTranslation(false);
        }
        // If getLKTypeFace returns null, the button keeps its default typeface.
        if (mTypeface != null) {
            mOKBtn.setTypeface(mTypeface);
        }
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only when the box is ticked; otherwise isRead keeps
                // returning false.
                if (mChecker != null && mChecker.isChecked()) {
                    hasRead();
                }
                uiController.hideFullScreenView();
                if (mChecker != null) {
                    // Clears the box after closing, so the view starts unticked if it is shown
                    // again.
                    mChecker.setChecked(false);
                }
                userActionCallback.onAction(UserActionService.UserAction.ACTION_LIGHTING_PAINTING_DIALOG,
                        UserActionService.DialogAction.CONFIRM);
            }
        });
    }

    private void hasRead() {
        // Writes "true" under persist_forever with the same key, the value 2 and the entry type
        // that isRead uses. The two calls must keep these arguments matched.
        PreferencesUtil.writeString(preferences, "persist_forever", "light_painting_help_read",
                2, cameraEntryType, "true");
    }

    /**
     * to check whether read.
     * @return true if read
     */
    public boolean isRead() {
        // Any stored value other than "true" counts as unread, including the default "false" when
        // nothing was written.
        return "true".equals(PreferencesUtil.readString(preferences, "persist_forever",
                "light_painting_help_read", 2, cameraEntryType, "false"));
    }

    /**
     * orientation.
     * @param degree degree
     * @param animation true if with animation
     */
    public void setOrientation(int degree, boolean animation) {
        orientation = degree;
        // One degree is skipped: 90 on landscape products and 180 otherwise. For example, on a
        // non-landscape product setOrientation(180, true) stores 180 but leaves the layout
        // unrotated.
        if (orientation != (CustomConfigurationUtil.isLandScapeProduct() ? 90 : 180) && mRotate != null) {
            mRotate.setOrientation(orientation, animation);
        }
    }
}
