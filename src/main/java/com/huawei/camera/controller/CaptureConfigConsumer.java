/*
 * Copies three fixed strings into a LabelHolder each time it is accepted, setting its text,
 * subtitle and description in that order.
 */
package com.huawei.camera.controller;

import app.timing.LabelHolder;

import java.util.function.Consumer;

public final class CaptureConfigConsumer implements Consumer {
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public CaptureConfigConsumer(String firstValue, String secondValue, String thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void accept(Object object) {
        // The cast throws ClassCastException if the consumer is given anything other than a
        // LabelHolder.
        LabelHolder labelHolder = (LabelHolder) object;
        labelHolder.setText(this.firstValue);
        labelHolder.setSubtitle(this.secondValue);
        labelHolder.setDescription(this.thirdValue);
    }
}
