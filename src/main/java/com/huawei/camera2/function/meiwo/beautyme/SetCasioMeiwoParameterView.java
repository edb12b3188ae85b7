/*
 * Builds a beauty-adjust screen and turns its taps into beauty parameters for a live preview. Five
 * toggle buttons, seven skin-tone swatches and a seven-step smoothing bar all end in onCasioClick.
 * That method writes a 0–255 strength and a UI progress value into the shared SFBParameter, then
 * asks SetMeiwoParameterService to re-render the face image. resume must run before any control is
 * used, because it fetches the SFBParameter that every handler edits. Save persists that object
 * through the service and leaves the screen; cancel goes through onBackPressed.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import com.huawei.camera.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera.model.capture.beautyme.SFBParameter;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;

/**
 *SetCasioMeiwoParameterView
 */
public class SetCasioMeiwoParameterView extends MeiwoParameterViewBase implements View.OnClickListener {
    private static final String TAG = SetCasioMeiwoParameterView.class.getSimpleName();
    /**
     * Percent strengths for the seven swatches, indexed by swatch position 0–6; updateSkinColor
     * scales the chosen one to 0–255, so swatch 0 (50) becomes 128.
     */
    private static final int[] SKIN_COLOR_VALUE = {50, 55, 60, 65, 40, 35, 30};
    /**
     * Percent smoothing per seekbar step; its length of 7 sets the bar's max to 6, and step 3 (20)
     * becomes a ratio of 51.
     */
    private static final int[] SKIN_SMOOTHING_VALUE = {0, 6, 13, 20, 26, 33, 40};
    /**
     * Percent strength set when a toggle is switched on, in toggle order (relighting, depouch,
     * face slimming, eye enlargement, deblemish); the value divided by 10 is stored as the
     * progress, so 50 gives progress 5.
     */
    private static final int[] FIVE_CASIO_BEAUTY_ME_VALUE = {10, 50, 20, 30, 70};
    private SeekBar mSeekbarSkinSmoothing;
    private LinearLayout linearLayoutdimension;
    private LinearLayout linearLayoutblackeye;
    private LinearLayout linearLayoutthinface;
    private LinearLayout linearLayoutbigeye;
    private LinearLayout linearLayoutremovefeature;
    private SFBParameter mSFBParameter;
    private int mSkinColorSize;
    /**
     * Icons and labels are filled in toggle order 0–4, the same order used by drawableNormal,
     * drawablePress and the first five indices of onCasioClick.
     */
    private ArrayList<RotateImageView> rotateImageViews = new ArrayList<>();
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Swatch views in index order 0–6; a view's position in this list is the colorIndex that
     * updateSkinColor receives.
     */
    private ArrayList<ImageView> mColorImageView = new ArrayList<>();
    /**
     * Off-state icons, one per toggle in the 0–4 order; drawablePress holds the matching on-state
     * icons.
     */
    private int[] drawableNormal = {2130838692,
            2130838674,
            2130838686,
            2130838668,
            2130838680};
    private int[] drawablePress = {2130838696,
            2130838678,
            2130838690,
            2130838672,
            2130838684};

