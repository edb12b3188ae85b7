/*
 * Stand-in for com.huawei.hiai.translation.ITTSResponse of the maker's HiAI translation kit: the answer to a request
 * to speak a text. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * The answer to a request to speak a text.
 */
public class ITTSResponse {
}
