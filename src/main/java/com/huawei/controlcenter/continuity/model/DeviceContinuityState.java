/*
 * Parcelable record of one device's continuity state: an id, a type and an int state, passed
 * between processes. writeToParcel writes the two strings and then the int, and CREATOR reads them
 * back in the same order into the constructor. toString masks the id before logging.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.camera2.processer.MivoViaPreferencesPersister;

import java.util.Locale;

/**
 * Device Continuity state information
 */

public class DeviceContinuityState implements Parcelable {

    public static final Creator<DeviceContinuityState> CREATOR = new Creator<DeviceContinuityState>() {
        @Override
        public DeviceContinuityState createFromParcel(Parcel in) {
            // A null parcel gives an empty id and type with state 0 instead of throwing.
            if (in == null) {
                return new DeviceContinuityState("", "", 0);
            }
            // These reads follow the write order in writeToParcel; changing one side without the
            // other shifts every later field.
            String id = in.readString();
            String type = in.readString();
            int state = in.readInt();
            return new DeviceContinuityState(id,type,state);
        }

        @Override
        public DeviceContinuityState[] newArray(int size) {
            return new DeviceContinuityState[size];
        }
    };

    private String id;
    private String type;
    private int state;

    public DeviceContinuityState(String id, String type, int state) {
        this.id = id;
        this.type = type;
        this.state = state;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ENGLISH,"DeviceContinuityState:[id|%s,type|%s,state|%d]",
                MivoViaPreferencesPersister.maskValue(id),type,state);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(state);
    }
}
