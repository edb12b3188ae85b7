/*
 * Tab bar placement for popup buttons. Option views are added unchanged, the first layout and
 * second option holder are fixed views of the hosting Activity, and the treasure recycle hook does
 * nothing. hideOptions posts two animations to the main thread: the first layout fades in while
 * the option holder fades out. After the fade-out, the holder is removed from layout and portrait
 * conflicts are disabled through the ui service.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import app.mode22.UiFunctionUtil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;

import mivovia.material.RunnableDispatcher;

import java.util.List;

public class TabBarPopupButton
implements PopupButtonLocation {
    private static final long FLASH_HOLDER_APPEAR = 100L;
    private static final long FLASH_HOLDER_DISAPPEAR = 50L;

    private static void setGroupVisible(ViewGroup viewGroup) {
        viewGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public View addLayoutView(PopupButtonUnfoldInfo popupButtonUnfoldInfo, Context context, int index, View view) {
        // No wrapping is done: the option view is returned as it was passed in.
        return view;
    }

    @Override
    public ViewGroup getFirstLayout(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return (ViewGroup)((Activity)context).findViewById(2131362800);
        }
        return null;
    }

    @Override
    public LinearLayout getSecondOptionHolder(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return (LinearLayout)((Activity)context).findViewById(2131362798);
        }
        return null;
    }

    @Override
    public void hideOptions(ViewGroup viewGroup, LinearLayout secondOptionHolder, UiServiceImpl uiService) {
        HandlerThreadUtil.runOnMainThread(() -> {
            // The first layout waits 50 ms and reaches full opacity at 150 ms, while the holder
            // fades out from 0 to 50 ms, so the two fades do not overlap. The start action runs
            // when the fade-in begins.
            viewGroup.animate().alpha(1.0f).setDuration(100L).setStartDelay(50L).withStartAction(new RunnableDispatcher((Object)viewGroup, 17)).start();
            secondOptionHolder.animate().alpha(0.0f).setDuration(50L).setStartDelay(0L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The holder is hidden only once its fade has finished.
                    secondOptionHolder.setVisibility(View.GONE);
                    UiFunctionUtil.disableConflictInPortrait(uiService);
                }
            }).start();
        });
    }

    /**
     * Public entry point that makes the given group visible. The group must not be null.
     */
    public static void makeVisible(ViewGroup viewGroup) {
        TabBarPopupButton.setGroupVisible(viewGroup);
    }

    @Override
    public void setTreasureRecycle(ViewGroup viewGroup, Context context, UiServiceImpl uiService, List<String> list) {
    }
}
