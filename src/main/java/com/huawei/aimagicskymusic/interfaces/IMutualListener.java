package com.huawei.aimagicskymusic.interfaces;

import com.huawei.aimagicskymusic.model.Music;

/**
 * fragment callback interface
 */
public interface IMutualListener {
    /**
     * fragment call activity function and exchange message
     *
     * @param msgObj message object
     */
    void activityMsg(Object msgObj);

    /**
     * activity call fragment function and exchange message
     *
     * @param singleMusic single Music
     */
    void fragmentMsg(Music singleMusic);
}
