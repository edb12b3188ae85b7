/*
 * Builds the music list in two stages on an AsyncTask worker thread. It first merges downloaded
 * and preset local tracks and hands them to the callback. Then, if online music is enabled and
 * isNetwork is true, it posts a signed request through Retrofit and sends the server list, merged
 * with the local list, to the callback again. A caller may therefore get onSuccess twice, or
 * onSuccess followed by onError. The static localMusicList is shared between the two stages and
 * replaced on each call.
 */
package com.huawei.aimagicskymusic.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.huawei.aimagicskymusic.R;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.model.MusicList;
import com.huawei.aimagicskymusic.utils.Md5Utils;
import com.huawei.aimagicskymusic.utils.MusicUtils;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ArUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * network api receiver class
 */
public class MusicApiCreator {
    private static final String TAG = "AIMagicSkyMusic_" + MusicApiCreator.class.getSimpleName();

    /**
     * Written by getLocalMusicList and read later in the network response, so the merged list
     * includes the local tracks.
     */
    private static List<Music> localMusicList = new ArrayList<>();

    /**
     * Seeded from the clock once per process; supplies the randnum sent with each request.
     */
    private static Random random = new Random(System.currentTimeMillis());
    // retrofit object
    private static Retrofit retrofit;

    /**
     * get online music list
     *
     * @param context   Context
     * @param isNetwork isNetwork state
     * @param callback  Callback
     */
    public static void getMusicList(Context context, boolean isNetwork, MusicApiPresenter.Callback callback) {
        GetMusicListTask getMusicListTask = new GetMusicListTask();
        // run on the parallel thread pool
        getMusicListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, isNetwork, callback);
        Log.v(TAG, "getMusicList enableNetwork: " + isNetwork);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    private static void getLocalMusicList(Context context, MusicApiPresenter.Callback callback) {
        // get downloaded online music
        localMusicList = MusicUtils.getLocalMusicList(context.getFilesDir() + File.separator
                + "plugin/aivideomode/download_materials/music/");
        Log.v(TAG, "downloaded local music list size: " + localMusicList.size());
        // get embedded music
        localMusicList.addAll(MusicUtils.getLocalMusicList(MusicUtils.PRESET_MUSIC_DIR));
        Log.i(TAG, "local music list size: " + localMusicList.size());
        // A null server list is passed, so the result holds only local tracks.
        List<Music> newMusicList = MusicUtils.sortMusicList(context, null, localMusicList);
        // Runs on the worker thread, not the main thread.
        callback.onSuccess(newMusicList);
    }

    // get random number
    private static long getRandomNum() {
        return random.nextLong();
    }

    // get checksum code
    private static String getCheckSign(long randomNum, long timeStamp, String devKey) {
        StringBuilder builder = new StringBuilder();
        // Concatenates the decimal values and the key; for example, randomNum -42, timeStamp 1000
        // and key k give -421000k, which is then passed to Md5Utils.getMD5String.
        String generate = builder.append(randomNum).append(timeStamp).append(devKey).toString();
        return Md5Utils.getMD5String(generate);
    }

    private static class GetMusicListTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... args) {
            final Context context = (Context) args[0];
            boolean isNetwork = (Boolean) args[1];
            final MusicApiPresenter.Callback callback = (MusicApiPresenter.Callback) args[2];
            // local
            getLocalMusicList(context, callback);

            // The local list has already been delivered, so returning here leaves the caller with
            // local tracks only.
            if (!ArUtil.isOnlineMusicEnable()) {
                Log.i(TAG, "It does not support online music.");
                return null;
            }
            // network
            if (!isNetwork) {
                Log.i(TAG, "network disabled");
                return null;
            }

            long randomNum = getRandomNum();
            long timeStamp = System.currentTimeMillis();
            // The same randomNum and timeStamp go out as query parameters alongside this sign.
            String checkSum = getCheckSign(randomNum, timeStamp, "YOUR_APP_KEY");
            // request network music
            retrofit = RetrofitFactory.createCompatibleRetrofit(context.getString(R.string.music_request_url));
            RealApi api = retrofit.create(RealApi.class);
            Call<MusicList> call = api.fetchMusicList("YOUR_APP_ID", randomNum, timeStamp, checkSum);

            // enqueue runs the call asynchronously, so doInBackground returns before any response
            // arrives.
            call.enqueue(new Callback<MusicList>() {
                @Override
                public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                    Log.i(TAG, "response: " + response.isSuccessful());
                    // An unsuccessful HTTP status only logs and calls neither callback method.
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().list != null) {
                            MusicList musicList = response.body();
                            Log.i(TAG, "network music list size: " + musicList.list.size());
                            // Merges the server entries with the current static local list.
                            List<Music> newMusicList = MusicUtils.sortMusicList(context, musicList, localMusicList);
                            callback.onSuccess(newMusicList);
                        } else {
                            Log.e(TAG, "response body is empty");
                            callback.onError("server error!!");
                        }
                    }
                }

                @Override
                public void onFailure(Call<MusicList> call, Throwable throwable) {
                    Log.e(TAG, "network error: " + throwable.getMessage());
                    callback.onError(throwable.getMessage());
                }
            });
            return null;
        }
    }

    interface RealApi {
        /**
         * Posts with all four values in the query string: aid, randnum, time and generate, where
         * generate is the sign from getCheckSign.
         */
        @POST("/aweme/v1/third/hot/music/")
        Call<MusicList> fetchMusicList(
                @Query("aid") String aid, @Query("randnum") long randnum, @Query("time") long time,
                @Query("generate") String generate);
    }
}