    /**
     * SetCasioMeiwoParameterView
     * @param iMeiwoContext IMeiwoContext
     * @param userActionCallback ActionCallback
     */
    public SetCasioMeiwoParameterView(IMeiwoContext iMeiwoContext,
                                      UserActionService.ActionCallback userActionCallback) {
        super(iMeiwoContext);
        // Inflated without a parent; every later findViewById in this class looks up children of
        // this layout.
        mLayout = ((LayoutInflater) iMeiwoContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                2130968632, null);
        mSeekbarSkinSmoothing = mLayout.findViewById(R.id.meiwo_seekbar_smoothing);
        mSaveButton = (ImageView) mLayout.findViewById(R.id.beastface_praramerer_save);
        mSaveButton.setContentDescription(mSaveButton.getContext().getString(2131427502));
        mCancelButton = (ImageView) mLayout.findViewById(R.id.beastface_praramerer_cancel);
        mCancelButton.setContentDescription(mSaveButton.getContext().getString(2131427418));
        mReviewImage = (ImageView) mLayout.findViewById(R.id.beastface_praramerer_review);
        TextView mParameterTitle = (TextView) mLayout.findViewById(R.id.beastface_parameter_save_text);
        Util.setLKTypeFace(mLayout.getContext(), mParameterTitle);
        // The service renders the preview, and its bitmaps come back through the callback
        // registered here before any render is started.
        mSetMeiwoParameterService = new SetMeiwoParameterService(mMeiwoContext, userActionCallback);
        mSetMeiwoParameterService.setOnBeautyFaceCallback(mOnBeautyFaceCallback);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: persist and report through the service, mark parameter data as set on the
                // context, then leave the screen.
                saveSFBParameter();
                mMeiwoContext.setMeiwoParameterData(true);
                exitSetMeiwo();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initializeCasioAdjust();
        // Bar steps index SKIN_SMOOTHING_VALUE directly, so the max of 6 keeps every step a valid
        // index.
        mSeekbarSkinSmoothing.setMax(SKIN_SMOOTHING_VALUE.length - 1);
        mSeekbarSkinSmoothing.setOnSeekBarChangeListener(mOnSeekBarSkinSmoothingChangeListener);
    }

