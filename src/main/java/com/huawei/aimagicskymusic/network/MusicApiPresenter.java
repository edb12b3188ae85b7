package com.huawei.aimagicskymusic.network;

import android.content.Context;

import com.huawei.aimagicskymusic.model.Music;

import java.util.List;

/**
 * network music api implementation class
 */
public class MusicApiPresenter {

    /**
     * implement music api callback receiver
     *
     * @param context   Context
     * @param isNetwork isNetwork state
     * @param callback  Callback
     */
    public static void sendRequest(Context context, boolean isNetwork, Callback callback) {
        // Returns immediately. The work runs on the AsyncTask thread pool, and the callback may
        // fire more than once.
        MusicApiCreator.getMusicList(context, isNetwork, callback);
    }

    /**
     * callback interface
     */
    public interface Callback {
        /**
         * onSuccess
         *
         * @param musicList List<Music>
         */
        void onSuccess(List<Music> musicList);

        /**
         * onError
         *
         * @param msg message
         */
        void onError(String msg);
    }
}
