/*
 * Draws a translucent circle that the user can drag around the camera preview and tap to trigger a
 * capture. Touches go through onTouchEvent: a drag sends each move to moveTo, which clamps the
 * center inside the preview rectangle inset by the radius, saves the center in dp to preferences
 * and redraws. On release, a press of 1 to 299 ms whose center shifted at most 10 dp on each axis
 * posts shutter events on the bus given to show. Sticky bus events keep the fill color and the
 * navigation bar visibility current. setUiType must run before any touch or move, because uiType
 * is lateinit and both paths read it.
 */
package app.cyrotix

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Region
import android.view.MotionEvent
import android.view.View

import app.shortcut.AltProductUtil
import modemapping.ShutterEventHelper

import com.huawei.camera2.api.platform.Bus
import com.huawei.camera2.api.uiservice.UiType
import com.huawei.camera2.commonui.DevkitUiUtil
import com.huawei.camera2.event.GlobalChangeEvent
import com.huawei.camera2.ui.model.BaseUiModel
import com.huawei.camera2.utils.AppUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe

class MateBallView constructor(context: Context?) : View(context) {

    /**
     * Preference key under which saveLocation stores the center as "xDp,yDp" in the
     * "persist_forever" store.
     */
    val locationKey = "metaball_location"
    private val logTag = "MateBallView"
    /**
     * Drawn radius in pixels. It also insets the clamping region in moveTo and, scaled by
     * radiusScale, sizes the touch square.
     */
    private val radius = AppUtil.dpToPixel(26).toFloat()
    /**
     * Tap window in milliseconds, inclusive at both ends, so a release after 0 ms or after 300 ms
     * is not a tap.
     */
    private val minClickTime = 1
    private val maxClickTime = 299
    /**
     * Largest shift in dp, on either axis, that the center may make between down and up for a
     * release to still count as a tap.
     */
    private val maxClickDistance = 10
    /**
     * Fill alpha out of 255, about 80% opaque. It is set again after every color change because
     * assigning paint.color also replaces the alpha.
     */
    private val alpha = 204
    /**
     * Widens the hit test: with a radius of 78 px, isInsideRegion accepts a 234 px square centered
     * on the ball.
     */
    private val radiusScale = 1.5f
    private val edgeMargin = AppUtil.dpToPixel(20)
    var centerX = 300f
    var centerY = 300f
    /**
     * Placeholder only; moveTo replaces it with the inset preview bounds before it is used for
     * clamping.
     */
    private var region = Region(radius.toInt(), radius.toInt(), centerX.toInt(), centerY.toInt())
    private lateinit var uiType: UiType
    /**
     * When true, moveTo rebuilds the preview rect and, if the navigation bar is showing, takes the
     * bar height off its right edge.
     */
    private var navBarAdjust = false
    private var navBarVisible = false
    private var bus: Bus? = null

    /**
     * Snapshot taken at ACTION_DOWN and compared at ACTION_UP to tell a tap from a drag; the
     * center values are stored in dp.
     */
    private var downTime: Long = 0
    private var downCenterX = 0
    private var downCenterY = 0
    /**
     * Set once a move arrives, so the rest of a drag passes the hit test even after the finger
     * slides past the ball's square.
     */
    private var touching = false
    private val paint: Paint = Paint()

    init {
        region = Region(radius.toInt(), radius.toInt(), centerX.toInt(), centerY.toInt())
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 12f
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        paint.alpha = this.alpha
    }

    /**
     * Returns 0 when the platform reports no navigation bar or the dimension id is null; otherwise
     * returns the platform's bar height in pixels.
     */
    private fun getNavigationBarHeight(): Int {
        val hasMenuKey = this.context?.resources?.getIdentifier("config_showNavigationBar", "bool", "android")
        if (hasMenuKey != 0) {
            val navHeight = this.context?.resources?.getIdentifier("navigation_bar_height", "dimen", "android")
            if (navHeight != null) {
                return this.context.resources.getDimensionPixelSize(navHeight)
            }
        }
        return 0
    }

