package com.huawei.aimagicskymusic.interfaces;

/**
 * music list adapter interface
 */
public interface IMusicAdapter {
    /**
     * get music list count
     *
     * @return music list count
     */
    int getMusicListCount();
}
