/*
 * Tips screen shown before the feature starts. The constructor inflates the layout, picks title
 * and description strings according to isCasioMeiwoSupported, and wires two buttons. Start sets
 * the beauty-me state to 1 and switches the feature on. It then sends "Switch2Front" when the rear
 * camera is active, or "RegisterFace" when the front camera is already active. Shut and the back
 * key both run onBackPressed, which is overridden to skip the base confirmation dialog: it sets
 * the state, runs the positive exit and switches the feature off. The capture button is visible
 * only if setParam received a non-null value before the latest resume.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Util;

public class MeiwoTipsView extends AbstractMeiwoView {
    private View mLayout;
    private View mShutBeautyButton;
    private View mStartBeautyButton;
    private String mParam;

    public MeiwoTipsView(IMeiwoContext context) {
        super(context);
        mLayout = ((LayoutInflater)context.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(2130968636, null);
        mShutBeautyButton = mLayout.findViewById(R.id.button_shut_beauty);
        mStartBeautyButton = mLayout.findViewById(R.id.button_start_beauty);
        TextView mBeautyMeTiltle = (TextView) mLayout.findViewById(R.id.beautyme_tips_tiltle);
        TextView mPerfectSelf = (TextView)mLayout.findViewById(R.id.perfect_self_tiltle);
        TextView mStandardBeauty = (TextView)mLayout.findViewById(R.id.standard_beauty_tiltle);

        // Title, first subtitle and start-button accessibility text each come from one of two
        // string sets, chosen once at construction.
        if (mMeiwoContext.isCasioMeiwoSupported()) {
            mBeautyMeTiltle.setText(context.getContext().getResources().getString(2131427730));
            mPerfectSelf.setText(context.getContext().getResources().getString(2131427731));
            mStartBeautyButton.setContentDescription(context.getContext().getResources().getString(2131427731));
        } else {
            mBeautyMeTiltle.setText(context.getContext().getResources().getString(2131427644));
            mPerfectSelf.setText(context.getContext().getResources().getString(2131427643));
            mStartBeautyButton.setContentDescription(context.getContext().getResources().getString(2131427485));
        }
        // The same typeface helper is applied to all three title views, including the standard one
        // whose text is left as inflated.
        Util.setLKTypeFace(context.getContext(), mBeautyMeTiltle, mPerfectSelf, mStandardBeauty);
        initializeButtonAction();
    }

    private void initializeButtonAction() {
        mShutBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shut button uses the same path as the hardware back key.
                onBackPressed();
            }
        });
        mStartBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state and switch are set before the command is sent, so the feature is
                // already on when the camera switch or face registration starts.
                confirmBeautyMeTips();
                openMeiwo();
                if (!mMeiwoContext.isFrontCamera()) {
                    mMeiwoContext.getCommander().sendCommand("Switch2Front");
                } else {
                    mMeiwoContext.getCommander().sendCommand("RegisterFace");
                }
            }
        });
    }

    public void hide() {
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume() {
        // Re-checked on every resume so a setParam call made while paused takes effect.
        initializeButtonLayout();
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    public boolean isHideOnPause() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the base class, no dialog is shown; the state is set, the positive exit sends
        // "None", and the switch is turned off, in that order.
        confirmBeautyMeTips();
        positiveBackPressed();
        closeMeiwo();
        return true;
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    private void closeMeiwo() {
        mMeiwoContext.getSwitchParameter().set("off");
    }

    private void openMeiwo() {
        mMeiwoContext.getSwitchParameter().set("on");
    }

    private void confirmBeautyMeTips() {
        // Both the start path and the back path write the state value 1.
        mMeiwoContext.getStateParameter().setBeautyMeState(1);
    }

    private void initializeButtonLayout() {
        View view = mLayout.findViewById(R.id.button_capture);
        // A null mParam hides the capture button; any non-null string, even empty, shows it.
        view.setVisibility(mParam != null ? View.VISIBLE : View.GONE);
    }

    public void setParam(String param) {
        mParam = param;
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        this.orientation = degree;
        // Degrees of 180 mod 360, such as 180 or 540, leave the layout unrotated. In Java, -180 %
        // 360 is -180, so -180 still rotates.
        if (orientation % 360 != 180) {
            RotateRelativeLayout rotateRelativeLayout = (RotateRelativeLayout) mLayout.findViewById(R.id.beautyme_tips);
            // The raw degree is converted by the landscape/portrait helper before it reaches the
            // rotating layout, which may be absent.
            int ori = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(degree);
            if (rotateRelativeLayout != null) {
                rotateRelativeLayout.setOrientation(ori, animation);
            }
        }
    }
}
