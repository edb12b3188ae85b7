package com.huawei.camera2.controller.startpreview;

import android.content.Context;

import com.huawei.camera2.controller.startpreview.model.ApplySurfacesChangeParam;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;

/**
 * Entry point for preview and mode-switch requests, which are queued as commands and run by
 * executors.
 */
public interface StartPreviewInterface
{
    /**
     * @describe 开启预览流程状态
     */
    enum StartPreviewType
    {
        /**
         * Identifies which flow triggered a preview start; it is passed into the start-streaming
         * command.
         */
        QUICK_START,
        
        UI,
        
        PREVIEW_CALLBACK,
        
        RESOLUTION,
        
        ALGORITHM,
        
        CONFLICT,
    }
    
    enum SwitchModeType
    {
        // 模式选择器触发切换
        MODE_SWITCHER,
        
        // 普通场景
        NORMAL,
        
        // 调用插件管理器切换模式场景
        PLUGIN_MANAGER,
        
        // 更多菜单触发切换模式
        MORE_MENU,
        
        // 模式组切换
        SWITCH_MODE_GROUP
    }
    
    /**
     * Outcome of session configuration for a start-preview request. onConfigure reports the
     * configure result; failure and cancel end the executing start-streaming command.
     */
    interface SessionStateCallback
    {
        void onConfigure(boolean isSuccess);
        
        void onConfigureFailed();
        
        void onCanceled();
    }
    
    /**
     * Called when a mode-group request finishes without actually changing the mode.
     */
    interface SwitchModeExecuteListener
    {
        void onExecutedWithoutChangingMode();
    }
    
    void setSessionStateCallback(SessionStateCallback sessionStateCallback);
    
    interface SwitchCameraIdCallback
    {
        void onSwitchCameraBegin();
        
        void onSwitchCameraEnd();
    }
    
    /**
     * Reports that a mode switch was cancelled, or that it should be run again later instead of
     * now.
     */
    interface SwitchModeCallback
    {
        void onSwitchModeCancel();
        
        void onSwitchModeLater();
    }
    
    /***
     * 应用Surface的变化去触发预览流程
     * @param param 应用Surface变化的参数
     */
    void applySurfacesChange(ApplySurfacesChangeParam param);
    
    /***
     * 释放当前预览流程相关的资源
     */
    void release();
    
    /***
     * 设置当前的模式
     * @param callback 切换模式回调
     * @param modePluginWrap 模式包装类
     * @param forceConstruct 是否强制绑定模式
     */
    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean forceConstruct);
    
    /***
     * 设置当前的模式
     * @param callback 切换模式回调
     * @param modePluginWrap 模式包装类
     * @param needConstruct 是否构造新的模式
     * @param forceConstruct 是否强制绑定模式
     */
    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean needConstruct, boolean forceConstruct);
    
    /**
     * 设置当前的模式
     */
    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modePluginWrap, boolean needConstruct,
        boolean forceConstruct, boolean refreshMode);
    
    /***
     * 设置当前的模式组
     * @param callback 切换模式回调
     * @param modeGroupName 模式组名称
     * @param forceConstruct 是否强制绑定模式
     */
    void setCurrentModeGroup(SwitchModeCallback callback, String modeGroupName, boolean forceConstruct);
    
    /***
     * 设置当前的模式组
     * @param modeGroupName  模式组名称
     * @param presenter 模式选择presenter
     * @param context 应用上下文
     */
    void setCurrentModeGroup(String modeGroupName, ModeSwitchPresenterInterface presenter, Context context,
        SwitchModeExecuteListener listener, boolean isTriggerFromMoreMenu);
    
    /***
     * 切换摄像头
     * @param callback 切换摄像头id的回调
     */
    void switchCamera(SwitchCameraIdCallback callback);
    
    /**
     * 清空非执行中的指令
     */
    void clearNotExecutingTask();
    
    /***
     * 取消正在执行的指令
     */
    void cancelExecutingTask();
    
    /**
     * @return 当前队列是否有模式切换指令
     */
    boolean hasModeSwitcherCommand();
    
    /**
     * @return 当前队列是否有等待执行的模式切换指令
     */
    boolean hasModeSwitcherCommandWaiting();
    
    /**
     * Ends the executing start-streaming command: true ends it normally, false cancels it.
     */
    void onStartPreviewFinish(boolean isSuccess);
}
