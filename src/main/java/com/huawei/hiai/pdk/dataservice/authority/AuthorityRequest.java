package com.huawei.hiai.pdk.dataservice.authority;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.IdsCommonData;

import java.util.HashMap;

/**
 * Parcelable request pairing a common-data object with a HashMap of extras, written as parcelable
 * then map. With only the protected Parcel constructor, instances come from CREATOR when
 * unmarshalling or from subclasses.
 */
public class AuthorityRequest implements Parcelable {
    private IdsCommonData commonData;
    private HashMap extras;

    public static final Creator<AuthorityRequest> CREATOR = new Creator<AuthorityRequest>() {
        public AuthorityRequest createFromParcel(Parcel in) {
            return new AuthorityRequest(in);
        }

        public AuthorityRequest[] newArray(int size) {
            return new AuthorityRequest[size];
        }
    };

    protected AuthorityRequest(Parcel in) {
        this.commonData = in.readParcelable(this.getClass().getClassLoader());
        // Must follow the common-data read to mirror the order in writeToParcel; the map's keys
        // and values are resolved with this class's loader.
        this.extras = in.readHashMap(this.getClass().getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commonData, flags);
        dest.writeMap(this.extras);
    }
}
