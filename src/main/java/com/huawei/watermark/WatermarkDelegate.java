package com.huawei.watermark;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.Log;
import com.huawei.watermark.ui.WMComponent;
import com.huawei.watermark.ui.watermarklib.WMCategoryListView;
import com.huawei.watermark.ui.watermarklib.WMDotListView;
import com.huawei.watermark.ui.watermarklib.WMLocalLibBaseView;
import com.huawei.watermark.ui.watermarklib.WMLocalLibPager;
import com.huawei.watermark.wmdata.WMFileProcessor;
import com.huawei.watermark.wmdata.WMSettingData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the watermark on a camera screen. The app gives it the view over the preview
 * ({@link WMComponent}) and its own versions of the library's views; the delegate puts the button
 * that opens the local library on that view, builds the library page (template types, template
 * pager and page dots) in the panel the app gives it, places the picked template on the preview,
 * lets the user drag it, and hands the watermarks on screen to the app as {@link WaterMarkHolder}s
 * to draw into the picture. The last picked template is remembered between sessions.
 */
public class WatermarkDelegate {
    private static final String TAG = "WatermarkDelegate";
    /**
     * This key holds the path of the last picked template in the preferences file named TAG.
     * clearAllUserCacheData removes only this key.
     */
    private static final String KEY_CURRENT_TEMPLATE = "current_template";

    /**
     * One watermark on screen, as the app needs it to draw it into a picture: its image and its
     * place in the watermark view.
     */
    public static class WaterMarkHolder {
        private final float mX;
        private final float mY;
        private final String mName;
        /**
         * This field is not final because release() clears it, after which getWaterMarkBitmap
         * returns null.
         */
        private Bitmap mBitmap;

        WaterMarkHolder(float x, float y, Bitmap bitmap, String name) {
            mX = x;
            mY = y;
            mBitmap = bitmap;
            mName = name;
        }

        /**
         * Returns the left edge of the watermark in the watermark view.
         *
         * @return x in pixels
         */
        public float getX() {
            return mX;
        }

        /**
         * Returns the top edge of the watermark in the watermark view.
         *
         * @return y in pixels
         */
        public float getY() {
            return mY;
        }

        /**
         * Returns the watermark as drawn on screen.
         *
         * @return its image, null after release
         */
        public Bitmap getWaterMarkBitmap() {
            return mBitmap;
        }

        /**
         * Returns the name of the watermark's template.
         *
         * @return the template name
         */
        public String getWaterMarkName() {
            return mName;
        }

