/*
 * Stand-in for com.huawei.hiai.translation.IDetectRequest of the maker's HiAI translation kit: a request to detect
 * the language of a text. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * A request to detect the language of a text.
 */
public class IDetectRequest {
}
