package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.mode.panorama.PanoramaParameter;
import com.huawei.camera2.mode.panorama.ParameterChangedListener;
import com.huawei.camera2.mode.panorama.ui.front.AnimationInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FrontPanoramaParameter
 *
 */
public class FrontPanoramaParameter extends PanoramaParameter {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaParameter.class.getSimpleName();

    private boolean mNeedShowAnimation;

    /**
     * Listeners are iterated while others may add or remove them; the copy-on-write list lets a
     * listener unregister itself inside its own callback without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ParameterChangedListener> mParameterListenerList;
    private AnimationInfo mAnimationInfo;

    /**
     * Default hint resource ID, used until setHintID replaces it.
     */
    private int mHintID = 2131427395;

    /**
     * parameter init
     *
     */
    public void init() {
        // Idempotent, so calling init again keeps already registered listeners. Until init runs,
        // add, remove and notify are silent no-ops.
        if (mParameterListenerList == null) {
            mParameterListenerList = new CopyOnWriteArrayList<ParameterChangedListener>();
        }
    }

    /**
     * removeParameterChangedListener
     * 
     * @param listener
     *            paremeterChangedListener
     */
    public void removeParameterChangedListener(ParameterChangedListener listener) {
        if (mParameterListenerList != null && listener != null) {
            mParameterListenerList.remove(listener);
        }
    }

    /**
     * addParameterChangedListener
     * 
     * @param listener
     *            paremeterChangedListener
     */
    public void addParameterChangedListener(ParameterChangedListener listener) {
        // Duplicates are rejected, so a listener registered twice is still notified only once per
        // event.
        if (mParameterListenerList != null && listener != null && !mParameterListenerList.contains(listener)) {
            mParameterListenerList.add(listener);
        }
    }

    /**
     * set need show animation to be true or false
     * 
     * @param needShowAnimation
     *            true or false
     */
    public void setNeedShowAnimation(boolean needShowAnimation) {
        mNeedShowAnimation = needShowAnimation;
        // The value is stored before listeners are told, so a listener reading
        // getNeedShowAnimation in its callback sees the new value.
        notifyParameterChanged(FrontPanoramaParameter.class, "animation_parameter");
    }

    /**
     * get parameter is need show animation
     * 
     * @return need show animation
     */
    public boolean getNeedShowAnimation() {
        return mNeedShowAnimation;
    }

    /**
     * notifyParameterChanged
     * 
     * @param clazz
     *            class
     * @param event
     *            event
     */
    public void notifyParameterChanged(Class clazz, String event) {
        if (mParameterListenerList != null) {
            for (ParameterChangedListener listener : mParameterListenerList) {
                if (listener != null) {
                    listener.onParameterChanged(clazz, event);
                }
            }
        }
    }

    /**
     * set the animation info of gesture view
     * 
     * @param animationInfo
     *            the animation to be showed
     */
    public void setAnimationInfo(AnimationInfo animationInfo) {
        mAnimationInfo = animationInfo;
    }

    /**
     * get the animation info of gesture view
     * 
     * @return animationInfo
     *            the animation to be showed
     */
    public AnimationInfo getAnimationInfo() {
        return mAnimationInfo;
    }

    /**
     * setHintID
     * 
     * @param hintID
     *            the ID of gesture hint view
     */
    public void setHintID(int hintID) {
        mHintID = hintID;
    }

    /**
     * getHintID
     * 
     * @return hint string ID
     */
    public int getHintID() {
        return mHintID;
    }
}
