/*
 * Drives a manual ISO and exposure-time bar: a toggle button opens a panel with two scrolling
 * galleries, each with an "auto" button. init must run first. It looks up the parameters, binds
 * the views, fills the gallery adapters from the level parameters' supported values, and registers
 * for parameter, capture and zoom/focus bar events. Picking a gallery item or pressing auto writes
 * the level parameter to the camera context and refreshes the summary text through updateManualUI.
 * The shared flags mIsShown and mIsCapturing decide when the button hides during capture or while
 * the zoom or focus bar is showing, and when it comes back.
 */
package com.huawei.camera.ui.menu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.parameter.ManualExposureTimeLevelParameter;
import com.huawei.camera.model.parameter.ManualISOLevelParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.ExposureManualParameter;
import com.huawei.camera.model.parameter.menu.ISOManualParameter;
import com.huawei.camera.ui.bestPhoto.MyAdapterView;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.ui.element.zalnoria.ZalnoRiaAdapter;
import com.huawei.camera.ui.element.zalnoria.ZalnoRiaGallery;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;

import java.util.List;

/**
 *  ZalnoRia Manual Menu Abstraction
 */
public class ZalnoRiaManualMenu implements CaptureEventListener,
        ParameterChangedListener, AbstractHwSeekBar.OnBarStatusChangedListener {
    /**
     * Button row that opens or closes the panel. Its visibility is always changed on the UI
     * thread.
     */
    private View mManualBarButton;
    private TextView mISOValue;
    private TextView mISOTitle;
    private TextView mExposureValue;
    private TextView mExposureManualAutoView;
    private TextView mISOManualAutoView;
    /**
     * Set by showManualButton. Cleared by release and when the ISO or exposure manual parameter
     * leaves "on". The capture and bar callbacks act only while it is true.
     */
    private boolean mIsShown;
    /**
     * Set at capture start while the bar is shown, and cleared when capture stops, is cancelled or
     * finishes. It keeps onHide from bringing the button back during a capture.
     */
    private boolean mIsCapturing;
    private Activity mActivity;
    private CameraContext mCameraContext;
    /**
     * Panel that holds both galleries. Its visibility decides whether a button click opens or
     * closes it, and its on-screen bounds decide which touches count as outside it.
     */
    private View mManualMenu;
    private ISOManualParameter mISOParameter;
    private ExposureManualParameter mExposureParameter;
    private ZalnoRiaAdapter mExposureAdapter;
    private ZalnoRiaAdapter mISOAdapter;
    private ZalnoRiaGallery mISOGallery;
    private ManualISOLevelParameter mISOLevelParameter;
    private ZalnoRiaGallery mExposureGallery;
    private ManualExposureTimeLevelParameter mExposureLevelParameter;

    /**
     * ZalnoRiaManualMenu constructor to initialize the members of the class ZalnoRiaManualMenu
     *
     * @param activity current activity.
     */
    public ZalnoRiaManualMenu(Activity activity) {
        // The activity must be a CameraActivity, which supplies the camera context and later
        // inflates the manual layout.
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        mActivity = activity;
    }


    /**
     * Add needed listeners.
     */
    private void addListener() {
        // Needs init to have set both manual parameters and found mZoomBar and mFocusBar first, or
        // these calls dereference null.
        mISOParameter.addParameterChangedListener(this);
        mExposureParameter.addParameterChangedListener(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
        mZoomBar.addBarStatusChangedListener(this);
        mFocusBar.addBarStatusChangedListener(this);
    }

    /**
     * To Remove the listeners which are related to menu items.
     */
    public void release() {
        // The flags are reset even if init never ran.
        mIsShown = false;
        mIsCapturing = false;
        // A non-null mISOParameter shows that init ran and the listeners were added, so only then
        // are they removed.
        if (null != mISOParameter) {
            mISOParameter.removeParameterChangedListener(this);
            mExposureParameter.removeParameterChangedListener(this);
            ((CameraListener) mCameraContext).removeCaptureEventListener(this);
            mZoomBar.removeBarStatusChangedListener(this);
            mFocusBar.removeBarStatusChangedListener(this);
        }
    }

    /**
     * To initialize the default values for the exposure, iso gallery item count,
     * assign the listener to gallery items, assign the adapter for the gallery objects etc.
     */
    public void init() {
        mISOParameter = mCameraContext.getParameter(ISOManualParameter.class);
        mExposureParameter = mCameraContext
                .getParameter(ExposureManualParameter.class);

        View manualView = ((CameraActivity) mActivity).findOrInflateView(R.id.manual);

        mManualMenu = manualView.findViewById(R.id.menu_layout);

        initManualButton(manualView);
        initISOManualMenu(manualView);
        initExposureManualMenu(manualView);
        // Runs after both init methods because it reads both level parameters and the views they
        // bind.
        updateManualUI();
        // The listener returns false, so touches still reach other handlers. It only closes the
        // panel when a touch lands above or below it.
        manualView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isHideManualBar(event)) {
                    hideManualMenu();
                }
                return false;
            }
        });

        // Looked up from the root view because these bars sit outside the manual layout. They must
        // be found before addListener registers on them.
        mZoomBar = (ZoomBar) manualView.getRootView().findViewById(R.id.zoom_bar);
        mFocusBar = (FocusBar) manualView.getRootView().findViewById(R.id.focus_bar);
        addListener();
    }

    private void initExposureManualMenu(View manualView) {
        mExposureLevelParameter = mCameraContext
                .getParameter(ManualExposureTimeLevelParameter.class);
        mExposureManualAutoView = (TextView) manualView.findViewById(R.id.exposure_auto_text);
        View manualExposureAutoButton = manualView.findViewById(R.id.exposure_auto_button);
        mExposureGallery = (ZalnoRiaGallery) manualView.findViewById(R.id.manual_gallery_exposure);
        mExposureGallery.setSelectedListener(mExposureSelectListener);
        mExposureAdapter = new ZalnoRiaAdapter(mActivity, 30);
        initAdapter(mExposureAdapter, mExposureLevelParameter);
        mExposureGallery.setAdapter(mExposureAdapter);

        manualExposureAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto sets the exposure level to "auto", pushes it, refreshes the text, then
                // clears the gallery selection with -1 and redraws.
                mExposureLevelParameter
                        .set("auto");
                mCameraContext.setParameter(mExposureLevelParameter);
                updateManualUI();
                mExposureGallery.setSelection(-1);
                mExposureGallery.invalidate();
            }
        });
    }

    private void initISOManualMenu(View manulView) {
        mISOLevelParameter = mCameraContext
                .getParameter(ManualISOLevelParameter.class);
        mISOManualAutoView = (TextView) manulView.findViewById(R.id.manual_auto_text);
        View manualAutoButton = manulView.findViewById(R.id.manual_auto_button);
        mISOGallery = (ZalnoRiaGallery) manulView.findViewById(R.id.manual_gallery);
        mISOAdapter = new ZalnoRiaAdapter(mActivity, 42);
        mISOGallery.setSelectedListener(mISOSelectListener);
        initAdapter(mISOAdapter, mISOLevelParameter);
        mISOGallery.setAdapter(mISOAdapter);

        manualAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same auto sequence as the exposure button, applied to the ISO level and gallery.
                mISOLevelParameter
                        .set("auto");
                mCameraContext.setParameter(mISOLevelParameter);
                updateManualUI();
                mISOGallery.setSelection(-1);
                mISOGallery.invalidate();
            }
        });
    }

    private void initManualButton(View manualLayout) {
        mManualBarButton = manualLayout.findViewById(R.id.manual_button_layout);
        mISOValue = (TextView) manualLayout.findViewById(R.id.iso_value);
        mISOTitle = (TextView) manualLayout.findViewById(R.id.iso_title);
        mExposureValue = (TextView) manualLayout.findViewById(R.id.exposure_value);

        // Showing the button here also sets mIsShown, so the capture and bar callbacks are active
        // from init onward.
        showManualButton();
        mManualBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManualMenu.getVisibility() == View.VISIBLE) {
                    hideManualMenu();
                } else {
                    showManualMenu();
                }
            }
        });
    }

    /**
     * Chooses the list by parameter type: ISO uses its supported manual values, exposure uses its
     * supported manual display text. Any other type, or a null list, leaves the adapter unfilled.
     */
    private void initAdapter(ZalnoRiaAdapter adapter, Parameter parameter) {
        List<String> dataList = null;

        if (parameter instanceof ManualISOLevelParameter) {
            ManualISOLevelParameter isoParameter = (ManualISOLevelParameter) parameter;
            dataList = isoParameter.getSupportedManualValues();
        } else if (parameter instanceof ManualExposureTimeLevelParameter) {
            ManualExposureTimeLevelParameter exposureParameter =
                    (ManualExposureTimeLevelParameter) parameter;
            dataList = exposureParameter.getSupportedManualText();
        }
        if (null != dataList) {
            adapter.updateViewForPosition(dataList);
        }
    }

    /**
     * Posted to the UI thread because the capture and parameter callbacks may arrive on other
     * threads.
     */
    private void hideManualButton() {
        ActivityUtil.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                mManualBarButton.setVisibility(View.GONE);
            }
        });
    }

    private void showManualButton() {
        mIsShown = true;
        ActivityUtil.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                mManualBarButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showManualMenu() {
        ActivityUtil.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                // The galleries are repositioned from the current parameter values every time the
                // panel opens, so they reflect changes made while it was closed.
                initISOGallery();
                initExposureGallery();
                mManualMenu.setVisibility(View.VISIBLE);
                mISOGallery.setVisibility(View.VISIBLE);
                mExposureGallery.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initISOGallery() {
        int position;
        String value = mISOLevelParameter.get();
        if (value.equals("auto")) {
            // In auto, the gallery is centred on the middle item, for example 9 items gives
            // position 9 / 2 = 4. It is placed with false after first being set to -1.
            position = (mISOAdapter.getCount()) / 2;
            mISOGallery.setSelect(-1, false);
            mISOGallery.setSelect(position, false);
        } else {
            // A manual value is positioned at its index from the parameter's getPosition and set
            // with true.
            position = mISOLevelParameter.getPosition(value);
            mISOGallery.setSelect(position, true);
        }
    }

    private void initExposureGallery() {
        int position;
        String value = mExposureLevelParameter.get();
        if (value.equals("auto")) {
            // Exposure auto also centres, for example 30 items gives position 15, and then clears
            // the selection with setSelection(-1).
            position = mExposureAdapter.getCount() / 2;
            mExposureGallery.setSelect(position, false);
            mExposureGallery.setSelection(-1);
        } else {
            position = mExposureLevelParameter.getPosition(value);
            mExposureGallery.setSelect(position, true);
        }
    }

    private void hideManualMenu() {
        ActivityUtil.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                mManualMenu.setVisibility(View.GONE);
                mISOGallery.setVisibility(View.GONE);
                mExposureGallery.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean updateUiImmediately) {
        // Reacts only to the ISO or exposure manual switch. "on" shows the button; any other value
        // clears mIsShown and hides both the panel and the button.
        if (parameter instanceof ISOManualParameter || parameter instanceof ExposureManualParameter) {
            if ("on".equals(parameter.get())) {
                showManualButton();
            } else {
                mIsShown = false;
                hideManualMenu();
                hideManualButton();
            }
        }
    }

    @Override
    public void onCapturePrepare() {
        // Do nothing.
    }

    @Override
    public void onCaptureCanceled() {
        mIsCapturing = false;
    }

    @Override
    public void onCaptureStart() {
        // Hides the button and panel for the capture, but only while the manual bar is active.
        if (mIsShown) {
            hideManualButton();
            hideManualMenu();
            mIsCapturing = true;
        }
    }

    @Override
    public void onCaptureStop() {
        mIsCapturing = false;
    }

    @Override
    public void onCaptureFinished() {
        // Brings the button back after the capture, but leaves the panel closed.
        if (mIsShown) {
            showManualButton();
            mIsCapturing = false;
        }
    }

    @Override
    public void onFakeDataReport(int number, int total) {
        // Do nothing;
    }

    @Override
    public void onShow(View bar) {
        // Hides the manual button while the zoom or focus bar is showing.
        if (mIsShown) {
            hideManualButton();
        }
    }

    @Override
    public void onHide(View bar) {
        // While capturing, do not show manual bar.
        if (mIsShown && !mIsCapturing) {
            // Shows the button again once that bar hides, unless a capture is still running.
            showManualButton();
        }
    }

    private MyAdapterView.OnItemSelectedListener mExposureSelectListener =
            new MyAdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MyAdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the supported manual values, while the adapter was
                    // filled from the display text, so the two lists are matched by position.
                    mExposureLevelParameter
                            .set(mExposureLevelParameter.getSupportedManualValues().get(position));
                    mCameraContext.setParameter(mExposureLevelParameter);
                    updateManualUI();
                }

                @Override
                public void onNothingSelected(MyAdapterView<?> parent) {
                    // Do nothing.
                }
            };

    /**
     * Only checks while the ISO gallery is not GONE. It compares the touch's raw Y with the
     * panel's on-screen top and bottom. For example, with top 1500 and height 300, Y values of
     * 1400, 1500 or 1800 hide the panel, while 1600 does not.
     */
    private boolean isHideManualBar(MotionEvent event) {
        boolean hide = false;
        if (mISOGallery != null && mISOGallery.getVisibility() != View.GONE) {
            int[] effectLocation = new int[2];
            mManualMenu.getLocationOnScreen(effectLocation);
            int rawY = (int) event.getRawY();

            if (rawY <= effectLocation[1] || rawY >= effectLocation[1] + mManualMenu.getHeight()) {
                hide = true;
            }
        }
        return hide;
    }

    private MyAdapterView.OnItemSelectedListener mISOSelectListener =
            new MyAdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MyAdapterView<?> parent, View view, int position, long id) {
                    // Stores the ISO value at the selected position, pushes it, and refreshes the
                    // summary text.
                    mISOLevelParameter.set(
                            mISOLevelParameter.getSupportedManualValues().get(position));
                    mCameraContext.setParameter(mISOLevelParameter);
                    updateManualUI();
                }

                @Override
                public void onNothingSelected(MyAdapterView<?> parent) {
                    // Do nothing.
                }
            };
    private FocusBar mFocusBar;
    private ZoomBar mZoomBar;


    /**
     * When both values are "auto", the value texts are hidden, the title shows the auto string and
     * both auto labels use the default colour. Otherwise the title changes, both values show, and
     * each side displays its manual value in the highlight colour, or the auto string in the
     * default colour.
     */
    private void updateManualUI() {
        String exposureValue = mExposureLevelParameter.get();
        String isoValue = mISOLevelParameter.get();
        if ("auto".equals(isoValue)
                && "auto"
                .equals(exposureValue)) {
            mExposureValue.setVisibility(View.GONE);
            mISOValue.setVisibility(View.GONE);
            mISOTitle.setText(
                    mActivity.getResources().getString(R.string.super_night_manual_bar_auto));
            mISOManualAutoView.setTextColor(mActivity.getResources().getColor(
                    R.color.super_night_manual_color));
            mExposureManualAutoView.setTextColor(mActivity.getResources().getColor(
                    R.color.super_night_manual_color));
        } else {
            mISOTitle.setText(
                    mActivity.getResources().getString(R.string.super_night_manual_or_auto));
            mISOValue.setVisibility(View.VISIBLE);
            mExposureValue.setVisibility(View.VISIBLE);
            if (isoValue != null && !"auto"
                    .equals(isoValue)) {
                mISOManualAutoView.setTextColor(mActivity.getResources().getColor(
                        R.color.super_night_manual_color_1));
                mISOValue.setText(isoValue);
            } else {
                mISOManualAutoView.setTextColor(mActivity.getResources().getColor(
                        R.color.super_night_manual_color));
                mISOValue.setText(
                        mActivity.getResources().getString(R.string.super_night_manual_bar_auto));
            }
            // Exposure time.
            if (exposureValue != null && !"auto".equals(exposureValue)) {
                mExposureManualAutoView.setTextColor(mActivity.getResources().getColor(
                        R.color.super_night_manual_color_1));
                // In RTL layouts the seconds suffix goes in front, for example a value of "2"
                // shows as "S2" in RTL and "2S" otherwise.
                if (AppUtil.isLayoutDirectionRTL()) {
                    mExposureValue.setText("S" + exposureValue);
                } else {
                    mExposureValue.setText(exposureValue + "S");
                }
            } else {
                mExposureManualAutoView.setTextColor(mActivity.getResources().getColor(
                        R.color.super_night_manual_color));
                mExposureValue.setText(
                        mActivity.getResources().getString(R.string.super_night_manual_bar_auto));
            }
        }
    }
}
