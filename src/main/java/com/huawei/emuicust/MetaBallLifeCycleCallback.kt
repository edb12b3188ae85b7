package com.huawei.emuicust

import android.util.Log
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService

/**
 * Follows the activity's life cycle for the meta ball: the ball is hidden while the activity is
 * paused and shown again on resume when nothing else keeps it hidden.
 */
class MetaBallLifeCycleCallback(private val layout: MetaBallLayout) : ActivityLifeCycleService.LifeCycleCallback {

    override fun onResume() {
        Log.d(MetaBallLayout.getTag(layout), "onResume")
        // Shows again only when isShowable allows it, so a resume does not undo a hide that
        // something else still needs.
        if (MetaBallLayout.isShowable(layout)) {
            layout.postShow(MetaBallLayout.getBus(layout))
        }
    }

    override fun onPause() {
        Log.d(MetaBallLayout.getTag(layout), "onPause")
        layout.refresh()
    }
}
