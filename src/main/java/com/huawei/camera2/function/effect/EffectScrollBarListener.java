/*
 * Relays events from the effect scroll bar to its owning BaseEffectFunction. Showing and hiding
 * update the function's scrollBarShown flag and report an unfold or fold action to the platform's
 * UserActionService, but only when that service also implements ActionCallback. Value changes go
 * on to onEffectValueChanged with the context stored at construction.
 */
package com.huawei.camera2.function.effect;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.Log;

final class EffectScrollBarListener implements OnScrollBarChangedListener {
	final BaseEffectFunction effectFunction;
	final Context context;

	EffectScrollBarListener(BaseEffectFunction function, Context context) {
		effectFunction = function;
		this.context = context;
	}
	
	@Override
    public final void onScrollBarHidden(boolean invokeFromIdle) {
		Log.info("c", "onScrollBarHidden");
				
		BaseEffectFunction function = this.effectFunction;
		// Notify that the effect scroll bar folds
		if (function.env.getPlatformService().getService(UserActionService.class) != null && function.scrollBarShown) {
            Object userActionService = function.env.getPlatformService().getService(UserActionService.class);
            if (userActionService instanceof UserActionService.ActionCallback) {
                ((UserActionService.ActionCallback) userActionService).onAction(
                        UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR, "effect_extension");
            }
        }
		function.scrollBarShown = false;
	}

	@Override
    public final void onScrollBarShown(boolean invokeFromIdle) {
		Log.info("c", "onScrollBarShown");

		BaseEffectFunction function = this.effectFunction;
		 // prepareScrollBarShown runs before the unfold report and before the flag is set.
		 function.prepareScrollBarShown();
		// Notify that the effect scroll bar unfolds
		 Object userActionService = function.env.getPlatformService().getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService).onAction(
                    UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR, "effect_extension");
        }
		function.scrollBarShown = true;
	    // Either bar may be absent; each one present scrolls to its selected option.
	    if(function.effectScrollBar != null) {
    		 function.effectScrollBar.scrollToSelected();
	    }
	    if(function.xmageScrollBar!=null)
	    {
          function.xmageScrollBar.scrollToSelected();
	    }
	}

	
	@Override
    public final void onScrollBarValueChanged(@NonNull String value, boolean fromUser) {
		effectFunction.onEffectValueChanged(context, value, fromUser);
	}
}
