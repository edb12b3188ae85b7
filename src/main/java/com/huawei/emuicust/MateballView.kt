/*
 * A movable on-screen circle whose touches are split into down, move and up handling by
 * onTouchEvent. Moves clamp the centre into the preview placeholder rect, shrunk by the radius. A
 * short, nearly still tap posts a capture event on the bus. Position is stored in preferences as
 * dp on every touch. show and dismiss register and unregister the sticky subscribers that recolour
 * the circle and track navigation-bar visibility.
 */
package com.huawei.emuicust

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.huawei.camera2.api.platform.Bus
import com.huawei.camera2.commonui.DevkitUiUtil
import com.huawei.camera2.event.GlobalChangeEvent
import com.huawei.camera2.ui.model.BaseUiModel
import com.huawei.camera2.utils.AppUtil
import com.huawei.camera2.utils.Log
import com.huawei.camera2.utils.PreferencesUtil
import org.greenrobot.eventbus.Subscribe
import shared.common.util.helper.LogHelper
import kotlin.math.abs

/**
 * Draggable ball that triggers a slide capture when it is tapped quickly.
 */
open class MateballView : View {

    /**
     * Tap duration window in milliseconds, inclusive at both ends, compared against the time from
     * down to up.
     */
    private val MIN_PASS_TIME = 1

    private val MAX_PASS_TIME = 299

    private var minDistances = 0

    /**
     * Largest centre movement in dp, per axis, that still counts as a tap.
     */
    private val FORCE_PASS_DISTANCE = 10

    private val COEF = 1.5f

    private var isNagBarShow = false

    private var isLandOrTah = false

    private var centerX = 300f

    private var centerY = 300f

    private var limitation: Region

    private var region: Region

    private var downCenterX = 0

    private var downCenterY = 0

    private var downTime = 0L

    private var upTime = 0L

    /**
     * Ball radius in pixels; it sizes the drawn circle, the clamp margin and the hit square.
     */
    private val r1 = AppUtil.dpToPixel(26)

    open val metaballLocation = "metaball_location"