        /**
         * Frees the image once it has been drawn into the picture.
         */
        public void release() {
            // The isRecycled check makes a second release, or a release after the app recycled the
            // bitmap itself, do nothing.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }

    /**
     * Told whether the current watermark can be drawn into a picture yet.
     */
    public interface CurrentWMAvailableCallBack {
        /**
         * The current watermark is not ready.
         */
        void currentWMUnAvailable();

        /**
         * The current watermark is ready.
         */
        void currentWMAvailable();
    }

    /**
     * Told when the local library page opens or closes; on opening the app gives the panel to
     * build it in through {@link #setWMLocalLibMenuBaseView}.
     */
    public interface WatermarkLocalLibPageShowStatusCallBack {
        /**
         * The page opens or closes.
         *
         * @param show true when it opens
         */
        void setLocalLibPageShowStatus(boolean show);
    }

    /**
     * Told when a full-screen view of the library shows or goes.
     */
    public interface WatermarkFullScreenViewShowStatusCallBack {
        /**
         * A full-screen view shows or goes.
         *
         * @param show true when it shows
         */
        void setFullScreenViewShowStatus(boolean show);
    }

    /**
     * Told when the library leaves the watermark mode by itself.
     */
    public interface ExitWatermarkBySelfCallBack {
        /**
         * The watermark mode should be left.
         */
        void exit();
    }

    /**
     * Tells the library the app's GPS setting.
     */
    public interface LocationSettingDelegate {
        /**
         * Returns whether the app's GPS setting is on.
         *
         * @return true if on
         */
        boolean getGPSMenuSetting();
    }

    /**
     * Told when a drag of a watermark starts and ends, so the app routes the touches of the drag
     * to the library first.
     */
    public interface TouchEventDelegateCallBack {
        /**
         * A drag starts.
         */
        void setSuperDelegate();

        /**
         * The drag ended.
         */
        void clearSuperDelegate();
    }

    /**
     * Told of the library's dialogs.
     */
    public interface DialogCallback {
        /**
         * A dialog of the library shows.
         *
         * @param dialog the dialog
         */
        void onShow(Dialog dialog);

        /**
         * The library needs the network.
         */
        void onRequestConnectNet();
    }

    private WMComponent mBaseView;
    private View mShowLocalLibButton;
    private WMLocalLibBaseView mLocalLibBaseView;
    private WMCategoryListView mCategoryListView;
    private WMDotListView mDotListView;
    private WMLocalLibPager mLocalLibPager;
    private ViewGroup mLocalLibMenuBaseView;

    private CurrentWMAvailableCallBack mCurrentWMAvailableCallBack;
    private WatermarkLocalLibPageShowStatusCallBack mLocalLibPageShowStatusCallBack;
    private WatermarkFullScreenViewShowStatusCallBack mFullScreenViewShowStatusCallBack;
    private ExitWatermarkBySelfCallBack mExitWatermarkBySelfCallBack;
    private LocationSettingDelegate mLocationSettingDelegate;
    private TouchEventDelegateCallBack mTouchEventDelegateCallBack;
    private DialogCallback mDialogCallback;

    /**
     * These two lists run in step: the name at index i belongs to the view at index i.
     * placeTemplate clears and fills both together.
     */
    private final List<ImageView> mWatermarkViews = new ArrayList<>();
    private final List<String> mWatermarkNames = new ArrayList<>();
    private int mAppId;
    private boolean mIsDMSupported;
    /**
     * This flag and mIsShown start true, so watermarks show until the app says otherwise.
     */
    private boolean mCanShowWatermarkData = true;
    private boolean mCanShowWhenLocked;
    private boolean mIgnoreUserOperateEvent;
    private boolean mUseTouchEventDelegate;
    private boolean mIsLocationOn;
    private boolean mIsResumed;
    private boolean mIsShown = true;
    private boolean mIsLocalLibPageShown;
    private int mOrientation;
    private int mOrientationSource;
    private int mSelectedCategory;
    /**
     * This is non-null only between a press on a watermark and its lift or cancel. endDrag clears
     * it and tells the app.
     */
    private ImageView mDraggedView;
    /**
     * This is the last raw touch position. Each move applies only the change since the previous
     * event.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Tells whether watermarks can be offered: the app must ship at least one template.
     *
     * @return true if there are templates
     */
    public static boolean isWatermarkSupport() {
        return WMFileProcessor.getInstance().getTypeNameListCount() > 0;
    }

    /**
     * Forgets what the user picked: the next session starts without a watermark.
     *
     * @param context a context of the application
     */
    public static void clearAllUserCacheData(Context context) {
        // This uses the same file and key that resume reads and onTemplateSelected writes. apply()
        // writes in the background.
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().remove(KEY_CURRENT_TEMPLATE).apply();
    }

    /**
     * Forgets what the user picked and every setting of the library.
     *
     * @param context a context of the application
     */
    public static void clearAllUserCacheAndSettingData(Context context) {
        clearAllUserCacheData(context);
        WMSettingData.getInstance(context).clear();
    }

    /**
     * Sets the id under which the app reads health data for its watermarks.
     *
     * @param appId the app's id
     */
    public void setAppIDInHealthPlatform(int appId) {
        mAppId = appId;
    }

    /**
     * Sets whether the device supports the data module of the library.
     *
     * @param isDMSupported true if supported
     */
    public void setIsDMSupported(boolean isDMSupported) {
        mIsDMSupported = isDMSupported;
    }

    /**
     * Sets the view over the preview that the delegate runs.
     *
     * @param baseView the watermark view
     */
    public void setWatermarkBaseView(WMComponent baseView) {
        mBaseView = baseView;
        if (baseView != null) {
            // Links the view back to this delegate. A null argument only clears the field; the
            // previous view keeps its link.
            baseView.setWatermarkDelegate(this);
        }
    }

    /**
     * Returns the view over the preview.
     *
     * @return the watermark view, or null
     */
    public WMComponent getWatermarkBaseView() {
        return mBaseView;
    }

    /**
     * Sets the app's button that opens the local library.
     *
     * @param button the button
     */
    public void setWMShowWMLocalLibButton(View button) {
        mShowLocalLibButton = button;
        // Before resume the button is only stored and resume attaches it. After resume it is
        // attached at once.
        if (mIsResumed) {
            attachShowLocalLibButton();
        }
    }

    /**
     * Returns the app's button that opens the local library.
     *
     * @return the button, or null
     */
    public View getWMShowWMLocalLibButton() {
        return mShowLocalLibButton;
    }

    /**
     * Sets the app's panel of the local library page.
     *
     * @param view the panel
     */
    public void setWMLocalLibBaseView(WMLocalLibBaseView view) {
        mLocalLibBaseView = view;
    }

    /**
     * Returns the app's panel of the local library page.
     *
     * @return the panel, or null
     */
    public WMLocalLibBaseView getWMLocalLibBaseView() {
        return mLocalLibBaseView;
    }

    /**
     * Sets the app's row of template types.
     *
     * @param view the row
     */
    public void setWMCategoryListView(WMCategoryListView view) {
        mCategoryListView = view;
    }

    /**
     * Returns the app's row of template types.
     *
     * @return the row, or null
     */
    public WMCategoryListView getWMCategoryListView() {
        return mCategoryListView;
    }

    /**
     * Sets the app's page dots.
     *
     * @param view the dots
     */
    public void setWMDotListView(WMDotListView view) {
        mDotListView = view;
    }

    /**
     * Returns the app's page dots.
     *
     * @return the dots, or null
     */
    public WMDotListView getWMDotListView() {
        return mDotListView;
    }

    /**
     * Sets the app's template pager.
     *
     * @param view the pager
     */
    public void setWMLocalLibPager(WMLocalLibPager view) {
        mLocalLibPager = view;
    }

    /**
     * Returns the app's template pager.
     *
     * @return the pager, or null
     */
    public WMLocalLibPager getWMLocalLibPager() {
        return mLocalLibPager;
    }

    /**
     * Builds the local library page in this container, which the app shows after the page was
     * asked to open.
     *
     * @param container the container of the page
     */
    public void setWMLocalLibMenuBaseView(ViewGroup container) {
        // The container is stored first, because showCategory fills the pager only while this
        // field is set.
        mLocalLibMenuBaseView = container;
        if (container == null || mLocalLibBaseView == null) {
            return;
        }
        // The panel may still sit in an earlier container. A view that has a parent cannot be
        // added again, so it is detached first.
        detach(mLocalLibBaseView);
        container.addView(mLocalLibBaseView);
        mLocalLibBaseView.setLayoutParams();
        // The order of these calls gives the child order inside the panel: type row, then pager,
        // then dots.
        addToLibPanel(mCategoryListView);
        addToLibPanel(mLocalLibPager);
        addToLibPanel(mDotListView);
        if (mCategoryListView != null) {
            // The row is given showCategory as its selection callback, so picking a type reloads
            // the pager.
            mCategoryListView.setCategories(WMFileProcessor.getInstance().getTypeNameList(), mSelectedCategory,
                    this::showCategory);
        }
        // Fills the pager with the last selected type, which is 0 on first use.
        showCategory(mSelectedCategory);
        // The views just attached take the current orientation instead of waiting for the next
        // change.
        notifyOrientation();
    }

    /**
     * Sets who is told whether the current watermark is ready.
     */
    public void setCurrentWMAvailableCallBack(CurrentWMAvailableCallBack callBack) {
        mCurrentWMAvailableCallBack = callBack;
    }

    /**
     * Sets who is told when the local library page opens or closes.
     */
    public void setWatermarkLocalLibPageShowStatusCallBack(WatermarkLocalLibPageShowStatusCallBack callBack) {
        mLocalLibPageShowStatusCallBack = callBack;
    }

    /**
     * Sets who is told when a full-screen view of the library shows or goes.
     */
    public void setWatermarkFullScreenViewShowStatusCallBack(WatermarkFullScreenViewShowStatusCallBack callBack) {
        mFullScreenViewShowStatusCallBack = callBack;
    }

    /**
     * Sets who is told when the library leaves the mode by itself.
     */
    public void setExitWatermarkBySelfCallBack(ExitWatermarkBySelfCallBack callBack) {
        mExitWatermarkBySelfCallBack = callBack;
    }

    /**
     * Sets where the library reads the app's GPS setting; it is read at once.
     *
     * @param delegate the app's GPS setting, may be null
     */
    public void setLocationSettingDelegate(LocationSettingDelegate delegate) {
        mLocationSettingDelegate = delegate;
        if (delegate != null) {
            // The setting is read only here. Later changes arrive only through
            // locationSettingStatusChanged.
            mIsLocationOn = delegate.getGPSMenuSetting();
        }
    }

    /**
     * Sets who is told when a drag of a watermark starts and ends.
     */
    public void setTouchEventDelegateCallBack(TouchEventDelegateCallBack callBack) {
        mTouchEventDelegateCallBack = callBack;
    }

    /**
     * Sets who is told of the library's dialogs.
     */
    public void setDialogCallback(DialogCallback callback) {
        mDialogCallback = callback;
    }

    /**
     * Sets whether the watermarks may show now; they are hidden while the app's menus are open.
     *
     * @param canShow true to let them show
     */
    public void setCanShowWatermarkData(boolean canShow) {
        mCanShowWatermarkData = canShow;
        updateVisibility();
    }

    /**
     * Sets whether the watermarks may show while the phone is locked.
     *
     * @param canShowWhenLocked true to let them show
     */
    public void setCanShowWhenLocked(boolean canShowWhenLocked) {
        mCanShowWhenLocked = canShowWhenLocked;
        updateVisibility();
    }

    /**
     * Tells the library that the app's GPS setting changed.
     *
     * @param isOn true if GPS is on now
     */
    public void locationSettingStatusChanged(boolean isOn) {
        mIsLocationOn = isOn;
        Log.debug(TAG, "location setting " + isOn + " for app " + mAppId + ", dm " + mIsDMSupported);
    }

    /**
     * Puts the button and the remembered watermark on the watermark view; the app is told when
     * the watermark can be drawn into pictures. With no templates at all the library leaves the
     * mode.
     */
    public void resume() {
        mIsResumed = true;
        // The mode is left only when a callback is set. Without one, resume goes on with an empty
        // library.
        if (WMFileProcessor.getInstance().getTypeNameListCount() == 0 && mExitWatermarkBySelfCallBack != null) {
            Log.warn(TAG, "no watermark templates");
            mExitWatermarkBySelfCallBack.exit();
            return;
        }
        attachShowLocalLibButton();
        // Runs only when nothing is placed yet, so a resume after pause keeps the watermark and
        // the place it was dragged to.
        if (mBaseView != null && mWatermarkViews.isEmpty()) {
            String remembered = mBaseView.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                    .getString(KEY_CURRENT_TEMPLATE, null);
            // Null means nothing is remembered, as after clearAllUserCacheData. A remembered path
            // that no longer loads is skipped by placeTemplate.
            if (remembered != null) {
                placeTemplate(remembered);
            }
        }
        updateVisibility();
        // Always called, so the app learns the state even with no template. With none, the app
        // hears "available" as soon as the view is laid out.
        notifyWhenAvailable();
    }

    /**
     * Closes the library page and stops handling touches until resumed.
     */
    public void pause() {
        mIsResumed = false;
        // Closing the page also detaches its panel. Ending the drag tells the app to stop routing
        // touches to the library.
        closeLocalLibPage();
        endDrag();
    }

    /**
     * Shows the watermarks again.
     */
    public void show() {
        mIsShown = true;
        updateVisibility();
    }

    /**
     * Hides the watermarks.
     */
    public void hide() {
        mIsShown = false;
        updateVisibility();
    }

    /**
     * Closes the library page if it is open.
     *
     * @return true if back was handled
     */
    public boolean onBackPressed() {
        // Back is taken only while the page is open; otherwise it is left to the app.
        if (mIsLocalLibPageShown) {
            closeLocalLibPage();
            return true;
        }
        return false;
    }

    /**
     * Places the watermark view over the picture area: the array holds the left, top, right and
     * bottom margins and then the width and height (0 fills the parent).
     *
     * @param paddingAndSize margins and size in pixels
     * @param isRelayout whether to lay the view out again at once
     */
    public void setAbsoluteLayout(int[] paddingAndSize, boolean isRelayout) {
        // A null array or one with fewer than six values leaves the layout as it was.
        if (mBaseView == null || paddingAndSize == null || paddingAndSize.length < 6) {
            return;
        }
        ViewGroup.LayoutParams params = mBaseView.getLayoutParams();
        // A view not yet added has no params, so margin params are made for the margins to apply.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Only margin-capable params get the margins. Other params take just the width and height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(paddingAndSize[0], paddingAndSize[1],
                    paddingAndSize[2], paddingAndSize[3]);
        }
        // Example: {0, 100, 0, 200, 0, 1080} gives a top margin of 100, a bottom margin of 200, a
        // width filling the parent and a height of 1080.
        params.width = paddingAndSize[4] > 0 ? paddingAndSize[4] : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = paddingAndSize[5] > 0 ? paddingAndSize[5] : ViewGroup.LayoutParams.MATCH_PARENT;
        mBaseView.setLayoutParams(params);
        if (isRelayout) {
            mBaseView.requestLayout();
        }
    }

