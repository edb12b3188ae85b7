/*
 * Builds the 3D mode's four-page guide pager and its preview wrapper, and wires them to the
 * capture flow. init must run first: it creates the preview wrapper, inflates the pager with its
 * pages, and registers a capture-start callback and a status listener on the capture flow. When
 * capture starts, the first page is cleared and the pager is shown full screen through
 * D3DUIControl. Each later status change from the flow is passed on to three of the page objects
 * and to the preview wrapper. D3DUIControl receives the same pager and branches on its page index
 * for back and pause handling.
 */
package com.huawei.camera2.mode.d3d.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.mode.d3d.adapter.D3DPagerAdapter;
import com.huawei.camera2.mode.d3d.mode.D3dCaptureFlowImpl;
import com.huawei.camera2.mode.d3d.ui.BasePager;
import com.huawei.camera2.mode.d3d.ui.GuideFullscreenView;
import com.huawei.camera2.mode.d3d.ui.ModelFailViewPager;
import com.huawei.camera2.mode.d3d.ui.ModelingViewPager;
import com.huawei.camera2.mode.d3d.ui.PhotoSucessSexChoicViewpager;
import com.huawei.camera2.mode.d3d.ui.PhotoingViewPager;
import com.huawei.camera2.mode.d3d.ui.PreviewView;
import com.huawei.camera2.mode.d3d.view.D3DViewPager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class D3DUiManger {
    private Context context;
    private D3DUIControl d3DUIControl;
    private D3DPagerAdapter photoingPagerAdapter;
    private D3DViewPager photoingGuideViewpager;
    private View photoing_layout,photo_sucess_sexchoice_layout,modeling_layout,guideView,modeling_fail_layout;
    private final D3dCaptureFlowImpl d3dCaptureFlow;
    private GuideFullscreenView guideFullscreenView;
    private PhotoingViewPager photoingViewPager;/*开始拍照界面*/
    private ModelingViewPager modelingViewPager;/*开始生成界面*/
    private PhotoSucessSexChoicViewpager photoSucessSexChoicViewpager;//拍照完成选择性别界面
    private PreviewView previewView;
    private ID3dContext mD3dContext;


    /**
     * Relies on init having created the first page and the pager. Showing the pager also resets it
     * to page 0.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            Log.d("D3DUiManger", "D3DUiManger On CaptureBtnPress");
            photoingViewPager.clearData();
            d3DUIControl.showPhotoingGuideView(photoingGuideViewpager);

        }
    };
    
    /**
     * Status 11 also calls initSwitch on the sex-choice page before the status is broadcast. Every
     * status then reaches the first three page objects in pager order, and finally the preview
     * wrapper.
     */
    private D3dCaptureFlowImpl.D3DstatusListener d3DstatusListener=new D3dCaptureFlowImpl.D3DstatusListener() {        
        @Override
        public void d3dStatusChanged(boolean isPhotoing, int status) {
            /**UI相关处理**/
            if (status == 11) {
                Log.d("D3DUiManger", "initSwitch");
                photoSucessSexChoicViewpager.initSwitch();
            }
            Log.d("D3DUiManger", "photoingViewPager status="+status);
            photoingViewPager.stausChange(status);
            photoSucessSexChoicViewpager.statusChange(status);      
            modelingViewPager.statusChange(status);
            Log.d("D3DUiManger", "previewView status="+status);
            previewView.statusChange(status);
            
        }

        @Override
        public void onKeyFrameConvey(ArrayList list) {
            modelingViewPager.setKeyFrame(list);
        }
        
        @Override
        public void remindUser() {
            previewView.remindUser();
        }

    };
    
    /**
     * Scroll events are ignored. Only selecting page 2 tells the modeling page that it became
     * current.
     */
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageSelected(int position) {
         switch (position) {
        case 2:
          modelingViewPager.currentPageSelected();
            break;

        default:
            break;
        }
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
         
        }
    };
    


    public D3DUiManger(Context context,D3DUIControl d3DUIControl,D3dCaptureFlowImpl d3dCaptureFlow,ID3dContext mD3dContext) {
        this.context=context;
        this.d3DUIControl=d3DUIControl;
        this.d3dCaptureFlow=d3dCaptureFlow;
        this.mD3dContext=mD3dContext;
    }
    
    /**
     * Order matters: the preview wrapper needs D3DUIControl's preview, and the pages must exist
     * before the listeners are registered, because those callbacks dereference them.
     */
    public void init(){
        Log.d("D3DUiManger", "init");
        initPreview();
        initPhotoingViewPager();
        addListener();
        Log.d("D3DUiManger", "initend");
    }
    
    
    private void addListener() {
        Log.d("D3DUiManger", "captureProcessCallback="+captureProcessCallback);
        d3dCaptureFlow.addCaptureProcessCallback(captureProcessCallback);//设置拍照回调函数，监听拍照事件   	
    	Log.d("D3DUiManger", "d3DstatusListener="+d3DstatusListener);
        d3dCaptureFlow.setD3DstatusListener(d3DstatusListener);  
    }
    
    
    /**
     * Built once. Later calls keep the existing wrapper.
     */
    private void initPreview() {
        View preview_layout = d3DUIControl.getPreview();
        if (previewView == null) {
            previewView = new PreviewView(preview_layout, d3DUIControl, context);
        }
    }
    
    /**
     * Requires init to have created the preview wrapper.
     */
    public void orientionChanged(int status){
        Log.d("D3DUiManger", "STATUS=="+status);
        previewView.orientionChanged(status);
    }
    
    /**
     * Layouts and page objects are created only when still null, so repeated calls reuse them. The
     * failure page, however, is rebuilt on every call. The adapter is set only the first time, so
     * lists built by later calls are not handed to the pager.
     */
    public void initPhotoingViewPager(){
        List<BasePager> photoingList=new ArrayList<BasePager>();
            if (photoingGuideViewpager == null) {
                photoingGuideViewpager = (D3DViewPager) View.inflate(context, 2130968784, null);
            }
            if (photoing_layout == null) {
                photoing_layout = View.inflate(context, 2130968785, null);
            }
            if (photo_sucess_sexchoice_layout == null) {
                photo_sucess_sexchoice_layout = View.inflate(context, 2130968783,
                        null);
            }
            if (modeling_layout == null) {
                modeling_layout = View.inflate(context, 2130968782, null);
            }
            if (modeling_fail_layout == null) {
                modeling_fail_layout = View.inflate(context, 2130968738, null);
            }
            if (photoingViewPager == null) {
                photoingViewPager = new PhotoingViewPager(context, photoing_layout, d3DUIControl);
            }
            if (photoSucessSexChoicViewpager == null) {
                photoSucessSexChoicViewpager = new PhotoSucessSexChoicViewpager(context,
                        photo_sucess_sexchoice_layout, d3DUIControl,mD3dContext,this);
            }
            if (modelingViewPager == null) {
                modelingViewPager = new ModelingViewPager(context, modeling_layout, d3DUIControl,mD3dContext,this);
            }
            ModelFailViewPager modelFailViewPager=new ModelFailViewPager(context, modeling_fail_layout, d3DUIControl);     
            // These insertion indices are the page numbers that D3DUIControl's back handling,
            // needDestroyPipeline and the page-2 selection listener switch on.
            photoingList.add(0, photoingViewPager);
            photoingList.add(1, photoSucessSexChoicViewpager);
            photoingList.add(2, modelingViewPager);
            photoingList.add(3, modelFailViewPager);
            if (photoingPagerAdapter == null) {
                photoingPagerAdapter = new D3DPagerAdapter(photoingList);
                Log.d("D3DUiManger", "setAdapter="+photoingPagerAdapter);
                photoingGuideViewpager.setAdapter(photoingPagerAdapter);
            }
  
        Log.d("D3DUiManger", "photoingGuideViewpager="+photoingGuideViewpager);
        d3DUIControl.setPhotoingGuideViewPager(photoingGuideViewpager);
        photoingGuideViewpager.addOnPageChangeListener(pageChangeListener);
    }
    
    
    /**
     * The guide layout and its wrapper are created once, but initGuidePage runs on every call
     * before the view is shown full screen.
     */
    public void initFullScreenGuideView(){
        if (guideView == null) {
            guideView = View.inflate(context, 2130968697, null);
        }
        if (guideFullscreenView == null) {
            guideFullscreenView = new GuideFullscreenView(context, guideView, d3DUIControl);
        }
        guideFullscreenView.initGuidePage();
        d3DUIControl.showFullScreenView(guideView);
    }
    
    public void startModleingAnimation(){
        if (modelingViewPager != null) {
            modelingViewPager.startAnimation();
        }
    }

    /**
     * Returns false until the pager pages have been built.
     */
    public boolean isSelectSex() {
        return photoSucessSexChoicViewpager != null ? photoSucessSexChoicViewpager.isSelectSex() : false;
    }
    /**
     * Example: a 1440x1080 preview gives previewRatio 1.333. On a page 1080 wide and 2240 tall,
     * screenRatio is 2.074 and the preview height is 1080 × 1.333 = 1440. With a top margin T from
     * calcAlignTop, the bottom margin is 2240 − T − 1440 = 800 − T. Null size or no layout yet
     * means no change.
     */
    public void onPreviewSizeChanged(Size mPreviewSize) {
        if (mPreviewSize != null && photoing_layout != null) {
            float previewRatio = (float)mPreviewSize.getWidth() / mPreviewSize.getHeight();
            float screenRatio = (float)UIUtil.getMainViewPageHeight((Activity) context) / UIUtil.getMainViewPageWidth((Activity) context);
            int previewMarginTop = UIUtil.calcAlignTop(context, screenRatio, previewRatio);
            int previewMarginBottom = (int)(UIUtil.getMainViewPageHeight((Activity) context) - previewMarginTop - UIUtil.getMainViewPageWidth((Activity) context) * previewRatio);
            // The inner layout's params are cast to RelativeLayout.LayoutParams, so its parent
            // must be a RelativeLayout.
            RelativeLayout photoView = (RelativeLayout)photoing_layout.findViewById(2131887035);
            RelativeLayout.LayoutParams photoingParams = (RelativeLayout.LayoutParams)photoView.getLayoutParams();
            photoingParams.topMargin = previewMarginTop;
            photoingParams.bottomMargin = previewMarginBottom;
            photoView.setLayoutParams(photoingParams);
        }
    }

}
