/*
 * Carries one device's identity and Bluetooth details across a Binder boundary as a Parcelable.
 * writeToParcel writes six strings and one int in a fixed order, and CREATOR reads them back in
 * that same order, passing id, name and type to the constructor and setting the rest through
 * setters. toString masks the id and the Bluetooth MAC before putting them in the log string.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.camera2.processer.MivoViaPreferencesPersister;

import java.util.Locale;

/**
 * Device information
 */

public class Device implements Parcelable {

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            // A null parcel yields a device with empty id, name and type, while stereoMode, brMac
            // and extra stay null and source stays 0.
            if (in == null) {
                return new Device("", "", "");
            }
            // The read order must match writeToParcel exactly, because parcel values carry no
            // field names; swapping two reads would silently put one field's value into another.
            String id = in.readString();
            String name = in.readString();
            String type = in.readString();
            String stereoMode = in.readString();
            String brMac = in.readString();
            int source = in.readInt();
            String extra = in.readString();
            Device device = new Device(id, name, type);
            device.setStereoMode(stereoMode);
            device.setBrMac(brMac);
            device.setSource(source);
            device.setExtra(extra);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    private String id;
    private String name;
    private String type;
    private String stereoMode;
    /**
     * Bt Mac address
     */
    private String brMac;
    private int source;
    private String extra;

    public Device(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public final void setBrMac(String brMac) {
        this.brMac = brMac;
    }

    public final void setSource(int source) {
        this.source = source;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setStereoMode(String stereoMode) {
        this.stereoMode = stereoMode;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // The extra field is left out of this string; id and brMac go through maskValue, while
        // name, type and stereoMode are printed unchanged.
        return String.format(Locale.ENGLISH,"Device:[id|%s,name|%s,type|%s,stereoMode|%s,brMac|%s,source|%d]",
                MivoViaPreferencesPersister.maskValue(id),name,type,stereoMode,
                MivoViaPreferencesPersister.maskValue(brMac),source);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(stereoMode);
        dest.writeString(brMac);
        dest.writeInt(source);
        dest.writeString(extra);
    }
}
