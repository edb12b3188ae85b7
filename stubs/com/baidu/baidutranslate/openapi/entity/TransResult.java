/*
 * Stand-in for com.baidu.baidutranslate.openapi.entity.TransResult of Baidu's translation SDK: the result of a
 * translation.
 */
package com.baidu.baidutranslate.openapi.entity;

/**
 * A translation result: its error code (0 when translated), the translated text and the two languages.
 */
public class TransResult {
    /** The error code, 0 when translated. */
    public int error_code;

    /** The translated text. */
    public String trans_result;

    private final String from;

    private final String to;

    /**
     * Creates a result.
     *
     * @param from the source language
     * @param to the target language
     */
    public TransResult(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Returns the source language.
     *
     * @return the language code
     */
    public String getFrom() {
        return from;
    }

    /**
     * Returns the target language.
     *
     * @return the language code
     */
    public String getTo() {
        return to;
    }
}