    private val tag = "MateBallView"

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        strokeWidth = 12f
        isAntiAlias = true
        color = Color.WHITE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet) : this(context) {
        Log.debug(tag, "init")
    }

    init {
        // Both regions start spanning from r1 to the initial 300-pixel centre and are rebuilt
        // later by handleMoveEvent and isInRegion.
        limitation = Region(r1.toInt(), r1.toInt(), getCenterX().toInt(), getCenterY().toInt())
        region = Region(r1.toInt(), r1.toInt(), getCenterX().toInt(), getCenterY().toInt())
    }

    private fun doCapture() {
        // Does nothing until show has supplied a bus.
        bus?.let { LogHelper.postEvent(0, "slideCapture", it) }
        bus?.let { LogHelper.postEvent(1, "slideCapture", it) }
    }

    private fun getNavBarHeight(): Int {
        // getIdentifier returns 0 when no such resource exists, so this tests whether the resource
        // is defined, not its boolean value.
        val hasNavBar = context?.resources?.getIdentifier("config_showNavigationBar", "bool", "android")
        return if (hasNavBar != 0) {
            val resourceId = context?.resources?.getIdentifier("navigation_bar_height", "dimen", "android")
            resourceId?.let {
                context.resources.getDimensionPixelSize(resourceId)
            } ?: 0
        } else {
            0
        }
    }

    /**
     * Records the start time and the centre in dp so handleUpEvent can measure duration and
     * movement.
     */
    private fun handleDownEvent(event: MotionEvent) {
        downTime = System.currentTimeMillis()
        downCenterX = AppUtil.pixelToDp(getCenterX().toInt())
        downCenterY = AppUtil.pixelToDp(getCenterY().toInt())
        LogHelper.appendAndDebug(
                LogHelper.builder("downCenterX = ").append(downCenterX).append(" ,downCenterY = "),
                downCenterY, tag)
    }

    private fun handleUpEvent(event: MotionEvent) {
        upTime = System.currentTimeMillis()
        var deta = upTime - downTime

        Log.debug(tag, "deta time = $deta")
        val upCenterX = AppUtil.pixelToDp(getCenterX().toInt())
        val upCenterY = AppUtil.pixelToDp(getCenterY().toInt())

        LogHelper.debugPair("upCenterX = ", upCenterX, " ,upCenterY = ", upCenterY, tag)

        val distancesX = abs(upCenterX - downCenterX)
        val distancesY = abs(upCenterY - downCenterY)

        LogHelper.debugPair("distancesX = ", distancesX, " ,distancesY = ", distancesY, tag)
        // A short tap that barely moves the ball counts as a capture
        if (deta in MIN_PASS_TIME..MAX_PASS_TIME && minDistances <= distancesY
                && FORCE_PASS_DISTANCE >= distancesY && minDistances <= distancesX
                && FORCE_PASS_DISTANCE >= distancesX) {
            doCapture()
        }
        // Runs after every up, whether or not a capture fired.
        persistLocation()
    }

    private fun persistLocation() {
        // Stored as "x,y" in dp; the pixel form in location is only logged.
        val localPixel = StringBuilder().append(AppUtil.pixelToDp(getCenterX().toInt())).append(",")
                .append(AppUtil.pixelToDp(getCenterY().toInt())).toString()
        val location = StringBuilder().append(getCenterX()).append(",").append(getCenterY()).toString()
        Log.debug(tag, "persist localPixel = $localPixel, location = $location")
        PreferencesUtil.writeString("persist_forever", metaballLocation, localPixel)
    }

    open fun dismiss() {
        Log.debug(tag, "dismiss")
        bus?.unregister(this)
    }

    open fun getCenterX(): Float {
        return centerX
    }

    open fun getCenterY(): Float {
        return centerY
    }

    open fun handleMoveEvent(eventX: Float, eventY: Float) {
        val model = BaseUiModel.from(context)
        // Without a placeholder rect the move is dropped and the ball keeps its position.
        var blankRect = model.fixedPreviewPlaceHolderRect.get() as Rect? ?: return
        if (isLandOrTah()) {
            blankRect = if (isNagBarShow()) {
                // Swaps the axes of the rect; when the navigation bar is shown, its height comes
                // off the new bottom edge.
                Rect(blankRect.top, blankRect.left, blankRect.bottom, blankRect.right - getNavBarHeight())
            } else {
                Rect(blankRect.top, blankRect.left, blankRect.bottom, blankRect.right)
            }
        }
        // Insetting by r1 keeps the whole circle inside the rect. With a 0,0,1080,2000 rect and r1
        // of 78, centres are clamped to 78..1002 horizontally and 78..1922 vertically.
        limitation = Region((blankRect.left + r1).toInt(), (blankRect.top + r1).toInt(), (blankRect.right - r1).toInt(),
                (blankRect.bottom - r1).toInt())

        setCenterX(eventX)
        setCenterY(eventY)

        // Each axis is clamped on its own, so a point past a corner snaps to that corner.
        if (eventX < limitation.bounds.left) {
            setCenterX(limitation.bounds.left.toFloat())
        }
        if (eventX > limitation.bounds.right) {
            setCenterX(limitation.bounds.right.toFloat())
        }
        if (eventY < limitation.bounds.top) {
            setCenterY(limitation.bounds.top.toFloat())
        }
        if (eventY > limitation.bounds.bottom) {
            setCenterY(limitation.bounds.bottom.toFloat())
        }
        persistLocation()
        invalidate()
    }

    open fun isInRegion(touchX: Int, touchY: Int): Boolean {
        // The hit area is a square of side 3 times r1 around the current centre, larger than the
        // drawn circle.
        val left = getCenterX() - COEF * r1
        val top = getCenterY() - COEF * r1
        val right = COEF * r1 + getCenterX()
        val bottom = COEF * r1 + getCenterY()
        Log.debug(tag, "left = $left, right = $right, top = $top, bottom = $bottom")
        region = Region(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        return region.contains(touchX, touchY)
    }

    open fun isLandOrTah(): Boolean {
        return isLandOrTah
    }

    open fun isNagBarShow(): Boolean {
        return isNagBarShow
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.drawCircle(
                getCenterX(),
                getCenterY(),
                r1.toFloat(),
                paint)
    }

    @Subscribe(sticky = true)
    open fun onMainViewBackgroundChanged(event: GlobalChangeEvent.AntiColorBackgroundEvent) {
        // Sticky delivery means the last posted background state is applied as soon as show
        // registers the view.
        paint.color = if (event.isAntiBackground) DevkitUiUtil.getAntiColor() else Color.WHITE
        // Posting to the view's handler defers the redraw to the UI thread, whatever thread the
        // event arrives on.
        handler.post { invalidate() }
        Log.debug(tag, "isAntiBackground = " + event + ".isAntiBackground")
    }

    @Subscribe(sticky = true)
    open fun onNavigationBarVisibilityChanged(event: GlobalChangeEvent.NavigationBarVisibilityChanged){
        // A visibility of 0 equals View.VISIBLE; the flag only changes the clamp rect on the next
        // move.
        setNagBarShow(event.visibility == 0)
        Log.debug(tag, LogHelper.builder("isNagBar show = ").append(isNagBarShow()).toString())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (null == event) {
            persistLocation()
            return super.onTouchEvent(event)
        }
        // Multi-touch is handed to the default View handling, so only single-finger gestures move
        // or tap the ball.
        val pointerCount = event.pointerCount
        if (pointerCount > 1) {
            persistLocation()
            return super.onTouchEvent(event)
        }

        // The hit test runs on every event against the current centre. A move point farther than
        // 1.5 times r1 from the ball goes to super, and the ball does not follow it.
        if (!isInRegion(event.x.toInt(), event.y.toInt())) {
            persistLocation()
            return super.onTouchEvent(event)
        }
        Log.debug(tag, "touch in region")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                handleDownEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                handleMoveEvent(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                handleUpEvent(event)
            }
            // Cancel consumes the event without saving the position or capturing.
            MotionEvent.ACTION_CANCEL -> Log.debug(tag, "ACTION_CANCEL")
            else -> {
                return super.onTouchEvent(event)
            }
        }
        Log.debug(tag, "touch in region = true")
        return true
    }

    open fun setCenterX(centerX: Float) {
        this.centerX = centerX
    }

    open fun setCenterY(centerY: Float) {
        this.centerY = centerY
    }

    open fun setLandOrTah(isLandOrTah: Boolean) {
        this.isLandOrTah = isLandOrTah
    }

    open fun setNagBarShow(isNagBarShow: Boolean) {
        this.isNagBarShow = isNagBarShow
    }

    open fun show(usedBus: Bus) {
        Log.debug(tag, "show")
        // The bus must be set here before doCapture can post anything and before dismiss can
        // unregister.
        this.bus = usedBus
        usedBus.register(this)
    }

    private var bus: Bus? = null
}
