/*
 * Stand-in for com.huawei.hiai.translation.ITranslationResponse of the maker's HiAI translation kit: the answer to a
 * translation. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * The answer to a translation.
 */
public class ITranslationResponse {
}
