/*
 * Stand-in for com.huawei.hiai.translation.ITranslationRequest of the maker's HiAI translation kit: a request to
 * translate a text. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * A request to translate a text.
 */
public class ITranslationRequest {
}
