/*
 * Sends the recognized text lines to the translate client and moves to the success or fail state
 * with the outcome. onStart keeps the screen on, shows the tip and posts the work to a handler on
 * the looper from HandlerThreadUtil, so the request runs off the caller's thread. The request
 * joins all lines with newlines; the reply is split on newlines and written back line by line into
 * the same OcrResult objects before the translated text is rebuilt. Replies that arrive after the
 * state stopped are dropped.
 */
package com.huawei.camera.model.capture.ocr;

import android.os.Handler;

import com.baidu.baidutranslate.openapi.callback.ITransResultCallback;
import com.baidu.baidutranslate.openapi.entity.TransResult;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.OcrDestLangParameter;
import com.huawei.camera.model.parameter.menu.OcrSourceLangParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.HandlerThreadUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcrTranslatingState extends OcrState {

    private static final String TAG = "CAMERA3_" + OcrTranslatingState.class.getSimpleName();

    /**
     * Maps the stored value of the source and the destination language parameter to the language
     * code sent to the translate client; both parameters are looked up in this one table.
     */
    private static final Map<String, String> sDestLangType = new HashMap<String,String>();

    private List<OcrResult> mResults;

    private Handler mHandler;

    static {
        sDestLangType.put("1", "zh");
        sDestLangType.put("2", "en");
        sDestLangType.put("3", "jp");
        sDestLangType.put("4", "kor");
        sDestLangType.put("5", "spa");
        sDestLangType.put("6", "fra");
        sDestLangType.put("7", "ru");
    }

    /**
     * String resource for each language code, used to name both languages in the error toast.
     */
    private static final Map<String, Integer> sLangResIds = new HashMap<String,Integer>();
    static {
        sLangResIds.put("zh", 2131493269);
        sLangResIds.put("en", 2131493268);
        sLangResIds.put("jp", 2131493270);
        sLangResIds.put("kor", 2131493271);
        sLangResIds.put("spa", 2131493272);
        sLangResIds.put("fra", 2131493273);
        sLangResIds.put("ru", 2131493274);
    }

    public OcrTranslatingState(CameraContext cameraContext, OcrService ocrService,
            List<OcrResult> results) {
        super(cameraContext, ocrService);
        this.mResults = results;
        this.mHandler = new Handler(HandlerThreadUtil.getLooper());
    }

    @Override
    public void onStart() {
        keepScreenOn();
        super.onStart();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                translate(mResults);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        keepScreenOnAwhile();
    }

    @Override
    protected int getTipsResId() {
        return 2131493281;
    }

    /**
     * Continuous-focus stops are ignored while a translation is in flight; a completed autofocus
     * still uses the base behaviour and may start a new decode, which stops this state.
     */
    @Override
    public void onAutoFocusMoveStop() {
    }

    /**
     * Fails at once on no results, a missing client, or text that joins to an empty string;
     * otherwise the reply arrives later through TransResultCallback.
     */
    private void translate(List<OcrResult> results) {
        if (CollectionUtil.isEmptyCollection(results)
                || BaiduTranslateService.getInstance().getTranslateClient() == null) {
            onOcrStateChange(new OcrTranslateFailState(mCameraContext, mOcrService));
        } else {
            String content = genContent(results, true);
            if (StringUtil.isEmptyString(content)) {
                onOcrStateChange(new OcrTranslateFailState(mCameraContext, mOcrService));
            } else {
                String sourceLang = sDestLangType.get(mCameraContext.getParameter(
                        OcrSourceLangParameter.class).get());
                String destLang = sDestLangType.get(mCameraContext.getParameter(
                        OcrDestLangParameter.class).get());
                BaiduTranslateService.getInstance().getTranslateClient()
                        .translate(content, sourceLang, destLang, new TransResultCallback(results));
            }
        }
    }

    /**
     * Keeps its own reference to the list that was sent, so the reply is merged into the same
     * results.
     */
    private class TransResultCallback implements ITransResultCallback {
        private List<OcrResult> mResults;

        public TransResultCallback(List<OcrResult> results) {
            this.mResults = results;
        }

        @Override
        public void onResult(TransResult transResult) {
            // mPaused is the enclosing state's flag, set by onStop, so a reply after the state was
            // left changes nothing.
            if (!mPaused) {
                if (transResult == null) {
                    onOcrStateChange(new OcrTranslateFailState(mCameraContext, mOcrService));
                    Log.d(TAG, "Trans Result is null");
                } else if (transResult.error_code == 0) {
                    // Example: three results and a reply of two lines set translated text on the
                    // first two; the third keeps whatever translated text it had, which genContent
                    // renders as an empty line if null.
                    mResults = mergeTranslatedResult(transResult.trans_result, mResults);
                    onOcrStateChange(new OcrTranslateSuccessState(mCameraContext, mOcrService,
                            genContent(mResults, false)));
                } else {
                    //show translate error toast to user
                    if (transResult.error_code == 52001) {
                        // Only error code 52001 gets a toast, and only when both returned language
                        // codes are in sLangResIds; every non-zero code then ends in the fail
                        // state.
                        TipsParameter tipsParameter = mCameraContext
                                .getCurrentParameter(TipsParameter.class);
                        Integer fromResId = sLangResIds.get(transResult.getFrom());
                        Integer toResId = sLangResIds.get(transResult.getTo());
                        if (fromResId != null && toResId != null) {
                            tipsParameter.showOnScreenToast(String.format(
                                    AppUtil.getString(2131493290),
                                    AppUtil.getString(fromResId), AppUtil.getString(toResId)));
                        }
                    }
                    onOcrStateChange(new OcrTranslateFailState(mCameraContext, mOcrService));
                }
            }
        }

        /**
         * Returns null when there is nothing to merge, which genContent turns into an empty
         * success text; otherwise it updates the given results in place and stops at the shorter
         * of the reply lines and the results.
         */
        private List<OcrResult> mergeTranslatedResult(String transText, List<OcrResult> results) {
            if (CollectionUtil.isEmptyCollection(results) || StringUtil.isEmptyString(transText)) {
                results = null;
            } else {
                String[] translatedSplits = transText.split("\n");
                for (int i = 0; i < translatedSplits.length && i < results.size(); i++) {
                    OcrResult res = results.get(i);
                    res.setTranslatedText(translatedSplits[i]);
                }
            }
            return results;
        }


    }

}
