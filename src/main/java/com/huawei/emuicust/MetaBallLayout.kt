/*
 * Hosts a single MateBallView, placing it from a centre saved in preferences and moving it when
 * the UI type changes. It is visible only while shouldShow holds: the function must be on and
 * every blocking flag clear. FullScreenCallback, UserActionCallback and onModeChanged change those
 * flags, and the caller then picks postShow or refresh. attach must run before anything reads the
 * lateinit bus, cameraController, fullScreenService or uiService.
 */
package com.huawei.emuicust

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface
import com.huawei.camera2.api.cameraservice.CameraController
import com.huawei.camera2.api.cameraservice.CameraService
import com.huawei.camera2.api.internal.UiActionRunnable
import com.huawei.camera2.api.platform.Bus
import com.huawei.camera2.api.platform.PlatformService
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService
import com.huawei.camera2.api.platform.service.FullScreenPageService
import com.huawei.camera2.api.platform.service.UserActionService
import com.huawei.camera2.api.uiservice.UiType
import com.huawei.camera2.uiservice.UiServiceImpl
import com.huawei.camera2.utils.AppUtil
import com.huawei.camera2.utils.PreferencesUtil
import app.mode3.ModePluginWrap
import app.shortcut.AltProductUtil
import app.cyrotix.MateBallView
import app.cyrotix.MetaBallModeListener
import app.cyrotix.MetaBallUiTypeListener
import unnamed.DispatchRunnable

open class MetaBallLayout(context: Context?, attributeSet: AttributeSet) : LinearLayout(context) {
    private var ballView: MateBallView = MateBallView(context)
    private lateinit var bus: Bus
    private lateinit var cameraController: CameraController
    private lateinit var fullScreenService: FullScreenPageService
    private var functionOn = false
    /**
     * Stays null until the first updateLayoutForUiType call, and while it is null that method
     * takes its first-placement branch.
     */
    private var lastUiType: UiType? = null
    private var underWaterBurstMode = false
    private var underWaterMode = false
    private lateinit var uiService: UiServiceImpl
    private lateinit var uiType: UiType
    /**
     * skipNextModeUpdate clears this and the next onModeChanged sets it again without showing or
     * refreshing, so one skip covers exactly one mode change.
     */
    private var updateOnModeChange = true
    private var fullScreenShown = false
    private val margin = AppUtil.dpToPixel(26).toFloat()
    private var moreMenuShown = false
    private var reviewPageShown = false
    private var settingPageShown = false

    /**
     * hide MetaBall on the ui thread.
     */
    fun refresh() {
        AppUtil.runOnUiThread(DispatchRunnable(this, 19))
    }

    /**
     * show MetaBall if allowed.
     */
    fun showIfAllowed() {
        // Only ever makes the layout visible and never hides it; unlike the static show it neither
        // calls ballView.show nor registers the UI type callback.
        if (shouldShow()) {
            setVisibility(View.VISIBLE)
        }
    }

    /**
     * attach metaBall to view.
     * @param usedBus bus.
     * @param pluginManagerInterface pluginManagerInterface.
     * @param platformService platformService.
     * @param usedCameraController cameraController.
     * @param usedUiService uiService.
     */
    fun attach(usedBus: Bus, pluginManagerInterface: PluginManagerInterface, platformService: PlatformService, usedCameraController: CameraController, usedUiService: UiServiceImpl) {
        // Call attach only once per layout: adding ballView a second time throws
        // IllegalStateException because the view already has a parent.
        addView(ballView)
        this.bus = usedBus
        this.cameraController = usedCameraController
        // The mode, life-cycle and user-action callbacks are registered here; fullScreenCallback
        // is only handed out through getFullScreenCallback, and uiTypeCallback is added in show.
        pluginManagerInterface.addCurrentModeChangedListener(modeChangeListener)
        platformService.getService(ActivityLifeCycleService::class.java).addCallback(lifeCycleCallback)
        platformService.getService(UserActionService::class.java).addActionCallback(userActionCallback)
        fullScreenService = platformService.getService(FullScreenPageService::class.java)
        this.uiService = usedUiService
    }

    /**
     * hit test.
     * @param x x coordinate.
     * @param y y coordinate.
     * @return in the view.
     */
    fun hitTest(x: Int, y: Int): Boolean {
        return ballView.isInsideRegion(x, y)
    }

    fun setFunctionOn(on: Boolean) {
        this.functionOn = on
    }

    /**
     * skip next mode update.
     */
    fun skipNextModeUpdate() {
        this.updateOnModeChange = false
    }

