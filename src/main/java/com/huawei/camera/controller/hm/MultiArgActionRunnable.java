package com.huawei.camera.controller.hm;

import android.os.ConditionVariable;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import app.ixdezo.IxdeZoRenderThread;

/**
 * Defers one static call that takes several arguments, selected by the constructor used: texture
 * generation on the render thread's GL thread (flow 1 bayer, flow 2 mono), or a business radar
 * report at a given level (kind 2) on the radar handler thread.
 */
public final class MultiArgActionRunnable implements Runnable {
    private static final String TAG = "MultiArgActionRunnable";
    /**
     * The texture constructor always sets kind 1. The radar constructor takes its kind from the
     * caller.
     */
    private static final int KIND_GENERATE_TEXTURE = 1;
    private static final int KIND_RADAR_REPORT = 2;

    private final int kind;
    private final Object target;
    private final int intArg;
    private final Object firstArg;
    private final Object secondArg;
    private final Object thirdArg;

    /**
     * Generates the textures of the given flow on the render thread and opens the condition when
     * done.
     *
     * @param renderThread the render thread whose textures are generated
     * @param flowId 1 for the bayer flow, 2 for the mono flow
     * @param textureIds array that receives the generated texture ids
     * @param condition opened once the textures exist
     */
    public MultiArgActionRunnable(IxdeZoRenderThread renderThread, int flowId, int[] textureIds,
            ConditionVariable condition) {
        this.kind = KIND_GENERATE_TEXTURE;
        this.target = renderThread;
        this.intArg = flowId;
        this.firstArg = textureIds;
        this.secondArg = condition;
        // Texture generation needs only three arguments, so the third one stays null.
        this.thirdArg = null;
    }

    /**
     * Reports a business radar event with the given level.
     *
     * @param bugType radar bug type
     * @param radarSceneId radar scene id
     * @param radarLevel radar level
     * @param eventLog event log text
     * @param kind the action kind; 2 reports the radar event
     */
    public MultiArgActionRunnable(String bugType, String radarSceneId, int radarLevel, String eventLog, int kind) {
        // Unlike the texture constructor, this one takes the kind from the caller. Any value other
        // than 2 only logs a warning when run; a value of 1 would fail the casts of the texture
        // case.
        this.kind = kind;
        this.target = null;
        this.intArg = radarLevel;
        this.firstArg = bugType;
        this.secondArg = radarSceneId;
        this.thirdArg = eventLog;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_GENERATE_TEXTURE:
                IxdeZoRenderThread.generateTexture((IxdeZoRenderThread) target, intArg, (int[]) firstArg,
                        (ConditionVariable) secondArg);
                break;
            case KIND_RADAR_REPORT:
                // The argument order differs from the constructor's: the level goes second,
                // between the bug type and the scene id.
                CameraBusinessRadar.reportRadarWithLevel((String) firstArg, intArg, (String) secondArg,
                        (String) thirdArg);
                break;
            default:
                Log.warn(TAG, "unknown action kind " + kind);
                break;
        }
    }
}
