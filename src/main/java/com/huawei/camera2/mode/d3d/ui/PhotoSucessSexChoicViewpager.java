/*
 * Handles the two-choice page that starts a 3D modeling run. A tap builds a timestamped JPEG path
 * under the preferred storage directory, falling back to internal storage, and stores it in
 * d3dContext. It then either starts modeling with the choice or, after statusChange reported a
 * failure, sends the guide pager back to view 3. isSelectSex and isModelingFailed track this
 * state, and initView or initSwitch clears both. addListener must run after initView because it
 * needs the two buttons.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.mode.d3d.util.D3DUiManger;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;

/**
 * 选择性别
 *
 */
public class PhotoSucessSexChoicViewpager extends BasePager {
    private static final String TAG = "PhotoSucessSexChoicViewpager";
    private View photo_sucess_sexchoice_view;
    private RadioButton rb_man;
    private RadioButton rb_woman;
    private D3DUIControl d3DUIControl;
    private D3DUiManger d3DUiManger;
    private ID3dContext d3dContext;
    /**
     * Fetched from d3dContext on the first click and reused after that.
     */
    private StorageService mStorageService;
    private boolean isSelectSex = false;
    /**
     * Set only by status 3001; it makes the next tap go back to view 3 instead of modeling.
     */
    private boolean isModelingFailed = false;
    
    public PhotoSucessSexChoicViewpager(Context context, View photo_sucess_sexchoice_layout, D3DUIControl d3dUIControl,
            ID3dContext d3dContext, D3DUiManger d3DUiManger) {
        this.context = context;
        photo_sucess_sexchoice_view = photo_sucess_sexchoice_layout;
        d3DUIControl = d3dUIControl;
        this.d3dContext = d3dContext;
        this.d3DUiManger = d3DUiManger;
    }
    
    @Override
    public void initView() {
        rb_man = photo_sucess_sexchoice_view.findViewById(R.id.rb_man);
        rb_woman = photo_sucess_sexchoice_view.findViewById(R.id.rb_woman);
        rb_man.setChecked(false);
        rb_woman.setChecked(false);
        isModelingFailed = false;
        isSelectSex = false;
    }
    
    @Override
    public View getView() {
        return photo_sucess_sexchoice_view;
    }
    
    @Override
    public void addListener() {
        if (rb_man != null && rb_woman != null) {
            rb_man.setOnClickListener(this);
            rb_woman.setOnClickListener(this);
        }
        
    }
    
    @Override
    public void onClick(View view) {
        if (d3dContext != null) {
            if (mStorageService == null) {// 获取文件写入服务
                mStorageService = d3dContext.getStorageService();
            }
            if (mStorageService != null) {
                String title = MediaNameUtil.createJpegName(System.currentTimeMillis());
                String filePath = mStorageService.getCameraPreferStoragePath();// 获取优先使用的存储路径
                // Falls back to internal storage when the preferred path is null or can't be
                // created.
                if (filePath == null || !isPathAvailable(filePath)) {
                    filePath = mStorageService.getCameraInternalStoragePath();
                }
                if(!isPathAvailable(filePath)) {
                    Log.e(TAG, " filePath is not available ");
                } else {
                    // The directory path is expected to end with a separator, since the title and
                    // ".jpg" are appended directly.
                    filePath += (title + ".jpg");
                    // Stored before modeling starts, because the modeling page later reads it to
                    // find the 3D file.
                    d3dContext.setFilePath(filePath);
                    Log.d(TAG, "onClick: filePath " + filePath);
                    switch (view.getId()) {
                        case R.id.rb_man:
                            Log.d(TAG, "rb_man click");
                            // The man button passes 1 and the woman button passes 0.
                            sexChoixced(1, filePath);
                            break;
                        
                        case R.id.rb_woman:
                            Log.d(TAG, "rb_woman click");
                            sexChoixced(0, filePath);
                            break;
                        
                        default:;
                    }
                }
            }
        }
    }
    
    private boolean isPathAvailable(String filePath) {
        // A missing directory is created from the top down. The trailing "Camera/" is stripped to
        // get the parent ("/a/DCIM/Camera/" gives "/a/DCIM/"), and the parent is created first if
        // needed. Returns false if any mkdir fails; an existing path returns true without checking
        // that it is a directory.
        File file = new File(filePath);
        if (!file.exists()) {
            // 目录不存在时，先创建上一级目录，再创建Camera目录
            String rootDir = filePath.substring(0, filePath.length() - "Camera/".length());
            File file2 = new File(rootDir);
            boolean result;
            if (!file2.exists()) {
                result = file2.mkdir();
                if (result) {
                    result = file.mkdir();
                }
                if (!result) {
                    return false;
                }
            } else {
                result = file.mkdir();
                if (!result) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private void sexChoixced(int sexMale, String filePath) {
        // After a failure, the tap only returns to view 3 and clears both flags. Otherwise it
        // records the choice, passes the value and path to the UI control, moves to view 2 and
        // starts the modeling animation.
        if (isModelingFailed) {
            Log.d(TAG, "setPhotoGuidePagerCurrentView3");
            d3DUIControl.setPhotoGuidePagerCurrentView(3,false);
            isModelingFailed = false;
            isSelectSex = false;
        } else {
            isSelectSex = true;
            Log.d(TAG, "sexChoixced=sexMale=" + sexMale);
            d3DUIControl.setFileInfo(sexMale, filePath, 0);
            Log.d(TAG, "setPhotoGuidePagerCurrentView2");
            d3DUIControl.setPhotoGuidePagerCurrentView(2,false);
            d3DUiManger.startModleingAnimation();
        }
    }
    
    /**
    * @return true为已经选择了性别，开始建模；false是没点按钮
    */
    public boolean isSelectSex() {
        return isSelectSex;
    }
    
    /**
     * 初始化选择性别控制变量
     */
    public void initSwitch() {
        isSelectSex = false;
        isModelingFailed = false;
    }
    
    /**
     * 选择性别界面对建模状态进行响应
     * 
     * @param status status 返回状态
     */
    public void statusChange(int status) {
        Log.d(TAG, "status=" + status);
        // Only status 3001 is recorded; every other status is just logged.
        if (status == 3001) { // 建模失败
            Log.d(TAG, "isModelingFailed=true");
            isModelingFailed = true;
        }
    }
    
}
