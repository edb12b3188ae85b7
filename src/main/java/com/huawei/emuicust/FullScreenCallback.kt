/*
 * Keeps the MetaBallLayout's full-screen and review-page flags in step with the full-screen page
 * service and then reapplies visibility. Hiding clears both flags and shows the ball again if it
 * is now allowed, while showing sets the flags and calls refresh.
 */
package com.huawei.emuicust

import android.util.Log
import com.huawei.camera2.api.platform.FullScreenView
import com.huawei.camera2.api.platform.service.FullScreenPageService
import com.huawei.camera2.ui.element.ReviewPage

class FullScreenCallback(private val layout: MetaBallLayout) :
    FullScreenPageService.FullScreenPageCallBack() {

    override fun onHide() {
        MetaBallLayout.setFullScreenShown(layout, false)
        MetaBallLayout.setReviewPageShown(layout, false)
        if (MetaBallLayout.isShowable(layout)) {
            layout.postShow(MetaBallLayout.getBus(layout))
        }
    }

    override fun onShow(view: FullScreenView?) {
        Log.d(MetaBallLayout.getTag(layout), "screen view = $view")
        if (view == null) {
            return
        }
        val needHideAreas = view.needHideAreas()
        // A page that keeps the shutter button area visible changes no flag, so the ball stays as
        // it was.
        if (needHideAreas != null && needHideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON)) {
            Log.d(MetaBallLayout.getTag(layout), "no need to hide move capture button")
        } else {
            MetaBallLayout.setFullScreenShown(layout, true)
            if (view.view is ReviewPage) {
                MetaBallLayout.setReviewPageShown(layout, true)
            }
            layout.refresh()
        }
    }
}