    /**
     * take the function value: the ball is shown when it turns on and allowed, hidden otherwise.
     * @param on whether the function is on.
     */
    fun setFunctionValueToView(on: Boolean) {
        setFunctionOn(on)
        if (shouldShow()) {
            postShow(bus)
        } else {
            refresh()
        }
    }

    /**
     * hide the ball while the immersion mode is shown.
     */
    fun enterImmersionMode() {
        setVisibility(View.GONE)
    }

    /**
     * show the ball again, if allowed, when the immersion mode ends.
     */
    fun exitImmersionMode() {
        showIfAllowed()
    }


    private val tag = "MetaballLayout"

    /**
     * divisor, topOffset, aspectRatio and smallMargin are used only to compute target coordinates
     * in updateLayoutForUiType.
     */
    private val divisor = 2

    private val topOffset = AppUtil.dpToPixel(109)

    private val aspectRatio = 4.0 / 3.0

    private val smallMargin = AppUtil.dpToPixel(20)

    private val modeChangeListener: MetaBallModeListener = MetaBallModeListener(this)

    private val fullScreenCallback: FullScreenCallback = FullScreenCallback(this)

    private val userActionCallback: UserActionCallback = UserActionCallback(this)

    private val lifeCycleCallback: MetaBallLifeCycleCallback = MetaBallLifeCycleCallback(this)

    private val uiTypeCallback: MetaBallUiTypeListener = MetaBallUiTypeListener(this, context)

    /**
     * Property initializers and init blocks run in declaration order, so ballView, tag and the
     * callbacks above already hold their values when this block runs.
     */
    init {
        // The centre is stored as two dp values joined by a comma, with "100,100" used when
        // nothing has been saved.
        val persistLocation: String =
            PreferencesUtil.readString("persist_forever", ballView.locationKey, "100,100")
        // Each part is parsed as a float and converted to pixels, so the default puts the centre
        // at 100 dp by 100 dp; a value with no comma or a non-numeric part makes construction
        // throw.
        ballView.centerX = AppUtil.dpToPixel(persistLocation.split(",")[0].toFloat()).toFloat()
        ballView.centerY = AppUtil.dpToPixel(persistLocation.split(",")[1].toFloat()).toFloat()
        debug(tag, "persist location = " + ballView.centerX.toString() + "," + ballView.centerY)
        // functionOn still holds its initial false here, so a new layout always starts GONE.
        setVisibility(if (functionOn) View.VISIBLE else View.GONE)
        debug(tag, "init")
    }

