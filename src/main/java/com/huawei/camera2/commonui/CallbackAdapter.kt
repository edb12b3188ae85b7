/*
 * Implements eight unrelated callback interfaces on one class and forwards each callback to the
 * single object it wraps, casting that object to whatever type the callback expects. Only some of
 * the callbacks suit a given wrapped object, so an adapter should be registered only for the
 * interfaces that match its mObject; calling any other callback throws ClassCastException. Only
 * setRotation reads mType.
 */
package com.huawei.camera2.commonui

import android.graphics.Bitmap
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration
import com.huawei.camera2.api.plugin.core.Promise
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension
import com.huawei.camera2.function.thumbnail.UpdateLastThumbnailTask
import com.huawei.camera2.impl.cameraservice.device.OpenCallback
import com.huawei.camera2.modebase.SlowShutterMode
import com.huawei.camera2.ui.element.FunctionalImageView
import com.huawei.camera2.ui.element.ReviewPage
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.RotateHelper
import app.camera.device.CameraDeviceManager
import okhttp3.Call
import okhttp3.EventListener
import unnamed.ValueRenderer
import unnamed.WeatherLocator

/**
 * shared adapter that forwards several callbacks to the object it holds.
 */
class CallbackAdapter(@JvmField val mObject: Any, @JvmField val mType: Int) : RotateHelper.OnSetRotationListener,
    EffectRotateOptionImageScrollBar.RefreshScrollBarListener, ReviewPage.OnPreviewEndCallback,
    UpdateLastThumbnailTask.OnThumbnailCallback, OpenCallback,
    ModeConfiguration.ShutterButtonExposure.ShutterButtonExposureCallback, EventListener.Factory,
    WeatherLocator.ValueCallback {

    /**
     * Returns the wrapped object itself for every call, so all calls share one EventListener
     * instance.
     */
    override fun create(call: Call): EventListener {
        return mObject as EventListener
    }

    override fun onExposureEnd(isUseProtectFlat: Boolean) {
        SlowShutterMode.invokeHandleExposureEnd(mObject as SlowShutterMode, isUseProtectFlat)
    }

    /**
     * @param failEvent fail event.
     */
    override fun onFailure(failEvent: Exception?) {
        // failEvent may be null and is passed on unchanged.
        CameraDeviceManager.onOpenFailed(mObject as CameraDeviceManager, failEvent)
    }

    override fun onPreviewEndCallback() {
        Log.info("c", "OnPreviewEndCallback success.")
        (mObject as Promise).done()
    }

    override fun onRefreshScrollBarListener() {
        (mObject as XmageRotateOptionImageScrollBar).refreshAdapter()
    }

    override fun onThumbnail(bitmap: Bitmap?) {
        ThumbnailViewExtension.refreshThumbnail(mObject as ThumbnailViewExtension, bitmap)
    }

    /**
     * When mType equals TYPE_AUTO_ROTATE the object must be an AutoRotateTextView, and every other
     * mType assumes a FunctionalImageView; in both cases the angle becomes a float, so
     * setRotation(90) gives a rotation of 90.0f.
     */
    override fun setRotation(i: Int) {
        when (mType) {
            TYPE_AUTO_ROTATE -> (mObject as AutoRotateTextView).rotation = i.toFloat()
            else -> (mObject as FunctionalImageView).rotation = i.toFloat()
        }
    }

    /**
     * type constants.
     */
    companion object {
        /**
         * type that rotates an AutoRotateTextView.
         */
        const val TYPE_AUTO_ROTATE = 0
    }

    override fun onValue(f: Float) {
        (mObject as ValueRenderer).value = f
        // The cast on the line above smart-casts the val mObject to ValueRenderer, so render is
        // called on the same object after its value is set.
        mObject.render()
    }
}
