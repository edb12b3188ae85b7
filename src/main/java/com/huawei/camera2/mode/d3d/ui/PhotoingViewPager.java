/*
 * Drives the capture screen of a nine-key-frame shoot. Capture status codes arrive through
 * stausChange, which swaps the head background and guide tip through updateUI. The first time each
 * key-frame code arrives, it also plays a sound, enables one of nine round views and moves a guide
 * arrow through showArrowByFrame. frameCount and mKeyFrameMap together record which frame was
 * handled last and which are still missing, and the arrow choice reads both. clearData resets the
 * rounds, the arrows and that shared state; it runs on the cancel button, on back press and on
 * status 11. initView must run before addListener or stausChange, since both use the views it
 * looks up.
 */
package com.huawei.camera2.mode.d3d.ui;

import com.huawei.camera.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class PhotoingViewPager extends BasePager {
    private static final String TAG = "PhotoingViewPager";
    /**
     * Root of the capture screen; every view here is looked up inside it, and getView hands it
     * out.
     */
    public View photoing_layout;
    private D3DUIControl d3DUIControl;

    private ImageButton imb_cancle;
    
    private TextView iv_round_1;
    private TextView iv_round_2;
    private TextView iv_round_3;
    private TextView iv_round_4;
    private TextView iv_round_5;
    private TextView iv_round_6;
    private TextView iv_round_7;
    private TextView iv_round_8;
    private TextView iv_round_9;

    private ImageView iv_arrow2;
    private ImageView iv_arrow;

    private TextView tv_guide;
    private ImageView iv_head;
    /**
     * Index of the key frame that showArrowByFrame handled last; 0 means none since the last
     * reset, which selects the first-capture branch there.
     */
    private int frameCount = 0;

    // key frame index (1..9) -> index once captured, 0 while still missing
    private HashMap<Integer,Integer> mKeyFrameMap;

    /**
     * Only stores references; no view is looked up until initView runs.
     */
    public PhotoingViewPager(Context context, View photoingview, D3DUIControl d3DUIControl) {
        this.photoing_layout = photoingview;
        this.d3DUIControl = d3DUIControl;
        this.context = context;
    }

    @Override
    public void initView() {
        imb_cancle = (ImageButton) photoing_layout.findViewById(R.id.imb_cancle);

        iv_round_1 = (TextView) photoing_layout.findViewById(R.id.iv_round_1);
        iv_round_2 = (TextView) photoing_layout.findViewById(R.id.iv_round_2);
        iv_round_3 = (TextView) photoing_layout.findViewById(R.id.iv_round_3);
        iv_round_4 = (TextView) photoing_layout.findViewById(R.id.iv_round_4);
        iv_round_5 = (TextView) photoing_layout.findViewById(R.id.iv_round_5);
        iv_round_6 = (TextView) photoing_layout.findViewById(R.id.iv_round_6);
        iv_round_7 = (TextView) photoing_layout.findViewById(R.id.iv_round_7);
        iv_round_8 = (TextView) photoing_layout.findViewById(R.id.iv_round_8);
        iv_round_9 = (TextView) photoing_layout.findViewById(R.id.iv_round_9);

        iv_arrow2 = (ImageView) photoing_layout.findViewById(R.id.iv_arrow2);
        iv_arrow = (ImageView) photoing_layout.findViewById(R.id.iv_arrow);

        tv_guide = (TextView) photoing_layout.findViewById(R.id.tv_guide);
        iv_head = (ImageView) photoing_layout.findViewById(R.id.iv_head);

        // Every index from 1 to 9 starts at 0, so the arrow logic counts them all as still
        // missing.
        mKeyFrameMap = new HashMap<>();
        for (int i = 1;i <= 9;i++) {
            mKeyFrameMap.put(i,0);
        }
    }

    @Override
    public View getView() {
        return photoing_layout;
    }

    @Override
    public void addListener() {
        imb_cancle.setOnClickListener(this);
        // On back press this pager only resets its own state; changeViewPager is left empty.
        d3DUIControl.setOnBackPressedListener(new D3DUIControl.D3DViewChangeListener() {

            @Override
            public void changeViewPager() {}

            @Override
            public void onBackPressed() {
                clearData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG,"onclick ");
        switch (v.getId()) {
            case R.id.imb_cancle:
                Log.d(TAG,"imb_cancle start");
                // Cancels capture and hides the full-screen view before wiping local state, so the
                // next shoot starts with no rounds lit.
                d3DUIControl.canclePhotoing();
                d3DUIControl.hideFullScreenView();
                clearData();
                break;
            default:
                break;
        }
    }

    public void clearData() {
        // The map is only created in initView, so a call before initView does nothing instead of
        // touching null views.
        if (null != mKeyFrameMap) {
            d3DUIControl.setViewEnabled(iv_round_1, false);
            d3DUIControl.setViewEnabled(iv_round_2, false);
            d3DUIControl.setViewEnabled(iv_round_3, false);
            d3DUIControl.setViewEnabled(iv_round_4, false);
            d3DUIControl.setViewEnabled(iv_round_5, false);
            d3DUIControl.setViewEnabled(iv_round_6, false);
            d3DUIControl.setViewEnabled(iv_round_7, false);
            d3DUIControl.setViewEnabled(iv_round_8, false);
            d3DUIControl.setViewEnabled(iv_round_9, false);

            d3DUIControl.deleteImageResource(iv_arrow);
            d3DUIControl.deleteImageResource(iv_arrow2);

            // Resetting to 0 makes the next captured frame take the first-capture branch of
            // showArrowByFrame.
            frameCount = 0;

            for (int i = 1;i <= 9;i++) {
                mKeyFrameMap.put(i,0);
            }
        }
    }

    // Each key-frame status lights its round once and updates the guide arrow
    public void stausChange(int status) {
        Log.d(TAG,"status="+status);
        switch (status){
            // This status only refreshes the head and tip; it marks no frame.
            case 10:
                updateUI(true,2131428170);
                break;
            case 61696:
                updateUI(true,2131428170);
                // The isEnabled check limits the sound, the enabling and the arrow update to an
                // arrival of this status while round 1 is disabled; repeats only refresh the tip.
                if(!iv_round_1.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_1, true);
                    // Frames 1 and 9 call the one-resource overload, while frames 2 to 8 pass two
                    // resources.
                    showArrowByFrame(1,2130837848);
                }
                break;
            case 61568:
                updateUI(true,2131428170);
                if(!iv_round_2.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_2, true);
                    showArrowByFrame(2,2130837856,2130837857);
                }
                break;
            case 61504:
                updateUI(true,2131428170);
                if(!iv_round_3.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_3, true);
                    showArrowByFrame(3,2130837858,2130837859);
                }
                break;
            case 61472:
                updateUI(true,2131428170);
                if(!iv_round_4.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_4, true);
                    showArrowByFrame(4,2130837860,2130837861);
                }
                break;
            case 61456:
                updateUI(true,2131428170);
                if(!iv_round_5.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_5, true);
                    showArrowByFrame(5,2130837862,2130837863);
                }
                break;
            case 61448:
                updateUI(true,2131428170);
                if(!iv_round_6.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_6, true);
                    showArrowByFrame(6,2130837849,2130837850);
                }
                break;
            case 61444:
                updateUI(true,2131428170);
                if(!iv_round_7.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_7, true);
                    showArrowByFrame(7,2130837851,2130837852);
                }
                break;
            case 61442:
                updateUI(true,2131428170);
                if(!iv_round_8.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_8, true);
                    showArrowByFrame(8,2130837853,2130837854);
                }
                break;
            case 61441:
                updateUI(true,2131428170);
                if(!iv_round_9.isEnabled()){
                    playSound();
                    d3DUIControl.setViewEnabled(iv_round_9, true);
                    showArrowByFrame(9,2130837855);
                }
                break;
            // Both codes take the same cannot-photo branch of updateUI.
            case 32768:
            case 61952:
                updateUI(false,2131428171);
                break;
            // Wipes all progress first, then asks the controller to show guide page 1.
            case 11:
                clearData();
                d3DUIControl.setPhotoGuidePagerCurrentView(1, true);
                break;
            case 32769:
                Log.d(TAG,"REC_SHOOT_FACETOFAR");
                updateUI(false,2131428173);
                break;
            default:
                break;
        }
    }

    private void playSound() {
        SoundUtil.playSound(context,0);
    }

    /**
     * Only the head background depends on isCanPhoto; both branches set the tip text from stringId
     * in the same way.
     */
    private void updateUI(boolean isCanPhoto, int stringId) {
        if (isCanPhoto) {
            d3DUIControl.updateUIBackground(iv_head,2130837830);
            d3DUIControl.updateTIPS(tv_guide,getStatusInfo(stringId));
        } else {
            d3DUIControl.updateUIBackground(iv_head,2130837829);
            d3DUIControl.updateTIPS(tv_guide,getStatusInfo(stringId));
        }
    }

    /**
     * Chooses the arrow image after a frame is captured: resource1 goes with still-missing lower
     * indices and resource2 with still-missing higher ones.
     */
    private void showArrowByFrame(int count, int resource1, int resource2) {
        // Repeating the frame handled last changes nothing, not even the map.
        if (frameCount == count) {
            return;
        }

        boolean upSelsectRound = false;
        boolean belowSelsectRound = false;

        mKeyFrameMap.put(count,count);
        // iv_arrow2 is filled only by the count == 5 first-capture branch, so every later call
        // clears it first.
        d3DUIControl.deleteImageResource(iv_arrow2);

        Log.d(TAG, "showArrowByFrame: frameCount= " + frameCount + " count= " + count
                  + " resource1= " + resource1 + " resource2= " + resource2);

        // On the first capture after a reset, the position alone decides: indices 1 to 4 get
        // resource1, 5 gets both arrows, and 6 to 9 get resource2.
        if (frameCount == 0) {
            if (count < 5) {
                d3DUIControl.updateUIBackground(iv_arrow, resource1);
            } else if (count == 5) {
                d3DUIControl.updateUIBackground(iv_arrow, resource1);
                d3DUIControl.updateUIBackground(iv_arrow2, resource2);
            } else {
                d3DUIControl.updateUIBackground(iv_arrow, resource2);
            }

            frameCount = count;
            return;
        }

        // Flags whether any still-missing index lies above or below count; count itself fails both
        // tests. The HashMap's order does not matter, because only the two flags are kept.
        for (Map.Entry<Integer,Integer> entry : mKeyFrameMap.entrySet()) {
            if (entry.getKey() > count && entry.getValue() == 0) {
                upSelsectRound = true;
            } else if (entry.getKey() < count && entry.getValue() ==0) {
                belowSelsectRound = true;
            }
        }

        Log.d(TAG,"showArrowByFrame: upSelsectRound " + upSelsectRound + " belowSelsectRound " + belowSelsectRound);

        // Moving upward prefers a missing higher frame, and moving downward a missing lower one.
        // For example, if frames 3 then 5 are captured, 1, 2, 4 and 6 to 9 are missing and both
        // flags are true; since 3 < 5, resource2 shows. If 4 comes next, frameCount 5 > 4 and 1
        // and 2 are missing, so resource1 shows.
        if (frameCount < count) {
            frameCount = count;
            if (upSelsectRound) {
                d3DUIControl.updateUIBackground(iv_arrow, resource2);
                Log.d(TAG,"showArrowByFrame: frameCount<count  resource2 " + resource2);
                return;
            } else if (belowSelsectRound) {
                d3DUIControl.updateUIBackground(iv_arrow, resource1);
                Log.d(TAG,"showArrowByFrame:  frameCount<count  resource1 " + resource1);
                return;
            }
        } else {
            frameCount = count;
            if (belowSelsectRound) {
                d3DUIControl.updateUIBackground(iv_arrow, resource1);
                Log.d(TAG,"showArrowByFrame:  frameCount>count  resource1 " + resource1);
                return;
            } else if (upSelsectRound) {
                d3DUIControl.updateUIBackground(iv_arrow, resource2);
                Log.d(TAG,"showArrowByFrame:  frameCount>count  resource2 " + resource2);
                return;
            }
        }

        // Reached only when no index besides count is still missing, so the arrow is removed.
        d3DUIControl.deleteImageResource(iv_arrow);
    }

    /**
     * For frames 1 and 9: one image, shown while any frame is still missing and removed once all
     * nine are captured.
     */
    private void showArrowByFrame(int count, int resource1) {
        if (frameCount == count){
            return;
        }

        mKeyFrameMap.put(count,count);

        // The first capture leaves iv_arrow2 as it is, unlike later calls.
        if (frameCount == 0){
            d3DUIControl.updateUIBackground(iv_arrow, resource1);
            frameCount = count;
            return;
        }

        d3DUIControl.deleteImageResource(iv_arrow2);
        frameCount = count;

        boolean unSelsectRound = false;

        for (Map.Entry<Integer,Integer> entry : mKeyFrameMap.entrySet()) {
            if (entry.getValue() == 0) {
                unSelsectRound = true;
                break;
            }
        }

        if (unSelsectRound) {
            d3DUIControl.updateUIBackground(iv_arrow, resource1);
        } else {
            d3DUIControl.deleteImageResource(iv_arrow);
        }
    }

    /**
     * Resolves a string resource id through the pager's context; updateUI routes every tip through
     * it.
     */
    public String getStatusInfo(int status) {
        return context.getResources().getString(status);
    }
}
