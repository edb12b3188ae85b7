/*
 * Stand-in for com.huawei.hiai.translation.IDetectResponse of the maker's HiAI translation kit: the answer to a
 * language detection. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * The answer to a language detection.
 */
public class IDetectResponse {
}
