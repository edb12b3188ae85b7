/*
 * Drives the modeling screen of the 3D capture flow. statusChange receives status codes, turns
 * codes 1000 to 2000 into a percentage shown in tv_progress, and at 100 either saves the kept
 * middle key frame as a JPEG, adds it to the media store and opens a 3D viewer, or takes the
 * failure path. setKeyFrame converts incoming NV21 frames to JPEG, keeps one for saving, and
 * builds scaled, rotated bitmaps that startAnimation cycles through with a fade that restarts
 * itself. initView must run before setKeyFrame and statusChange, because it fetches the views,
 * location, services and orientation they use. The back-press listener and the flags isHasFocus
 * and isProgressInterrupt decide which cleanup calls run.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.mode.d3d.util.D3DUiManger;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.servicehost.ImageWrap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 建模中
 *
 */
public class ModelingViewPager extends BasePager {
    private static final String TAG = "ModelingViewPager";
    private Activity camerActivity;
    private D3DUiManger d3DUiManger;
    private D3DUIControl d3DUIControl;
    private ImageView mIvKeyFrame;
    private View modelingView;
    private StorageService storageService;
    private ThumbnailService thumbnailService;
    private ID3dContext d3dContext;
    private TextView tv_progress;
    /**
     * Index of the next key frame to show; startAnimation wraps it to 0 and clearAnimationData
     * resets it.
     */
    private int frameCount = 0;
    private AlphaAnimation mAnimation;
    /**
     * JPEG bytes of the middle key frame, which saveData writes to disk once progress reaches 100;
     * stays empty if no frame was picked.
     */
    private byte[] origindata = new byte[0];
    private Location gpsLocation ;
    private List<Bitmap> keyFrameList = new ArrayList<>();
    /**
     * Last computed percentage; onBackPressed compares it with 100 to decide whether to cancel
     * capture, and startRenderer resets it to 0.
     */
    private int progress = 0;
    /**
     * Previous percentage, passed to updateProgress as the start value together with the new one.
     */
    private int progress_begin;
    private boolean isHasFocus = true;
    /**
     * Set on back press and cleared by status 11; while set, statuses 3001 and 3002 are ignored
     * and success only cancels instead of opening the viewer.
     */
    private boolean isProgressInterrupt = false;
    private String filePath;
    private int mOrientation;


    public ModelingViewPager(Context context, View modeling_layout, D3DUIControl d3dUIControl, ID3dContext d3dContext,
                             D3DUiManger d3DUiManger) {
        this.context = context;
        modelingView = modeling_layout;
        d3DUIControl = d3dUIControl;
        this.d3dContext = d3dContext;
        this.d3DUiManger = d3DUiManger;
        camerActivity = (Activity) context;
    }
    
    /**
     * If a third-party caller launched the mode, isStartByThrApp has already returned the path and
     * finished the activity, so nothing else runs. Otherwise a back-press interrupt only cancels
     * and hides the screen. A normal finish destroys the service host, opens the viewer if focused
     * or a dialog is shown, shows 100% and drops the key frames.
     */
    private void modelingSuccess() {
        // 如果已经返回第三方应用，返回
        if (isStartByThrApp()) {
            return;
        }
        Log.d(TAG , "modelingSuccess: isProgressInterrupt is " + isProgressInterrupt);
        if (isProgressInterrupt) { // 按返回键退出界面
            d3DUIControl.canclePhotoing();
            d3DUIControl.hideFullScreenView();
        } else { //按下快门建模
            d3DUIControl.destroyCameraServiceHost(2);
            Log.d(TAG, "isHasFocus is " + isHasFocus + " isProgressInterrupt is " + isProgressInterrupt + " ; d3DUIControl.isDialogShown() is "
                    + d3DUIControl.isDialogShown());
            if ((isHasFocus || d3DUIControl.isDialogShown()) || isProgressInterrupt) {
                startRenderer(); // 启动ThreeDModelActivity，渲染3D页面
            }
            Log.d(TAG, "modelingSuccess: startRenderer ok");
            d3DUIControl.updateProgress(tv_progress, 100, 100);
            d3DUIControl.hideFullScreenView();//隐藏UI
            clearAnimationData();
        }
    }
    