    private void initializeCasioAdjust() {
        linearLayoutdimension = mLayout.findViewById(R.id.casio_meiwo_relighting_button);
        linearLayoutblackeye = mLayout.findViewById(R.id.casio_meiwo_depouch_button);
        linearLayoutthinface = mLayout.findViewById(R.id.casio_meiwo_face_slimming_button);
        linearLayoutbigeye = mLayout.findViewById(R.id.casio_meiwo_eyes_slimming_button);
        linearLayoutremovefeature = mLayout.findViewById(R.id.casio_meiwo_deblemish_button);

        RotateImageView rotateImageViewdimension = mLayout.findViewById(R.id.casio_meiwo_image_relighting_ratio);
        RotateImageView rotateImageViewblackeye = mLayout.findViewById(R.id.casio_meiwo_image_depouch_ratio);
        RotateImageView rotateImageViewthinface = mLayout.findViewById(R.id.casio_meiwo_image_face_slimming_ratio);
        RotateImageView rotateImageViewbigeye = mLayout.findViewById(R.id.casio_meiwo_image_eyes_slimming_ratio);
        RotateImageView rotateImageViewremovefeature = mLayout.findViewById(R.id.casio_meiwo_image_deblemish_ratio);

        rotateImageViews.add(rotateImageViewdimension);
        rotateImageViews.add(rotateImageViewblackeye);
        rotateImageViews.add(rotateImageViewthinface);
        rotateImageViews.add(rotateImageViewbigeye);
        rotateImageViews.add(rotateImageViewremovefeature);

        TextView textViewone = mLayout.findViewById(R.id.casio_meiwo_relighting_text);
        TextView textViewtwo = mLayout.findViewById(R.id.casio_meiwo_depouch_text);
        TextView textViewthree = mLayout.findViewById(R.id.casio_meiwo_face_slimming_text);
        TextView textViewfour = mLayout.findViewById(R.id.casio_meiwo_eyes_slimming_text);
        TextView textViewfive = mLayout.findViewById(R.id.casio_meiwo_deblemish_text);

        textViews.add(textViewone);
        textViews.add(textViewtwo);
        textViews.add(textViewthree);
        textViews.add(textViewfour);
        textViews.add(textViewfive);

        ImageView color0 = mLayout.findViewById(R.id.meiwo_skin_color_0);
        ImageView color1 = mLayout.findViewById(R.id.meiwo_skin_color_1);
        ImageView color2 = mLayout.findViewById(R.id.meiwo_skin_color_2);
        ImageView color3 = mLayout.findViewById(R.id.meiwo_skin_color_3);
        ImageView color4 = mLayout.findViewById(R.id.meiwo_skin_color_4);
        ImageView color5 = mLayout.findViewById(R.id.meiwo_skin_color_5);
        ImageView color6 = mLayout.findViewById(R.id.meiwo_skin_color_6);
        mColorImageView.add(color0);
        mColorImageView.add(color1);
        mColorImageView.add(color2);
        mColorImageView.add(color3);
        mColorImageView.add(color4);
        mColorImageView.add(color5);
        mColorImageView.add(color6);

        mSkinColorSize = mColorImageView.size();
        for (int i = 0; i < mSkinColorSize; i++) {
            mColorImageView.get(i).setOnClickListener(this);
        }

        linearLayoutdimension.setOnClickListener(this);
        linearLayoutblackeye.setOnClickListener(this);
        linearLayoutthinface.setOnClickListener(this);
        linearLayoutbigeye.setOnClickListener(this);
        linearLayoutremovefeature.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Swatch ids map to colorIndex 0–6; toggle ids pass their position and the current ratio
        // read from mSFBParameter, which is null until resume has run.
        switch (view.getId()) {
            case R.id.meiwo_skin_color_0:
                clickColorButton(0);
                break;
            case R.id.meiwo_skin_color_1:
                clickColorButton(1);
                break;
            case R.id.meiwo_skin_color_2:
                clickColorButton(2);
                break;
            case R.id.meiwo_skin_color_3:
                clickColorButton(3);
                break;
            case R.id.meiwo_skin_color_4:
                clickColorButton(4);
                break;
            case R.id.meiwo_skin_color_5:
                clickColorButton(5);
                break;
            case R.id.meiwo_skin_color_6:
                clickColorButton(6);
                break;
            case R.id.casio_meiwo_relighting_button:
                clickSetParameter(0, mSFBParameter.getRelightingRatio());
                break;
            case R.id.casio_meiwo_depouch_button:
                clickSetParameter(1, mSFBParameter.getDepouchRatio());
                break;
            case R.id.casio_meiwo_face_slimming_button:
                clickSetParameter(2, mSFBParameter.getFaceSlimmingRatio());
                break;
            case R.id.casio_meiwo_eyes_slimming_button:
                clickSetParameter(3, mSFBParameter.getEyeEnlargmentRatio());
                break;
            case R.id.casio_meiwo_deblemish_button:
                clickSetParameter(4, mSFBParameter.getDeblemishRatio());
                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored parameters once the service has rebuilt the native instance, so the
     * toggles, swatches and smoothing bar edit the saved values.
     */
    @Override
    public void resume() {
        super.resume();
        // After the first edit, casioExecute hands this same object to the service, so the view
        // and the service then work on one instance.
        mSFBParameter = mSetMeiwoParameterService.getBeautyMeParameter();
    }

    private void clickColorButton(int colorIndex) {
        updateSkinColor(colorIndex);
    }

    /**
     * Selects only the tapped swatch, then applies its strength as skin toning (index 5); the
     * stored progress is the swatch index, so swatch 3 stores ratio 166 (65%) and progress 3.
     */
    private void updateSkinColor(int colorIndex) {
        for (int i = 0; i < mSkinColorSize; i++) {
            if (i == colorIndex) {
                mColorImageView.get(i).setSelected(true);
            } else if (mColorImageView.get(i).isSelected()) {
                mColorImageView.get(i).setSelected(false);
            }
        }
        int mCasioMeiwoParameter = progressToBeautyMeParameterProgress(SKIN_COLOR_VALUE[colorIndex]);
        onCasioClick(5, mCasioMeiwoParameter, colorIndex);
    }

    /**
     * Works as a toggle: a non-zero current ratio switches the effect off, and a zero ratio
     * switches it on at its preset strength.
     */
    private void clickSetParameter(int parameterIndex, int ratio) {
        if (ratio != 0) {
            setNormalState(parameterIndex);
        } else {
            setPressState(parameterIndex);
        }
    }

    /**
     * Maps a 0–100 percentage to 0–255 with rounding: 50 gives round(127.5) = 128, 0 gives 0 and
     * 100 gives 255.
     */
    private int progressToBeautyMeParameterProgress(int progress) {
        return Math.round(255 * (progress * 1.0f / 100));

    }

    private void saveSFBParameter() {
        mSetMeiwoParameterService.saveSFBParameter(mMeiwoContext);
        mMeiwoContext.showToast(2131427729, 2000);
    }
    /**
     * Off state: off icon, label unselected, ratio and progress both 0, so the next tap on this
     * toggle turns it on again.
     */
    private void setNormalState(int parameterIndex) {
        rotateImageViews.get(parameterIndex).setImageResource(drawableNormal[parameterIndex]);
        textViews.get(parameterIndex).setSelected(false);
        int mCasioMeiwoParameter = progressToBeautyMeParameterProgress(0);
        onCasioClick(parameterIndex, mCasioMeiwoParameter, 0);
    }
    /**
     * On state: for index 1 (depouch), 50% becomes ratio 128 and progress 5.
     */
    private void setPressState(int parameterIndex) {
        rotateImageViews.get(parameterIndex).setImageResource(drawablePress[parameterIndex]);
        textViews.get(parameterIndex).setSelected(true);
        int mCasioMeiwoParameter = progressToBeautyMeParameterProgress(FIVE_CASIO_BEAUTY_ME_VALUE[parameterIndex]);
        onCasioClick(parameterIndex, mCasioMeiwoParameter, FIVE_CASIO_BEAUTY_ME_VALUE[parameterIndex] / 10);
    }

    /**
     * onCasioClick
     * @param index index
     * @param mCasioMeiwoParameter mCasioMeiwoParameter
     * @param mSeekbarProgress mSeekbarProgress
     */
    public void onCasioClick(int index, int mCasioMeiwoParameter, int mSeekbarProgress) {
        Log.e(TAG, "Casio Parameter Click index =" + index + "  progress =" + mCasioMeiwoParameter);
        // Indices 0–4 are the toggles, 5 is skin toning from the swatches and 6 is smoothing from
        // the bar. Each case sets the native-scale ratio and the UI progress together. An unknown
        // index changes nothing but still triggers a render.
        switch (index) {
            case 0:
                mSFBParameter.setRelightingRatio(mCasioMeiwoParameter);
                mSFBParameter.setRelightingRatioProgress(mSeekbarProgress);
                break;
            case 1:
                mSFBParameter.setDepouchRatio(mCasioMeiwoParameter);
                mSFBParameter.setDepouchRatioProgress(mSeekbarProgress);
                break;
            case 2:
                mSFBParameter.setFaceSlimmingRatio(mCasioMeiwoParameter);
                mSFBParameter.setFaceSlimmingRatioProgress(mSeekbarProgress);
                break;
            case 3:
                mSFBParameter.setEyeEnlargmentRatio(mCasioMeiwoParameter);
                mSFBParameter.setEyeEnlargmentRatioProgress(mSeekbarProgress);
                break;
            case 4:
                mSFBParameter.setDeblemishRatio(mCasioMeiwoParameter);
                mSFBParameter.setDeblemishRatioProgress(mSeekbarProgress);
                break;
            case 5:
                mSFBParameter.setSkinToningRatio(mCasioMeiwoParameter);
                mSFBParameter.setSkinToningRatioProgress(mSeekbarProgress);
                break;
            case 6:
                mSFBParameter.setSmoothingRatio(mCasioMeiwoParameter);
                mSFBParameter.setSmoothingRatioProgress(mSeekbarProgress);
                break;
            default:
                break;
        }
        // Cancels any render in flight and starts a new one with this object, which also becomes
        // the object saveSFBParameter reports and stores.
        mSetMeiwoParameterService.casioExecute(mSFBParameter);
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarSkinSmoothingChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Keeps the raw step as the progress before progress is overwritten with the 0–255
            // ratio, so step 3 gives 20% and then 51. This also fires for programmatic setProgress
            // calls, since fromUser is not checked.
            int mSeekbarProgress = progress;
            progress = progressToBeautyMeParameterProgress(SKIN_SMOOTHING_VALUE[progress]);
            onCasioClick(6, progress, mSeekbarProgress);
        }
    };


}
