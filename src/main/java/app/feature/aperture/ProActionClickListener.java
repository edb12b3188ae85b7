/*
 * Opens the pro exposure dialog on click by passing the five objects captured at construction to
 * the static ProExposureTip.showExposureDialog; the clicked view itself is ignored.
 */
package app.feature.aperture;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProExposureTip;
import com.huawei.camera2.function.pro.ProFunctionListener;

/**
 * Pro action click listener
 */
public final class ProActionClickListener implements View.OnClickListener
{
    /**
     * Consructor
     *
     * @param proFunction ProExposureTip
     * @param actionCallback ActionCallback
     * @param uiService UiServiceInterface
     * @param context Context
     * @param listener ProFunctionListener
     */
    public ProActionClickListener(ProExposureTip proFunction, UserActionService.ActionCallback actionCallback, UiServiceInterface uiService, Context context, ProFunctionListener listener)
    {
        this.proFunction = proFunction;
        this.actionCallback = actionCallback;
        this.uiService = uiService;
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public final void onClick(View view)
    {
        // The arguments keep constructor order, and because every field is final, each click opens
        // the dialog with exactly the same inputs.
        ProExposureTip.showExposureDialog(proFunction, actionCallback, uiService, context, mListener);
    }

    /**
     * These fields are public as well as final, so other code can read what the dialog will
     * receive but cannot swap it after construction.
     */
    public final ProExposureTip proFunction;
    public final UserActionService.ActionCallback actionCallback;
    public final UiServiceInterface uiService;
    public final Context context;
    public final ProFunctionListener mListener;
}