    /**
     * Sets the orientation the views start with.
     *
     * @param orientation the device orientation in degrees
     * @param source the calling app's code
     */
    public void initWatermarkOrientationStatus(int orientation, int source) {
        mOrientation = orientation;
        mOrientationSource = source;
        notifyOrientation();
    }

    /**
     * Turns the views with the device.
     *
     * @param orientation the device orientation in degrees
     * @param source the calling app's code
     */
    public void setOrientation(int orientation, int source) {
        // Repeating the same pair does nothing. A change in either value notifies all views again.
        if (orientation == mOrientation && source == mOrientationSource) {
            return;
        }
        initWatermarkOrientationStatus(orientation, source);
    }

    /**
     * Tells whether touches are being dropped.
     */
    public boolean getIgnoreUserOperateEventStatus() {
        return mIgnoreUserOperateEvent;
    }

    /**
     * Sets whether touches are dropped, as during a countdown.
     *
     * @param ignore true to drop them
     */
    public void setIgnoreUserOperateEventStatus(boolean ignore) {
        mIgnoreUserOperateEvent = ignore;
        // Dropping touches also ends any drag in progress, so the app is not left routing touches
        // to the library.
        if (ignore) {
            endDrag();
        }
    }

    /**
     * Sets whether the app routes preview touches to the library.
     *
     * @param use true if it does
     */
    public void setUseTouchEventDelegateStatus(boolean use) {
        mUseTouchEventDelegate = use;
        if (!use) {
            endDrag();
        }
    }

