/*
 * Shows a one-time bubble tip about collaboration when a mode attaches on a foldable shown on its
 * main display, until a preference records that the tip was handled. The feature itself is offered
 * only on outward-fold products.
 */
package com.huawei.camera2.function.collaboraterecommend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;

public class CollaborateRecommendExtension extends FunctionBase {
    private static final String TAG = "CollaborateRecommendExtension";
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CollaborateRecommendExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        String readString = PreferencesUtil.readString("persist_never_restore", "collaborate_first_recommend_key", (String) null);
        boolean isFoldMainDisplay = ProductTypeUtil.isFoldDispProduct() && AppUtil.isDisplayMain();
        // A missing key means the tip has never been completed; both conditions must hold for the
        // bubble to show.
        if (readString == null && isFoldMainDisplay) {
            // Posted to the main looper so the bubble call runs on the UI thread.
            this.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CollaborateRecommendExtension.this.uiService.showBubbleText("anchor_collaborate", context.getString(R.string.collaborate_recommend_tip), new Runnable() {
                        @Override
                        public void run() {
                            // Writing "done" makes later attaches skip the tip; the event is
                            // reported at the same time.
                            PreferencesUtil.writeString("persist_never_restore", "collaborate_first_recommend_key", "done");
                            ReporterWrap.atCollaborateRecommend();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The other callback stores "on" under a separate face-recommend key
                            // and leaves the first-recommend key unset.
                            PreferencesUtil.writeString("persist_never_restore", "collaborate_face_recommend_key", "on");
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return ProductTypeUtil.isOutFoldProduct();
    }
}