    companion object {
        /**
         * move the ball for a new ui type.
         * @param layout layout.
         * @param context context.
         * @param uiType new ui type.
         * @param isAnim whether the change is animated.
         */
        @JvmStatic
        fun updateLayoutForUiType(layout: MetaBallLayout, context: Context?, uiType: UiType, isAnim: Boolean) {
            // Only LAND_PAD and TAH_FULL switch the navigation bar adjustment on.
            layout.ballView.setNavBarAdjust(uiType == UiType.LAND_PAD || uiType == UiType.TAH_FULL)
            layout.uiType = uiType
            layout.ballView.setUiType(uiType)
            // right is passed to moveTo as the x coordinate and left as the y coordinate. With a
            // screen width of 1080 px, a half main view height of 720 px, a topOffset of 300 px
            // and a margin of 70 px, right is 350 and left is 1080 - (1080 - 960) / 2 - 70 = 950.
            val right =
                (AltProductUtil.getHalfMainViewHeight(context) - layout.topOffset) - layout.margin
            val left = AppUtil.getScreenWidth() - (AppUtil.getScreenWidth() - AltProductUtil.getHalfMainViewHeight(context).toFloat() * layout.aspectRatio.toFloat()) / layout.divisor - layout.margin
            // On the first call the ball keeps its saved centre, except in ALT_FOLD, where it
            // moves to the computed point.
            if (layout.lastUiType == null) {
                if (uiType != UiType.ALT_FOLD) {
                    layout.ballView.moveTo(layout.ballView.centerX, layout.ballView.centerY)
                } else {
                    layout.ballView.moveTo(right, left)
                }
            } else if (isAnim && uiType == UiType.ALT_FOLD && layout.lastUiType == UiType.TAH_FULL) {
                // On an animated change from TAH_FULL to ALT_FOLD, the centre is kept if its x is
                // left of the half main view height minus smallMargin and margin; otherwise x is
                // pulled back to right and y is kept.
                if (layout.ballView.centerX < AltProductUtil.getHalfMainViewHeight(
                        context
                    ) - layout.smallMargin - layout.margin
                ) {
                    layout.ballView.moveTo(layout.ballView.centerX, layout.ballView.centerY)
                } else {
                    layout.ballView.moveTo(right, layout.ballView.centerY)
                }
            } else if (!isAnim || uiType != UiType.ALT_FOLD || layout.lastUiType != UiType.PHONE) {
                layout.ballView.moveTo(layout.ballView.centerX, layout.ballView.centerY)
            } else {
                layout.ballView.moveTo(right, left)
            }
            layout.lastUiType = layout.uiType
        }

        private fun debug(tag: String, text: String) {
            Log.d(tag, text)
        }

        @JvmStatic
        fun dismiss(layout: MetaBallLayout) {
            debug(layout.tag, "dismiss")
            layout.setVisibility(View.GONE)
            layout.ballView.dismiss()
        }

        /**
         * mode changed call back
         * @param layout layout.
         * @param currentMode current mode.
         */
        @JvmStatic
        fun onModeChanged(layout: MetaBallLayout, currentMode: ModePluginWrap) {
            val plugin = currentMode.modePlugin
            if (plugin != null && currentMode.modePlugin.configuration != null
                && currentMode.modePlugin.configuration.modeConfiguration != null
            ) {
                // The mode listener that leads here is registered in attach, which also sets the
                // lateinit cameraController read here.
                if (layout.cameraController is CameraService) {
                    // This runs before underWaterMode is overwritten, so it still sees the
                    // previous mode: going from UnderWaterMode to BurstMode sets it true and
                    // underWaterMode false, and a later switch from BurstMode to BurstMode clears
                    // it again.
                    layout.underWaterBurstMode =
                        layout.underWaterMode && "com.huawei.camera2.mode.burst.BurstMode" == currentMode.mode?.javaClass?.name
                    layout.underWaterMode = "com.huawei.camera2.mode.underwater.UnderWaterMode" == currentMode.mode?.javaClass?.name
                    val currentModeFormat = "currentMode $currentMode"
                    debug(layout.tag, currentModeFormat)
                    // A pending skip is used up here, so this mode change neither shows nor
                    // refreshes the ball.
                    if (!layout.updateOnModeChange) {
                        layout.updateOnModeChange = true
                        warn(layout.tag, "isUpdateUiWhenModeChange is true")
                    } else if (layout.shouldShow()) {
                        layout.postShow(layout.bus)
                    } else {
                        layout.refresh()
                    }
                }
            }
        }

        private fun warn(tag: String, text: String) {
            Log.w(tag, text)
        }

        @JvmStatic
        fun show(layout: MetaBallLayout, bus: Bus) {
            debug(layout.tag, "show")
            layout.setVisibility(View.VISIBLE)
            layout.ballView.show(bus)
            layout.uiService.addUiTypeCallback(layout.uiTypeCallback)
        }

        @JvmStatic
        fun getBus(layout: MetaBallLayout): Bus {
            return layout.bus
        }

        @JvmStatic
        fun getFullScreenCallback(layout: MetaBallLayout): FullScreenCallback {
            return layout.fullScreenCallback
        }

        @JvmStatic
        fun getFullScreenPageService(layout: MetaBallLayout): FullScreenPageService {
            return layout.fullScreenService
        }

        @JvmStatic
        fun getTag(layout: MetaBallLayout) = layout.tag

        @JvmStatic
        fun isShowable(layout: MetaBallLayout): Boolean {
            return layout.shouldShow()
        }

        /**
         * These setters only store a flag; the caller then decides whether to call postShow or
         * refresh.
         */
        @JvmStatic
        fun setFullScreenShown(layout: MetaBallLayout, shown: Boolean) {
            layout.fullScreenShown = shown
        }

        @JvmStatic
        fun setMoreMenuShown(layout: MetaBallLayout, shown: Boolean) {
            layout.moreMenuShown = shown
        }

        @JvmStatic
        fun setReviewPageShown(layout: MetaBallLayout, shown: Boolean) {
            layout.reviewPageShown = shown
        }

        @JvmStatic
        fun setSettingPageShown(layout: MetaBallLayout, shown: Boolean) {
            layout.settingPageShown = shown
        }
    }

    /**
     * show MetaBall on the ui thread.
     */
    fun postShow(bus: Bus) {
        AppUtil.runOnUiThread(UiActionRunnable(7, this, bus))
    }

    /**
     * Every condition must hold: for example, with the function on and only the more menu shown
     * the result is false, so callers refresh instead of showing.
     */
    private fun shouldShow(): Boolean {
        debug(tag, "isMoreMenuShown = $moreMenuShown isUnderWaterMode = $underWaterMode isUnderWaterBurstMode = $underWaterBurstMode isFunctionOn = $functionOn")
        return (functionOn && !moreMenuShown && !fullScreenShown && !underWaterMode && !underWaterBurstMode && !reviewPageShown && !settingPageShown)
    }
}
