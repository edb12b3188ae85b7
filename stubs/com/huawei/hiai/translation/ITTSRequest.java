/*
 * Stand-in for com.huawei.hiai.translation.ITTSRequest of the maker's HiAI translation kit: a request to speak a
 * text. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * A request to speak a text.
 */
public class ITTSRequest {
}