    /**
     * Returns where the watermark view is on screen.
     *
     * @return its left and top, or an empty array before it is set
     */
    public int[] getWMLocation() {
        if (mBaseView == null) {
            // An empty array is returned, not null, so callers must check the length before
            // reading both values.
            return new int[0];
        }
        int[] location = new int[2];
        mBaseView.getLocationOnScreen(location);
        return location;
    }

    /**
     * Hands a touch, in the watermark view's coordinates, to the watermark view and its buttons.
     *
     * @param event the touch
     * @return true if a view took it
     */
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return mBaseView != null && mBaseView.dispatchTouchEvent(event);
    }

    /**
     * Handles a preview touch: a press on a watermark starts dragging it, the moves carry it and
     * the lift ends the drag.
     *
     * @param event the touch, in screen coordinates
     * @return true if the touch was a drag of a watermark
     */
    public boolean processEvent(MotionEvent event) {
        if (mIgnoreUserOperateEvent) {
            // While touches are dropped, each one is reported as taken, and none starts a drag.
            return true;
        }
        if (!mUseTouchEventDelegate || !mIsResumed || mBaseView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates match getLocationOnScreen in findWatermarkAt. A press outside
                // every watermark is left to the app.
                mDraggedView = findWatermarkAt(event.getRawX(), event.getRawY());
                if (mDraggedView == null) {
                    return false;
                }
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                if (mTouchEventDelegateCallBack != null) {
                    mTouchEventDelegateCallBack.setSuperDelegate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDraggedView == null) {
                    return false;
                }
                // The view moves by the change since the last event, so any overshoot past an edge
                // is lost to the clamp. The view follows back as soon as the finger turns.
                moveDraggedView(event.getRawX() - mLastTouchX, event.getRawY() - mLastTouchY);
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift is reported as taken only when it ended a drag.
                boolean wasDragging = mDraggedView != null;
                endDrag();
                return wasDragging;
            default:
                // While a drag runs, other actions such as a second finger are taken too.
                return mDraggedView != null;
        }
    }

    /**
     * Tells whether the watermark view is on screen and laid out.
     *
     * @return true if ready
     */
    public boolean isResourceReady() {
        return mBaseView != null && mBaseView.getWidth() > 0 && mBaseView.getHeight() > 0;
    }

    /**
     * Tells whether a picture with the current watermarks can be made now: the watermark view and
     * every watermark on it are laid out.
     *
     * @return true if a watermark picture can be made
     */
    public boolean canConsWatermarkPic() {
        if (!isResourceReady()) {
            return false;
        }
        for (ImageView view : mWatermarkViews) {
            // A watermark that is not laid out would need a zero-size bitmap, which
            // Bitmap.createBitmap rejects.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the watermarks on screen, each drawn as it shows, with its place in the watermark
     * view.
     *
     * @return the watermarks, empty when none shows
     */
    public ArrayList<WaterMarkHolder> getCurrentWaterMarkHolderList() {
        ArrayList<WaterMarkHolder> holders = new ArrayList<>();
        for (int i = 0; i < mWatermarkViews.size(); i++) {
            ImageView view = mWatermarkViews.get(i);
            // Hidden or unmeasured views are skipped, which also keeps createBitmap from getting a
            // zero size.
            if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) {
                continue;
            }
            // Each holder gets its own new bitmap, which the app frees with release() once drawn.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // getX and getY include the drag translation, so the holder sits where the user left
            // it. Using index i keeps the name matched to its view.
            holders.add(new WaterMarkHolder(view.getX(), view.getY(), bitmap, mWatermarkNames.get(i)));
        }
        return holders;
    }

    /**
     * Gives the local library pager this width; MATCH_PARENT keeps the width the pager set.
     *
     * @param width the width in pixels, or MATCH_PARENT
     */
    public void applyLibPagerWidth(int width) {
        // MATCH_PARENT keeps the pager's own width. A pager without params is also left as it is.
        if (mLocalLibPager == null || width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }
        ViewGroup.LayoutParams params = mLocalLibPager.getLayoutParams();
        if (params != null) {
            params.width = width;
            mLocalLibPager.setLayoutParams(params);
        }
    }

    private void attachShowLocalLibButton() {
        // If the button is already on the watermark view, nothing is done, so repeated resumes
        // never add it twice.
        if (mBaseView == null || mShowLocalLibButton == null || mShowLocalLibButton.getParent() == mBaseView) {
            return;
        }
        detach(mShowLocalLibButton);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBaseView.addView(mShowLocalLibButton, params);
        // The click listener is set on every attach, replacing any listener the app had set on the
        // button.
        mShowLocalLibButton.setOnClickListener(view -> openLocalLibPage());
    }

    private void openLocalLibPage() {
        // A tap while touches are dropped, or while the page is already open, does nothing.
        if (mIgnoreUserOperateEvent || mIsLocalLibPageShown) {
            return;
        }
        // Only the flag and the callbacks change here. The panel is built when the app calls
        // setWMLocalLibMenuBaseView.
        mIsLocalLibPageShown = true;
        if (mFullScreenViewShowStatusCallBack != null) {
            mFullScreenViewShowStatusCallBack.setFullScreenViewShowStatus(true);
        }
        if (mLocalLibPageShowStatusCallBack != null) {
            mLocalLibPageShowStatusCallBack.setLocalLibPageShowStatus(true);
        }
    }

    private void closeLocalLibPage() {
        if (!mIsLocalLibPageShown) {
            return;
        }
        mIsLocalLibPageShown = false;
        // The panel is detached but kept, so the next setWMLocalLibMenuBaseView can reuse it.
        detach(mLocalLibBaseView);
        if (mFullScreenViewShowStatusCallBack != null) {
            mFullScreenViewShowStatusCallBack.setFullScreenViewShowStatus(false);
        }
        if (mLocalLibPageShowStatusCallBack != null) {
            mLocalLibPageShowStatusCallBack.setLocalLibPageShowStatus(false);
        }
    }

    private void addToLibPanel(View view) {
        if (view == null) {
            return;
        }
        detach(view);
        // Callers reach this only after setWMLocalLibMenuBaseView has checked that the panel is
        // not null.
        mLocalLibBaseView.addView(view);
        if (view instanceof WMCategoryListView) {
            ((WMCategoryListView) view).setLayoutParams();
        } else if (view instanceof WMLocalLibPager) {
            ((WMLocalLibPager) view).setLayoutParams();
            if (mBaseView != null) {
                // The pager takes the width the watermark view asks for, and MATCH_PARENT leaves
                // its own.
                applyLibPagerWidth(mBaseView.getLibPagerWidth());
            }
        } else if (view instanceof WMDotListView) {
            ((WMDotListView) view).setLayoutParams();
        }
    }

    private void showCategory(int category) {
        // The type is stored before the checks, so it is remembered even when the pager cannot be
        // filled yet.
        mSelectedCategory = category;
        if (mLocalLibPager == null || mLocalLibMenuBaseView == null) {
            return;
        }
        final List<String> paths = WMFileProcessor.getInstance().getTemplateList(category);
        List<Bitmap> templates = new ArrayList<>();
        // Only templates that loaded are listed, so a pager index maps into shownPaths, not into
        // paths.
        final List<String> shownPaths = new ArrayList<>();
        for (String path : paths) {
            Bitmap bitmap = WMFileProcessor.getInstance().loadTemplate(mLocalLibPager.getContext(), path);
            if (bitmap != null) {
                templates.add(bitmap);
                shownPaths.add(path);
            }
        }
        mLocalLibPager.setTemplates(templates, new WMLocalLibPager.OnTemplateListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                if (mDotListView != null) {
                    mDotListView.setDots(pageCount, page);
                }
            }

            @Override
            public void onTemplateSelected(int index) {
                // The index points into shownPaths, which matches the loaded bitmaps one to one.
                String path = shownPaths.get(index);
                placeTemplate(path);
                if (mBaseView != null) {
                    // The path is remembered only when the watermark view exists, the same
                    // condition under which placeTemplate can show it.
                    mBaseView.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                            .putString(KEY_CURRENT_TEMPLATE, path).apply();
                }
                closeLocalLibPage();
            }
        });
    }

    private void placeTemplate(String path) {
        if (mBaseView == null) {
            return;
        }
        // The template is loaded before the old views are removed, so one that fails to load
        // leaves the current watermark in place.
        Bitmap bitmap = WMFileProcessor.getInstance().loadTemplate(mBaseView.getContext(), path);
        if (bitmap == null) {
            return;
        }
        for (ImageView old : mWatermarkViews) {
            mBaseView.removeView(old);
        }
        mWatermarkViews.clear();
        mWatermarkNames.clear();
        if (mCurrentWMAvailableCallBack != null) {
            // The app hears "not ready" at once, and notifyWhenAvailable reports the new state
            // after layout.
            mCurrentWMAvailableCallBack.currentWMUnAvailable();
        }
        ImageView view = new ImageView(mBaseView.getContext());
        view.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 puts the watermark beneath the other children, such as the library button, so
        // the button stays on top for drawing and touches.
        mBaseView.addView(view, 0, params);
        // The view and its name are added together to keep the two lists in step.
        mWatermarkViews.add(view);
        mWatermarkNames.add(path);
        updateVisibility();
        notifyWhenAvailable();
    }

    private void notifyWhenAvailable() {
        if (mBaseView == null) {
            return;
        }
        // Posted so the check runs after the pending layout, since a view just added still has
        // zero size.
        mBaseView.post(() -> {
            if (mCurrentWMAvailableCallBack == null) {
                return;
            }
            if (canConsWatermarkPic()) {
                mCurrentWMAvailableCallBack.currentWMAvailable();
            } else {
                mCurrentWMAvailableCallBack.currentWMUnAvailable();
            }
        });
    }

    private ImageView findWatermarkAt(float rawX, float rawY) {
        int[] location = new int[2];
        for (ImageView view : mWatermarkViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            // The right and bottom edges are exclusive. The first visible match in list order
            // wins.
            if (rawX >= location[0] && rawX < location[0] + view.getWidth() && rawY >= location[1]
                    && rawY < location[1] + view.getHeight()) {
                return view;
            }
        }
        return null;
    }

    private void moveDraggedView(float dx, float dy) {
        // These limits keep the view inside the watermark view. Example: parent 1000 wide, view
        // 200 wide at left 400, so the translation stays between -400 and 400.
        float maxX = mBaseView.getWidth() - mDraggedView.getWidth() - mDraggedView.getLeft();
        float maxY = mBaseView.getHeight() - mDraggedView.getHeight() - mDraggedView.getTop();
        float minX = -mDraggedView.getLeft();
        float minY = -mDraggedView.getTop();
        // Clamped on every move, so the view can never be dragged out of the watermark view.
        mDraggedView.setTranslationX(Math.max(minX, Math.min(maxX, mDraggedView.getTranslationX() + dx)));
        mDraggedView.setTranslationY(Math.max(minY, Math.min(maxY, mDraggedView.getTranslationY() + dy)));
    }

    private void endDrag() {
        // Returning early keeps clearSuperDelegate from being sent when no drag was running.
        if (mDraggedView == null) {
            return;
        }
        mDraggedView = null;
        if (mTouchEventDelegateCallBack != null) {
            mTouchEventDelegateCallBack.clearSuperDelegate();
        }
    }

    private void updateVisibility() {
        boolean isLocked = false;
        if (mBaseView != null) {
            KeyguardManager keyguard = mBaseView.getContext().getSystemService(KeyguardManager.class);
            // Without a watermark view the phone is treated as unlocked.
            isLocked = keyguard != null && keyguard.isKeyguardLocked();
        }
        // Watermarks show only when not hidden, allowed now, and either unlocked or allowed while
        // locked.
        boolean visible = mIsShown && mCanShowWatermarkData && (!isLocked || mCanShowWhenLocked);
        for (ImageView view : mWatermarkViews) {
            // INVISIBLE rather than GONE keeps each view's size and place, though
            // getCurrentWaterMarkHolderList then skips it.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mShowLocalLibButton != null) {
            mShowLocalLibButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void notifyOrientation() {
        if (mLocalLibBaseView != null) {
            mLocalLibBaseView.onOrientationChanged(mOrientation);
        }
        if (mLocalLibPager != null) {
            mLocalLibPager.onOrientationChanged(mOrientation);
        }
        if (mDotListView != null) {
            mDotListView.onOrientationChanged(mOrientation);
        }
    }

    private static void detach(View view) {
        // Only a ViewGroup parent can remove a child, and a view without a parent is left as it
        // is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
