/*
 * Stand-in for com.huawei.hiai.translation.ISupportResponse of the maker's HiAI translation kit: the answer to which
 * languages the translation supports. Only the kit's translation-plugin interfaces name it.
 */
package com.huawei.hiai.translation;

/**
 * The answer to which languages the translation supports.
 */
public class ISupportResponse {
}
