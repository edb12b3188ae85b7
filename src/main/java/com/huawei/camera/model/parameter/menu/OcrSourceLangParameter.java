/*
 * Holds the OCR source language choice and listens for the paired destination parameter. When a
 * destination-language parameter reports the same value as this one, this one moves to another
 * supported value and republishes itself through the camera context. Its default is "2" for a
 * Chinese default locale and "1" otherwise.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.Util;

import java.util.Locale;

/**
 * parameter use to define ocr source language function.
 */
public class OcrSourceLangParameter extends AbstractMenuParameter implements ParameterChangedListener {

    public OcrSourceLangParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Only a destination parameter triggers the swap; this one and any plain source parameter
        // are ignored.
        if (parameter != this && parameter instanceof OcrDestLangParameter) {
            OcrDestLangParameter destParameter = (OcrDestLangParameter) parameter;
            if (!StringUtil.isEmptyString(destParameter.get()) && destParameter.get().equals(get())) {
                // If the clash is with the first support, the second is taken, otherwise the
                // first, so when the first two supports differ the result never equals the
                // destination value.
                if (getSupports().get(0).getValue().equals(destParameter.get())) {
                    set(getSupports().get(1).getValue());
                } else {
                    set(getSupports().get(0).getValue());
                }
                mCameraContext.setParameter(this, setToDeviceImmediately);
            }
        }
    }

    @Override
    public String findDefaultValue() {
        boolean isChinese = Util.isChineseLanguage(Locale.getDefault());
        return isChinese ? "2" : "1";
    }
}
