/*
 * Holds the OCR destination language choice and keeps it from matching the source language. When a
 * source-language parameter changes to the same value as this one, this one moves to another
 * supported value and publishes itself again through the camera context. Its default is "1" for a
 * Chinese default locale and "2" otherwise, the reverse of the source parameter's default, so the
 * two start out different.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * parameter use to define ocr destination language function.
 */
public class OcrDestLangParameter extends OcrSourceLangParameter {

    private static final Map<String, String> sMap;
    static {
        sMap = new HashMap<String, String>();
        sMap.put("2", "4");
        sMap.put("3", "4");
        sMap.put("4", "3");
        sMap.put("4", "2");
    }

    public OcrDestLangParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // The parameter != this check is needed because this class is itself an
        // OcrSourceLangParameter, so its own change events would otherwise pass the instanceof
        // test.
        if (parameter != this && parameter instanceof OcrSourceLangParameter) {
            OcrSourceLangParameter sourceParameter = (OcrSourceLangParameter) parameter;
            if (!StringUtil.isEmptyString(sourceParameter.get()) && sourceParameter.get().equals(get())) {
                // Example with supports "1","2" and both sides at "1": the first support equals
                // the clashing value, so this moves to "2"; had the clash been "2", it would move
                // to "1".
                if (getSupports().get(0).getValue().equals(sourceParameter.get())) {
                    set(getSupports().get(1).getValue());
                } else {
                    set(getSupports().get(0).getValue());
                }
                // Publishing the new value lets the source parameter see it, and since the two
                // values now differ its handler does not swap back.
                mCameraContext.setParameter(this, setToDeviceImmediately);
            }
        }
    }

    @Override
    public String findDefaultValue() {
        boolean isChinese = Util.isChineseLanguage(Locale.getDefault());
        return !isChinese ? "2" : "1";
    }
}
