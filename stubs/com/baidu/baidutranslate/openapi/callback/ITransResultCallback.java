/*
 * Stand-in for com.baidu.baidutranslate.openapi.callback.ITransResultCallback of Baidu's translation SDK: told the
 * result of a translation.
 */
package com.baidu.baidutranslate.openapi.callback;

import com.baidu.baidutranslate.openapi.entity.TransResult;

/**
 * Told the result of a translation.
 */
public interface ITransResultCallback {
    /**
     * Called with the result.
     *
     * @param transResult the result, or null when there is none
     */
    void onResult(TransResult transResult);
}
