/*
 * Shows a one-time help dialog for light painting with flash. It appears only when the camera
 * reports a flash and the persisted "light_painting_help_read" entry still reads "false". The
 * dialog has a checkbox and a confirm button. Confirming with the box checked writes "true", so
 * the dialog is not offered again. After the dialog is shown, the two images and their captions
 * are resized in a task posted to the main thread. User actions are reported to the platform's
 * UserActionService.
 */
package com.huawei.camera2.mode.lightpainting;

import com.huawei.camera.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.commonui.RoundImageView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public class LightPaintingFlashTipDialog {

    private static final String TAG = LightPaintingFlashTipDialog.class.getSimpleName();

    /**
     * The dialog from the last show. It is reused to tell whether a dialog is already on screen.
     */
    private AlertDialog mDialog;

    private Handler handler = new Handler(Looper.getMainLooper());
    private CheckBox mChecker;
    private RoundImageView ivLeft;
    private RoundImageView ivRight;
    private TextView tvLeft;
    private TextView tvRight;

    /**
     * The design width and height of the help images. Only their ratio is used, to keep the aspect
     * when the images are resized.
     */
    private static final int IMG_WIDTH = AppUtil.getDimensionPixelSize(2131362639);
    private static final int IMG_HEIGHT = AppUtil.getDimensionPixelSize(2131362638);

    public AlertDialog showLightHelp(final Context context, final PlatformService platformService,
            SilentCameraCharacteristics characteristics) {
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        AlertDialog dialog = null;
        // A missing flash value counts as no flash. In that case, or once the help has been read,
        // the method returns null and nothing is shown or reported.
        if (available == null || !available || !shouldShowTipDialog()) {
            return dialog;
        }
        // A new dialog is built only when none exists or the last one is not showing. In that case
        // the method returns it right after show(), before the action report below.
        if (mDialog == null || !mDialog.isShowing()) {
            AlertDialog.Builder dialogBuilder = createTipDialog(context, platformService);
            if (dialogBuilder != null) {
                mDialog = dialogBuilder.show();
                mChecker = (CheckBox) mDialog.findViewById(R.id.light_hint_flag);
                updateLayout();

                return mDialog;
            }

        }
        ((UserActionService.ActionCallback) platformService.getService(UserActionService.class)).onAction(
            UserActionService.UserAction.ACTION_LIGHTING_PAINTING_DIALOG, UserActionService.DialogAction.SHOW);
        return dialog;
    }

    private void updateLayout() {
        // Runs later on the main thread rather than inside show(), and takes its sizes from the
        // width of the left image's parent at that time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ivLeft = (RoundImageView) mDialog.findViewById(R.id.img_left);
                ivRight = (RoundImageView) mDialog.findViewById(R.id.img_right);
                tvLeft = (TextView) mDialog.findViewById(R.id.tv_left);
                tvRight = (TextView) mDialog.findViewById(R.id.tv_right);

                int dialogWidth = ((ViewGroup)ivLeft.getParent()).getWidth();
                Log.d(TAG, "dialogWidth =" + dialogWidth);
                int gap = AppUtil.getDimensionPixelSize(2131362942);
                int paddingLeft = AppUtil.getDimensionPixelSize(2131362757);

                // Two images side by side share the width left after the gap and the side paddings
                int tempW = (dialogWidth - gap - paddingLeft*2) / 2;
                float wh = (float)IMG_HEIGHT / (float)IMG_WIDTH;
                int tempH = (int) ((float)tempW * wh);

                RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams)ivLeft.getLayoutParams();
                leftLp.width = tempW;
                leftLp.height = tempH;
                ivLeft.setLayoutParams(leftLp);

                RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams)ivRight.getLayoutParams();
                rightLp.width = tempW;
                rightLp.height = tempH;
                ivRight.setLayoutParams(rightLp);

                // The captions only get the image width, so each caption lines up under its image.
                RelativeLayout.LayoutParams leftTvLp = (RelativeLayout.LayoutParams)tvLeft.getLayoutParams();
                leftTvLp.width = tempW;
                tvLeft.setLayoutParams(leftTvLp);

                RelativeLayout.LayoutParams rightTvLp = (RelativeLayout.LayoutParams)tvRight.getLayoutParams();
                rightTvLp.width = tempW;
                tvRight.setLayoutParams(rightTvLp);
            }
        });
    }

    private AlertDialog.Builder createTipDialog(Context context, final PlatformService platformService) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(2131427903))
                .setPositiveButton(2131427902, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The help is marked as read only when the box is checked at confirm time.
                        // The box is then cleared, and CONFIRM is reported either way.
                        if (mChecker != null && mChecker.isChecked()) {
                            setNevelShowTipDialog();
                        }
                        if (mChecker != null) {
                            mChecker.setChecked(false);
                        }
                        ((UserActionService.ActionCallback) platformService.getService(UserActionService.class)).onAction(
                            UserActionService.UserAction.ACTION_LIGHTING_PAINTING_DIALOG,
                            UserActionService.DialogAction.CONFIRM);

                    }
                })
                .setView(2130968653);
        return builder;
    }

    private boolean shouldShowTipDialog() {
        // Any stored value other than exactly "false", including "true", suppresses the dialog.
        // Nothing stored means "false", so the dialog is shown.
        String persist_toolbar_light_painting_help = PreferencesUtil.readString(
                "persist_forever", "light_painting_help_read",
                2, 48, "false");
        return "false".equals(persist_toolbar_light_painting_help);
    }

    private void setNevelShowTipDialog() {
        PreferencesUtil.writeString("persist_forever",
            "light_painting_help_read", 2, 48, "true");
    }
}
