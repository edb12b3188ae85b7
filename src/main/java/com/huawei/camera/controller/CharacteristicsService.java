/*
 * Bound service that returns a new CharacteristicsBinder each time onBind is called, so clients
 * read camera capability data through that binder. DEFAULT_FLAG is a constant 0 that the binder
 * also reads.
 */
package com.huawei.camera.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.camera2.utils.Log;

public class CharacteristicsService extends Service {
    public static final int DEFAULT_FLAG;
    static final String TAG_NAME = "CharacteristicsService";

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.info(TAG_NAME, "CharacteristicsService onBind succeed");
        return new CharacteristicsBinder();
    }
}