    /**
     * Only the dp form is persisted, so a restored position does not depend on screen density; the
     * pixel form is only logged.
     */
    private fun saveLocation() {
        val localPixel: String = AppUtil.pixelToDp(centerX.toInt()).toString() + "," + AppUtil.pixelToDp(centerY.toInt()).toString()
        val location = "$centerX,$centerY"
        val msg = "persist localPixel = $localPixel, location = $location"
        Log.debug(logTag, msg)
        PreferencesUtil.writeString("persist_forever", locationKey, localPixel)
    }

    fun dismiss() {
        Log.debug(logTag, "dismiss")
        bus?.unregister(this)
    }

    fun moveTo(x: Float, y: Float) {
        // Without a preview placeholder rect the ball stays where it is and nothing is saved.
        var previewRect: Rect = BaseUiModel.from(context).fixedPreviewPlaceHolderRect.get() ?: return
        if (navBarAdjust) {
            previewRect = if (navBarVisible) {
                Rect(previewRect.top, previewRect.left, previewRect.bottom, previewRect.right - getNavigationBarHeight())
            } else {
                Rect(previewRect.top, previewRect.left, previewRect.bottom, previewRect.right)
            }
        }
        // On ALT_FOLD the bounds come from the main view instead: right is its height and bottom
        // is its width, less the bar height when the bar is visible.
        if (uiType == UiType.ALT_FOLD) {
            val uiInfo = BaseUiModel.from(context).uiInfo.get()
            if (uiInfo != null) {
                previewRect = if (navBarVisible) {
                    Rect(0, 0, uiInfo.mainViewHeight, uiInfo.mainViewWidth - getNavigationBarHeight())
                } else {
                    Rect(0, 0, uiInfo.mainViewHeight, uiInfo.mainViewWidth)
                }
            }
        }
        // Inset by the radius so the whole circle stays visible; a preview of 0,0,1080,1920 with
        // radius 78 lets the center range over 78..1002 and 78..1842.
        region = Region(
                (previewRect.left + radius).toInt(),
                (previewRect.top + radius).toInt(),
                (previewRect.right - radius).toInt(),
                (previewRect.bottom - radius).toInt()
        )
        centerX = x
        centerY = y
        // Keep the ball inside the preview area
        if (x < region.bounds.left) {
            centerX = region.bounds.left.toFloat()
        }
        if (x > region.bounds.right) {
            centerX = region.bounds.right.toFloat()
        }
        if (y < region.bounds.top) {
            centerY = region.bounds.top.toFloat()
        }
        if (y > region.bounds.bottom) {
            centerY = region.bounds.bottom.toFloat()
        }

        // Runs on every move, so a single drag writes the preference once per move event.
        saveLocation()

        invalidate()
    }

