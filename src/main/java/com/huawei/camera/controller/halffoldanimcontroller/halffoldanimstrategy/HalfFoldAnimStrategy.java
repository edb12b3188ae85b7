/*
 * Contract for building lists of Animator objects for a view: one builder takes a target AnimRect,
 * interpolator, start delay and duration, and two others build the half-fold or the full-layout
 * set, each with an isAdd flag.
 */
package com.huawei.camera.controller.halffoldanimcontroller.halffoldanimstrategy;

import app.camera.halffold.HalfFoldAnimController;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Builds the animators of a view for half-fold and full layouts.
 *
 */

public interface HalfFoldAnimStrategy {
    List<Animator> getAnimators(View view, HalfFoldAnimController.AnimRect animRect, Interpolator interpolator, long delay,
            long duration);

    List<Animator> getHalfFoldAnim(View view, boolean isAdd);

    List<Animator> getFullAnim(View view, boolean isAdd);
}
