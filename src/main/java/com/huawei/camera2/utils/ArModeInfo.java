/*
 * Immutable holder that pairs an AR mode title with an integer rank; both are set once in the
 * constructor and only read afterwards.
 */
package com.huawei.camera2.utils;

/**
 * AR mode title and rank
 */
public class ArModeInfo {
    private String title;
    private int rank;

    public ArModeInfo(String title, int rank) {
        this.title = title;
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }
}