    /**
     * Square hit test around the center rather than a circular one.
     */
    fun isInsideRegion(x: Int, y: Int): Boolean {
        val left: Float = centerX - radius * radiusScale
        val right: Float = centerX + radius * radiusScale
        val top: Float = centerY - radius * radiusScale
        val bottom: Float = centerY + radius * radiusScale
        Log.debug(logTag, "left = $left, right = $right, top = $top, bottom = $bottom")
        val touchRegion: Region = Region(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        return touchRegion.contains(x, y)
    }

    fun setUiType(type: UiType) {
        uiType = type
    }

    fun setNavBarAdjust(navBarAdjust: Boolean) {
        this.navBarAdjust = navBarAdjust
    }

    /**
     * Registering also delivers any pending sticky events, so the color and bar state apply right
     * away.
     */
    fun show(bus: Bus) {
        Log.debug(logTag, "show")
        this.bus = bus
        bus.register(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.drawCircle(centerX, centerY, radius, paint)
    }

    @Subscribe(sticky = true)
    fun onMainViewBackgroundChanged(event: GlobalChangeEvent.AntiColorBackgroundEvent) {
        paint.color = if (event.isAntiBackground) DevkitUiUtil.getAntiColor() else Color.WHITE
        paint.alpha = this.alpha
        // Posted to the view's handler so the redraw runs on the UI thread even when the bus calls
        // this subscriber from another thread.
        handler.post { invalidate() }
        Log.debug(logTag, "isAntiBackground = ${event.isAntiBackground}")
    }

    @Subscribe(sticky = true)
    fun onNavigationBarVisibilityChanged(event: GlobalChangeEvent.NavigationBarVisibilityChanged) {
        navBarVisible = event.visibility == View.VISIBLE
        Log.debug(logTag, "isNagBar show = $navBarVisible")
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            saveLocation()
            return super.onTouchEvent(event)
        }
        // On ALT_FOLD, touches whose x lies beyond half the main view height, less the edge margin
        // and radius, are left to View's default handling.
        val maxX = (AltProductUtil.getHalfMainViewHeight(context) - edgeMargin - radius)
        if (uiType == UiType.ALT_FOLD && event.x > maxX) {
            return super.onTouchEvent(event)
        }

        // Only single-pointer events are handled, and only while a drag is in progress or the
        // touch falls inside the hit square.
        if (event.pointerCount <= 1 && (touching || isInsideRegion(event.x.toInt(), event.y.toInt()))) {
            Log.debug(logTag, "touch in region")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Clears a stale drag flag, so a new gesture must start inside the hit square.
                    touching = false
                    downTime = System.currentTimeMillis()
                    downCenterX = AppUtil.pixelToDp(centerX.toInt())
                    downCenterY = AppUtil.pixelToDp(centerY.toInt())
                    Log.debug(logTag, "downCenterX = $downCenterX ,downCenterY = $downCenterY")
                }
                MotionEvent.ACTION_MOVE -> {
                    touching = true
                    moveTo(event.x, event.y)
                }
                MotionEvent.ACTION_UP -> {
                    touching = false
                    // Example: down at 1000 ms and up at 1250 ms gives 250, inside the 1..299 tap
                    // window.
                    val detaTime = System.currentTimeMillis() - downTime
                    Log.debug(logTag, "deta time = $detaTime")

                    val upCenterX = AppUtil.pixelToDp(centerX.toInt())
                    val upCenterY = AppUtil.pixelToDp(centerY.toInt())
                    Log.debug(logTag, "upCenterX = $upCenterX ,upCenterY = $upCenterY")

                    val distancesX = abs(upCenterX - downCenterX)
                    val distancesY = abs(upCenterY - downCenterY)
                    Log.debug(logTag, "distancesX = $distancesX ,distancesY = $distancesY")
                    // A short tap that barely moved the ball triggers a capture
                    if (detaTime in minClickTime..maxClickTime) {
                        // abs makes the lower bound always hold; shifts of 4 and 9 dp count as a
                        // tap, while 11 dp on either axis does not.
                        if (distancesY in 0..maxClickDistance && distancesX in 0..maxClickDistance) {
                            // Posts two shutter events, with first argument 0 and then 1, both
                            // tagged "slideCapture"; nothing is posted if show was never called.
                            bus?.let { ShutterEventHelper.postShutterEvent(0, "slideCapture", it) }
                            bus?.let { ShutterEventHelper.postShutterEvent(1, "slideCapture", it) }

                        }
                    }

                    saveLocation()
                }

                MotionEvent.ACTION_CANCEL -> {
                    touching = false
                    Log.debug(logTag, "ACTION_CANCEL")
                }
                else -> {
                    touching = false
                    return super.onTouchEvent(event)
                }
            }

            Log.debug(logTag, "touch in region = true")
            // Consuming ACTION_DOWN is what makes View deliver the following MOVE and UP events of
            // the same gesture here.
            return true
        }

        // Touches this view does not handle still save the current location before being passed
        // on.
        saveLocation()
        return super.onTouchEvent(event)
    }

    companion object {
        const val IDLE_STATE = 0
    }
}
