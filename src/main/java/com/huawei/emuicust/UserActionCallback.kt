/*
 * Feeds menu and setting-page actions from the user action service into MetaBallLayout's flags,
 * then shows the ball or refreshes it depending on isShowable.
 */
package com.huawei.emuicust

import android.util.Log
import com.huawei.camera2.api.platform.service.UserActionService

class UserActionCallback(private val layout: MetaBallLayout) : UserActionService.ActionCallback {
    override fun onAction(action: UserActionService.UserAction, param: Any?) {
        when (action) {
            // The auto-flip tip and the more menu set the same more-menu flag, so either one being
            // shown hides the ball.
            UserActionService.UserAction.ACTION_AUTO_FLIP_TIP_SHOW, UserActionService.UserAction.ACTION_MORE_MENU_SHOW -> {
                Log.d(MetaBallLayout.getTag(layout), "onMoreShown $param")
                // A parameter of any other type, null included, is ignored and nothing changes.
                if (param !is Boolean) return
                MetaBallLayout.setMoreMenuShown(layout, param)
                if (MetaBallLayout.isShowable(layout)) {
                    layout.postShow(MetaBallLayout.getBus(layout))
                } else {
                    layout.refresh()
                }
            }
            UserActionService.UserAction.ACTION_SETTING_PAGE -> {
                Log.d(MetaBallLayout.getTag(layout), "on setting page $param")
                if (param !is String) return
                // Only the exact string "show" marks the page as shown; any other string clears
                // the flag.
                MetaBallLayout.setSettingPageShown(layout, "show" == param)
                if (MetaBallLayout.isShowable(layout)) {
                    layout.postShow(MetaBallLayout.getBus(layout))
                } else {
                    layout.refresh()
                }
            }
            else -> return
        }
    }
}
