/*
 * Runs the 3D capture mode's full-screen overlay on top of the camera preview and routes back
 * presses and pauses according to the guide pager's current page. showFullScreenView hides the
 * preview layout and registers an anonymous FullScreenView with the UiController. Its callbacks
 * read the pager's page index (0 to 3) and then cancel or end capture on the capture flow, open a
 * confirmation dialog, or notify the listener set through setOnBackPressedListener. The pager,
 * listener and retain-view callback are set after construction, and the overlay's back handler
 * uses the pager and the listener without null checks. The remaining public methods move simple
 * view updates onto the UI thread through the Activity context, or pass calls through to the
 * capture flow.
 */
package com.huawei.camera2.mode.d3d.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.mode.d3d.D3dMode;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.mode.d3d.mode.D3dCaptureFlowImpl;
import com.huawei.camera2.mode.d3d.view.D3DViewPager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class D3DUIControl {
    /**
     * Used only when back is pressed while the pager is detached: if this callback reports that it
     * is showing, the mode switches to photo mode and the overlay is hidden 400 ms later.
     */
    private D3dMode.RetainViewCallBack retainViewCallBack;
    public interface D3DViewChangeListener{
        void changeViewPager();
        void onBackPressed();
    }
    private final D3dCaptureFlowImpl d3dCaptureFlow;
    /**
     * Cast to Activity on every UI-thread hop, so it must be an Activity instance.
     */
    private Context mcontext;
    private UiController uiController;
    /**
     * Hidden while a full-screen view is up, and made visible again by hideFullScreenView or when
     * the overlay reports GONE.
     */
    private View preview_layout;
    private D3DViewChangeListener mD3DViewChangeListener;
    /**
     * Last pager page read by the back and pause handling, -1 until the first read. The cancel
     * dialog's positive button also checks it.
     */
    private int currentItem=-1;
    private D3DViewPager photoingGuideViewpager;
    /**
     * The most recently built cancel dialog. dissmissDialog and isDialogShown act on it.
     */
    private AlertDialog dialog;
    /**
     * Latest formatted percentage written by updateProgress and read by the text-setting runnables
     * it posts.
     */
    private String progress;
    private ID3dContext d3dContext;
    /**
     * Target of shimmerTipsView. While it is null, shimmering is skipped.
     */
    private View tipsView;
    public D3DUIControl(Context mcontext, View preview,D3dCaptureFlowImpl camera2Manager,UiController uiController,ID3dContext d3dContext) {
        this.mcontext=mcontext;
        preview_layout=preview;
        this.uiController=uiController;
        d3dCaptureFlow = camera2Manager;
        this.d3dContext=d3dContext;
    }

    public void setPhotoingGuideViewPager(D3DViewPager photoingGuideViewPager) {
        this.photoingGuideViewpager=photoingGuideViewPager;
    }
    
    /**
     * Posts the page change to the UI thread. Does nothing until a pager has been set.
     */
    public void setPhotoGuidePagerCurrentView(final int item,final boolean smoothScroll){
        Log.d("D3DUIControl", "photoingGuideViewpager="+photoingGuideViewpager+"  I="+item);
        if (photoingGuideViewpager != null) {
            ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {
    
                @Override
                public void run() {
                    photoingGuideViewpager.setCurrentItem(item, smoothScroll);
    
                }
            });
        }
    }
    
    /**
     * Resets the pager to page 0 without animation before the overlay is shown, so the back
     * handling starts in its page-0 branch.
     */
    public void showPhotoingGuideView(View view){
        setPhotoGuidePagerCurrentView(0, false);
        showFullScreenView(view);
    }
    
    /**
     * The whole sequence runs on the UI thread: it hides the preview, then hands the host a
     * FullScreenView that keeps the preview area, allows capture, disables flash, hides the main
     * UI area and accepts events.
     */
    public void showFullScreenView(final View view) {
        ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {

            @Override
            public void run() {

                preview_layout.setVisibility(View.GONE);
                uiController.showFullScreenView(new FullScreenView() {

                    @Override
                    public View getView() {
                        Log.d("D3DUIControl", view.toString());
                        return view;
                    }

                    @Override
                    public boolean isHideOnPause() {
                        // A detached pager always hides on pause. Otherwise currentViewChanged
                        // both decides and runs the page's cleanup: for example, page 1 cancels
                        // photographing and returns true, while page 2 returns false and keeps the
                        // overlay.
                        return photoingGuideViewpager.isAttachedToWindow() ? currentViewChanged() : true;
                    }

                    @Override
                    public boolean hasPreview() {
                        return true;
                    }

                    @Override
                    public boolean isEnableCapture() {
                        return true;
                    }

                    @Override
                    public boolean isNeedDisableFlash() {
                        return true;
                    }

                    @Override
                    public boolean onBackPressed() {
                        Log.d("D3DUIControl", "onBackPressed _____" + view.toString());
                        Log.d("D3DUIControl",
                                "isAttachedToWindow=" + photoingGuideViewpager.isAttachedToWindow());
                        // When the pager is not attached, the press goes to
                        // onGuideViewBackPressed, which acts only if the retain-view callback is
                        // showing.
                        if (!photoingGuideViewpager.isAttachedToWindow()) {
                            onGuideViewBackPressed();
                        } else {
                            currentItem = photoingGuideViewpager.getCurrentItem();
                            Log.d("D3DUIControl", "onBackPressed _____" + "currentItem=" + currentItem);
                            // Page 0 notifies the listener, cancels capture and hides the overlay.
                            // Pages 1 and 2 ask for confirmation first. Page 3 hides the overlay
                            // and marks processing as ended. Any other index does nothing.
                            switch (currentItem) {
                                case 0:
                                    Log.d("D3DUIControl", "PHOTOING_VIEW=" + currentItem);
                                    mD3DViewChangeListener.onBackPressed();
                                    canclePhotoing();
                                    hideFullScreenView();
                                    break;
                                case 1:
                                    Log.d("D3DUIControl", "PHOTOING_VIEW=" + currentItem);
                                    showPhotoingCancleDialog();
                                    break;
                                case 2:
                                    showPhotoingCancleDialog();
                                    break;
                                case 3:
                                    hideFullScreenView();
                                    endCaptureProcessing();
                                    break;                                
                                default:
                                    break;
                            }
                        }
                        // Every branch reports the back press as handled.
                        return true;
                    }

                    @Override
                    public boolean canAcceptEvent() {
                        return true;
                    }

                    @Override
                    public List<MainUiAears> needHideAreas() {
                        // A new list is built on each call, and it holds only the main UI area.
                        List<MainUiAears> hideAears = new ArrayList<>();
                        hideAears.add(MainUiAears.MAIN_UI_AEARS);
                        return hideAears;
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // Only GONE restores the preview. VISIBLE or INVISIBLE leave it hidden.
                        if (visibility == View.GONE) {
                            preview_layout.setVisibility(View.VISIBLE);
                        }

                    }
                });

            }
        });
    }
    
    /**
     * Switches to the photo mode by class name, then queues message 100 so that uiHandler hides
     * the overlay 400 ms later.
     */
    private void onGuideViewBackPressed() {
        if (retainViewCallBack != null && retainViewCallBack.isShowing()) {
            d3dContext.changeMode("com.huawei.camera2.mode.photo.PhotoMode");
            uiHandler.sendEmptyMessageDelayed(100, 400);
        }
    }

  
    
    /**
     * Refreshes currentItem from the pager when there is one, otherwise it reuses the stored
     * value; at the initial -1 it returns true with no side effect. Pages 2 and 3 keep the
     * overlay. Page 0 notifies the listener and page 1 cancels photographing, and both return
     * true.
     */
    private boolean currentViewChanged(){
        boolean hideImmediately=true;
        if(photoingGuideViewpager!=null){
            currentItem=  photoingGuideViewpager.getCurrentItem();  
        } 
        if (currentItem == 2 || currentItem == 3) {
            hideImmediately=false;
        } else if (currentItem == 0) {
            if(mD3DViewChangeListener!=null){
                mD3DViewChangeListener.onBackPressed();
            }
 
        }else if (currentItem == 1) {
            if(d3dCaptureFlow!=null){
                d3dCaptureFlow.canclePhotoing();
            }
        }
        
        return hideImmediately;
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. Only
     * message 100 is acted on, and it hides the overlay.
     */
    private Handler uiHandler=new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("D3DUIControl", "msg.what="+msg.what);
            switch (msg.what) {
                case 100:   
                    hideFullScreenView();
                    break;

                default:
                    break;
            }
        }
        
    };
    
    /**
     * Reached directly, or through the delayed message 100. The UI controller hides the overlay
     * before the preview layout becomes visible.
     */
    public void hideFullScreenView() {
        ActivityUtil.runOnUiThread((Activity)mcontext, new Runnable() {
            
            @Override
            public void run() {
                uiController.hideFullScreenView();
                preview_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    
    /**
     * With a repeat count of 2 and 500 ms per cycle, the view blinks three times, 1.5 s in all.
     * The new background is applied just before the animation starts on the UI thread.
     */
    public void updateUIBackground(final View view, final int resoueceID) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0,1.0f);
        animator.setRepeatCount(2);  
        animator.setDuration(500);  
        ActivityUtil.runOnUiThread((Activity)mcontext, new Runnable() {
            
            @Override
            public void run() {
                view.setBackgroundResource(resoueceID);
                animator.start();
            }
        });

    }

    public void deleteImageResource(final View view) {
        ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {

            @Override
            public void run() {
                view.setBackground(null);
            }
        });

    }

    
    /**
     * Marshals setEnabled onto the UI thread, so callers on worker threads can use it.
     */
    public void setViewEnabled(final View view, final boolean tag) {
        ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {
            
            @Override
            public void run() {
                view.setEnabled(tag);
            }
        });

    }

    /**
     * A null view is tolerated; it is checked on the UI thread.
     */
    public void updateTIPS(final TextView view, final String tips) {
        ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {
            
            @Override
            public void run() {
                if (view != null) {
                    view.setText(tips);
                }
            }
        });


    }
    
    /**
     * Blocks the calling thread by sleeping each step, so it must not run on the UI thread.
     * Counting from 0 to 50 takes 51 steps of 50 ms, about 2.5 s. Any run that ends at 100 sleeps
     * 1 s per step, plus 300 ms after posting 100. If progressBegin is greater than progressEnd,
     * nothing happens.
     */
    public void updateProgress(final TextView view,final int progressBegin , final int progressEnd) {
          for(int i=progressBegin;i<=progressEnd;i++){
              // Step i becomes the fraction i/100, for example 37 becomes 0.37, and LocalizeUtil
              // formats it as a localized percentage with zero fraction digits.
              progress=LocalizeUtil.getPercentString(((double)i)/100, 0);
              Log.d("D3DUIControl", "local_progress="+progress);
              try {
                   if(progressEnd==100){
                       Thread.sleep(1000);
                   }else{
                       Thread.sleep(50);
                   }
                   ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {          
                       @Override
                       public void run() {
                           if (view != null) {
                               view.setText(progress);
                           }
                       }
                   });
                   
                   if(i==100){
                       Thread.sleep(300);
                   }
              } catch (InterruptedException e) {
                  // An interrupted sleep is logged, and the loop moves on to the next step.
                  Log.d("D3DUIControl", "updateProgress"+"  InterruptedException "+e.getMessage());
              }
        }
    }
    
    /**
     * Negative button: only dismisses. Positive button: dismisses, cancels and hides the overlay
     * when currentItem is 0, and always notifies the listener.
     */
    private void showPhotoingCancleDialog(){
        ActivityUtil.runOnUiThread((Activity) mcontext, new Runnable() {
            
            @Override
            public void run() {
              dialog = new AlertDialog.Builder(mcontext).setMessage(
                      2131428177).setNegativeButton(2131428163,
                      new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(
                                  DialogInterface dialog,
                                  int id) {
                              dialog.dismiss();
                          }
                      }).setPositiveButton(
                      2131428176,
                      new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(
                                  DialogInterface dialog,
                                  int id) {
                              dialog.dismiss();
                                if (currentItem == 0) {
                                    canclePhotoing();
                                    hideFullScreenView();
                                }                            
                                mD3DViewChangeListener.onBackPressed();
                          }
                      }).create();
              dialog.show();  
              // Colouring happens after show(), because the dialog's buttons are only available
              // once it has been shown.
              setButtonTextColor();
            }
        });
    }

    private void setButtonTextColor() {
        if (dialog != null) {
          Button positivebutton = dialog
                  .getButton(DialogInterface.BUTTON_POSITIVE);       
          Log.d("D3DUIControl", "positivebutton="+positivebutton);
          if (positivebutton != null) {
              positivebutton.setTextColor(Color.RED);
          }
      }
  }
    
    
    /**
     * Dismisses only a dialog that is currently showing. Calling it with none is a no-op.
     */
    public void dissmissDialog(){
        if ((dialog != null) && isDialogShown()) {
            dialog.dismiss();
        }
    }
    
    public View getPreview() {
        return preview_layout;
    }
    
    /**
     * Cancels photographing first, then marks capture processing as ended on the same capture
     * flow.
     */
    public void canclePhotoing(){
        Log.d("D3DUIControl", "canclePhotoing");
        d3dCaptureFlow.canclePhotoing();
        d3dCaptureFlow.setCaptureProcessingEnd();
    }
    
    
    public void endCaptureProcessing(){
        Log.d("D3DUIControl", "endCaptureProcessing");
        d3dCaptureFlow.setCaptureProcessingEnd();
    }
    
    public void setFileInfo(int data,String filePath,int type){
        Log.d("D3DUIControl", "setFileInfo="+data);
        d3dCaptureFlow.setFileInfo(data, filePath, type);
    }
    public void setOnBackPressedListener(D3DViewChangeListener d3DViewChangeListener){
        this.mD3DViewChangeListener=d3DViewChangeListener;
    }


    public void setTipsView(View view) {
        this.tipsView=view;
    }

    public void shimmerTipsView() {
        if (tipsView != null) {
            D3DAnimationUtils.glintAnimation(tipsView, 500, 3, mcontext);
        }
    }


    /**
     * Returns false only while the pager is shown on page 1 or 2. A missing or hidden pager gives
     * true.
     */
    public boolean needDestroyPipeline() {
        if (photoingGuideViewpager == null || !photoingGuideViewpager.isShown()) {
            return true;
        }
        if (photoingGuideViewpager.getCurrentItem() == 1||photoingGuideViewpager.getCurrentItem() == 2) {
            return false;
        }
        return true;
    }
    
    public boolean isDialogShown() {
         return dialog!=null && dialog.isShowing();
    }

    public void releaseKeyFrameBuffer() {
        d3dCaptureFlow.releaseBuffer();
    }   
    
    
    public void setGuideFullScreenViewCallBack(D3dMode.RetainViewCallBack guideFullscreenViewCallBack) {
        this.retainViewCallBack=guideFullscreenViewCallBack;
    }
    
    public void destroyCameraServiceHost(int index){
        d3dCaptureFlow.destroyCameraServiceHost(index); 
    }
}