    /**
     * Cancels capture when focused or a dialog is shown, and destroys the service host otherwise.
     * If a sex was already chosen, the guide pager goes back to view 3 so the user can retry.
     */
    private void modelingFailed() {
        Log.d(TAG, "handleMessage: isHasFocus= " + isHasFocus + " d3DUIControl.isDialogShown()= " + d3DUIControl.isDialogShown());
        if (isHasFocus || d3DUIControl.isDialogShown()) {
            d3DUIControl.canclePhotoing();
        } else {
            d3DUIControl.destroyCameraServiceHost(0);
        }
        d3DUIControl.dissmissDialog();
        
        Log.d(TAG, "isSelectSex=" + d3DUiManger.isSelectSex());
        if (d3DUiManger.isSelectSex()) {
            d3DUIControl.setPhotoGuidePagerCurrentView(3, true);
        }
        clearAnimationData();
    }
    
    @Override
    public void initView() {
        
        mIvKeyFrame = modelingView.findViewById(R.id.iv_keyframe);
        tv_progress = modelingView.findViewById(R.id.tv_progress);
        // Shows the starting tip with 0 filled into the format string.
        d3DUIControl.updateTIPS(tv_progress, String.format(getStatusInfo(com.huawei.camera2.R.string.d3d_tip_begin), Integer.valueOf(0)));
        
        gpsLocation = d3dContext.getGpsLocation();
        thumbnailService = d3dContext.getThumbnailService();
        storageService = d3dContext.getStorageService();
        mOrientation = d3dContext.getOrientation();
        
        // Fades from transparent to opaque over 1000 ms and plays once reversed, so each frame
        // fades in and out in about 2 s. onAnimationEnd calls startAnimation, which shows the next
        // frame and restarts this animation; the loop stops once keyFrameList is empty.
        mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(1);
        mAnimation.setDuration(1000);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            public void onAnimationEnd(Animation animation) {
                startAnimation();
            }
        });
        
    }
    
    @Override
    public View getView() {
        return modelingView;
    }
    
    @Override
    public void addListener() {
        d3DUIControl.setOnBackPressedListener(d3DViewChangeListener);
    }
    
    @Override
    public void onClick(View view) {
        
    }
    
    
    /**
     * 启动相册自带的3D相框渲染页面，渲染3D模型
     */
    private void startRenderer() {
        Intent galleryIMG = new Intent(Intent.ACTION_VIEW);
        Log.d(TAG, "isSecureCamera="+d3dContext.isSecureCamera());
        // The secure-camera state is passed on to the viewer as a boolean extra.
        if (d3dContext.isSecureCamera()) {
            galleryIMG.putExtra("is-secure-camera-album", true);
        }else {
            galleryIMG.putExtra("is-secure-camera-album", false);
        }
        galleryIMG.setClassName("com.android.gallery3d", "com.huawei.gallery.threedmodel.ThreeDModelActivity");// 查看图库3D相框是否存在
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity returns null when the 3D model activity is not installed, so the intent
        // falls back to a second viewer class in the same package. A failure to start that one is
        // only logged by the catch below.
        ResolveInfo resolveInfo = packageManager.resolveActivity(galleryIMG, 0);
        if (resolveInfo == null) {
            Log.d(TAG, "start activity=Spe3DViewer");
            galleryIMG.setClassName("com.android.gallery3d", "com.spe3d.Spe3DViewer");
        }
        galleryIMG.putExtra("3DModel_File_Path", filePath);// 填充一个路径
        Log.d(TAG, "path=" + filePath);
        try {
            d3DUIControl.dissmissDialog();
            ((Activity) context).startActivityForResult(galleryIMG, 100);
        } catch (Exception e) {
            Log.d(TAG, "Exception=" + e.toString());
            progress = 0;
        }
        // Reset whether or not the viewer started, so a later back press cancels capture.
        progress = 0;
    }
    
    /**
     * 如果是三方应用打开相机，建模成功后返回三方应用
     * 
     * @return 返回结果：true 已结束相机启动的三方应用的调用，false没有
     */
    private boolean isStartByThrApp() {
        // Fires only when the launching intent's "default_mode" extra names the D3dMode class.
        // With no intent or no extras the value stays null and equals returns false, so the null
        // bundle is never used. On a match it returns the path in the extras, sets result 10000
        // and finishes the activity.
        boolean isFinishSource = false; 
        Intent d3intent = camerActivity.getIntent();
        Bundle bundle=null;
        String defaultModeInIntent = null;
        if(d3intent != null && d3intent.getExtras() != null) {
            bundle = d3intent.getExtras();
            defaultModeInIntent = bundle.getString("default_mode");
        }
        if("com.huawei.camera2.mode.d3d.D3dMode".equals(defaultModeInIntent)) {
            bundle.putString("pohoto_filepath", filePath);
            d3intent.putExtras(bundle);
            camerActivity.setResult(10000, d3intent);
            Log.d(TAG,"setResult"+filePath);
            camerActivity.finish();
            Log.d(TAG,"camerActivity.finish end");
            isFinishSource = true;
        }
        return isFinishSource;
        
    }
    
    /**
     * 保存jep文件
     *
     * @param data 原图数据
     * @param path 路径
     * @param loc 位置
     * @param thumbnailService 上传到ui显示
     * @param storageService  更新存储空间使用
     * @param mOrientation 方向
     */
    public void saveData(byte[] data, String path, Location loc, 
            ThumbnailService thumbnailService, StorageService storageService, int mOrientation) {
        // The title is the last path segment: "/a/Camera/IMG.jpg" gives "IMG.jpg".
        String dirPath = new File(path).getParent();
        String[] nameSuffix = path.split("/");
        String newTitle = nameSuffix[nameSuffix.length - 1];
        // A failed directory check is only logged; the save goes on.
        if (!FileUtil.makeAndCheckDirectory(dirPath)) {
            Log.e(TAG, String.format("writeFile directory is not available path : %s", dirPath));
        }
        int dataSize = data.length;
        Size jpegSize = SizeUtil.getJpegSize(data);
        int width = 0;
        int height = 0;
        // Width gets the shorter JPEG side and height the longer, so 1920x1080 gives 1080x1920; if
        // the size can't be read, both stay 0.
        if (jpegSize != null) {
            if (jpegSize.getWidth() < jpegSize.getHeight()) {
                width = jpegSize.getWidth();
            } else {
                width = jpegSize.getHeight();
            }
            if (jpegSize.getWidth() > jpegSize.getHeight()) {
                height = jpegSize.getWidth();
            } else {
                height = jpegSize.getHeight();
            }
        }
        // The thumbnail is built from the JPEG with orientation applied, while the media store
        // record uses orientation 0.
        Bitmap thumb = BitmapUtil.makeBitmap(data, 540, mOrientation);
        thumbnailService.updateThumbnail(thumb);
        Storage.addImageToMediaStore(new SaveRequest.ImageSaveRequest(-1).setCr(context.getContentResolver())
                .setTitle(newTitle).setDate(System.currentTimeMillis()).setLocation(loc).setOrientation(0)
                .setJpegLength(dataSize).setSavePath(path).setWidth(width).setHeight(height).setSpecialFileType(16)
                .setCaptureModeType(CaptureModeType.TYPE_NORMAL), 0, false);
        storageService.updateStorageSpace(null);
    }
    
    /**
     * 获取关键帧中间单张图片
     *
     * @param list 关键帧list
     */
    public void setKeyFrame(ArrayList list) {
        Log.d(TAG, "setKeyFrame: keyFrame return ok");
        // A null or empty list changes nothing, and the key-frame buffer is not released.
        if (!CollectionUtil.isEmptyCollection(list)) {
            Log.d(TAG, "setKeyFrame: list.size() " + list.size());
            // Clears the frames from an earlier call so they don't pile up.
            if (!CollectionUtil.isEmptyCollection(keyFrameList)) {// 避免图片数据的重复加载
                keyFrameList.clear();
            }
            for(int i = 0, size = list.size(); i < size; i++) {
                ImageWrap imageWrap = (ImageWrap)list.get(i);
                
                ByteBuffer buffer = imageWrap.getData();
                // Frames with no data are skipped, but i still advances, so the middle index can
                // land on a skipped frame.
                if(buffer == null) {
                    Log.d(TAG, "imageWrap get null data");
                    continue;
                }
                // Copies the remaining bytes into a fresh array, which moves the buffer's position
                // to its end.
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data, 0, data.length);
                
                byte[] jepgBytesData = decodeToBitMap(data);
                
                // 合成中间帧存储成jpeg
                if (i == list.size() / 2 + 1) {
                    // Keeps the frame at index size / 2 + 1: with 10 frames that is index 6. With
                    // one frame, index 1 is never reached and origindata keeps its previous value.
                    origindata = jepgBytesData;
                }
                // 选取关键帧，用于预览
                if (mIvKeyFrame != null) {
                    // mIvKeyFrame is null only before initView, and then no preview bitmaps are
                    // built.
                    Bitmap bm = BitmapUtil.makeBitmap(jepgBytesData, 0);// 原始比特位图bitmap
                    if (bm != null) {
                        Matrix matrix = new Matrix();
                        // 计算缩放比
                        float minSide = bm.getHeight() > bm.getWidth() ? bm.getWidth() : bm.getHeight();
                        // Scales so the shorter side matches the view width: a 1920x1080 frame and
                        // a view width of 540 give a scale of 0.5 and a 960x540 bitmap.
                        float fobout = (float) mIvKeyFrame.getWidth() / minSide;
                        // 矩阵处理
                        matrix.setScale(fobout, fobout);// 压缩和放大bitmap
                        // 按缩放比创建新的bitmap
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        // 从左上角裁剪出与控件大小对应的区域
                        bm = Bitmap.createBitmap(bm, 0, 0, mIvKeyFrame.getHeight(), mIvKeyFrame.getWidth());
                        // Rotated by the orientation read in initView, so frames match the device
                        // orientation.
                        bm = BitmapUtil.rotate(bm, mOrientation);
                        keyFrameList.add(bm);
                    }
                }
            }
            // Called only after every frame's bytes have been copied out of its buffer.
            d3DUIControl.releaseKeyFrameBuffer();
        }
    }
    
    /**
     * 关键帧图片轮转预览
     */
    public void startAnimation() {
        Log.d(TAG, "startAnimation: ");
        if (!CollectionUtil.isEmptyCollection(keyFrameList)) {
            Log.d(TAG, "startAnimation: keyFrameList.size() " + keyFrameList.size());
            // Wraps the index, so 4 frames show in the order 0, 1, 2, 3, 0.
            if (frameCount >= keyFrameList.size()) {
                frameCount = 0;
            }
            Log.d(TAG, "startAnimation: frameCount " + frameCount);
            if (mIvKeyFrame != null) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        // 设置图片并开始动画
                        mIvKeyFrame.setImageBitmap(keyFrameList.get(frameCount));
                        mIvKeyFrame.startAnimation(mAnimation);
                    }
                });
            }
            // Advanced after the UI-thread update is scheduled.
            frameCount++;
        }
    }
    
    /**
     * 清除缓存的图片和动画帧
     */
    private void clearAnimationData() {
        // Resetting the index and emptying the list makes the next startAnimation do nothing,
        // which ends the fade loop.
        frameCount = 0;
        if (!CollectionUtil.isEmptyCollection(keyFrameList)) {// 避免图片数据的重复加载
            keyFrameList.clear();
        }
            
        // The bitmap is cleared on the UI thread because this may be called from status callbacks.
        if (mIvKeyFrame != null) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    mIvKeyFrame.setImageBitmap(null);
                }
                });
        }
    }
    
    /**
     * 解码为jpeg
     *
     * @param data nv21数据
     * @return jpgb数据
     */
    public byte[] decodeToBitMap(byte[] data) {
        // Treats data as an NV21 frame at the current preview size and compresses the full frame
        // at quality 100. Any exception, such as a size mismatch, is logged and an empty array is
        // returned.
        Size previewSize = d3dContext.getPreviewSize();
        byte[] jpgData = new byte[0];
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.getWidth(), previewSize.getHeight(),
                    null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()), 100, os);
            jpgData = os.toByteArray();
            os.close();
        } catch (Exception ex) {
            Log.e("Sys", "Error:" + ex.getMessage());
        }
        return jpgData;
    }
    
    /**
     * 处理3D状态发送过来status
     * @param status 
     */
    public void statusChange(int status) {
        Log.d(TAG, "status=" + status);
        // Status 11 marks a new modeling run and resets progress and the interrupt flag.
        if (status == 11) {
            progress_begin = 0;
            progress = 0;
            isProgressInterrupt = false; // 再次建模，复位事件触发标志
        }
        if (status <= 2000 && status >= 1000) { // 录制进度从1000~2000
            // Maps 1000 to 2000 linearly to 0 to 100 with integer division: 1500 gives 50, 1999
            // gives 99 and 2000 gives 100.
            progress = (status - 1000) * 100 / 1000;
            // Below 100, the display moves from the previous value to the new one, and the new
            // value becomes the next start.
            if (progress != 100) {
                d3DUIControl.updateProgress(tv_progress, progress_begin, progress);
                progress_begin = progress;
            }
            if (progress == 100) {
                filePath = get3DFilePath();
                Log.d(TAG, "get3DFilePath: filePath= " + filePath);
                // get3DFilePath returns null when no regular file exists at the context's path,
                // which is treated as a modeling failure.
                if (filePath != null) {
                    saveData(origindata, filePath, gpsLocation, thumbnailService, storageService, mOrientation);
                    // Shows 99% while saving finishes; modelingSuccess then shows 100% unless a
                    // third-party caller finished the activity.
                    d3DUIControl.updateProgress(tv_progress, progress_begin, 99); // AYSNCing...  99%
                    modelingSuccess();
                } else {
                    Log.d(TAG, "3D file is not exists , status = " + status);
                    modelingFailed(); // 建模异常处理
                }
                
            }
            
        } else {
            // Statuses 3001 and 3002 trigger the failure path only when not interrupted by back;
            // any other status outside 1000 to 2000 is ignored.
            if (status == 3001) { // 建模失败
                Log.d(TAG, "modeling failed status= " + status);
                if (!isProgressInterrupt) {
                    modelingFailed();
                }
            } else if (status == 3002) { // 3D文件保存失败
                Log.d(TAG, "save 3DFile failed status= " + status);
                if (!isProgressInterrupt) {
                    modelingFailed();
                }
            }
            
        }
    }
    
    /**
     * 判断路径的文件是否存在
     * 
     * @return  文件路径
     */
    private String get3DFilePath() {
        // The path comes from d3dContext, where the sex-choice page stored it before modeling.
        File file = new File(d3dContext.getFilePath());
        return (file.exists() && file.isFile()) ? d3dContext.getFilePath() : null;
    }
    
    /**
     * 通过ID获得相应的String
     * 
     * @param id       id 资源ID
     * @return  返回相应的字符串
     */
    public String getStatusInfo(int id) {
        String resultString ;
        resultString = context.getResources().getString(id);
        return resultString;
    }
    
    public void currentPageSelected() {
        Log.d(TAG, "CurrentPageSelected: ");
        // Reset to 0% each time this page is selected, with focus marked true.
        d3DUIControl.updateTIPS(tv_progress, LocalizeUtil.getPercentString(0.0, 0));
        progress_begin = 0;
        isHasFocus = true;
        
    }
    
    private D3DUIControl.D3DViewChangeListener d3DViewChangeListener = new D3DUIControl.D3DViewChangeListener() {
        
        @Override
        public void onBackPressed() { // 按返回退出建模界面
            // Set first, so status callbacks that arrive later ignore failures.
            isProgressInterrupt = true; 
            Log.d(TAG, "onBackPressed: progress " + progress);
            
            // Capture is cancelled only while progress is below 100; after startRenderer, progress
            // is 0 again.
            if (progress != 100) {
                d3DUIControl.canclePhotoing();
                d3DUIControl.hideFullScreenView();
            }
            clearAnimationData();
        }
        
        @Override
        public void changeViewPager() {
            
        }
    };
    
}
