package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;

import java.util.ArrayList;

/**
 * Parcelable holder bundling a common-data object, a list of rows and a SearchCriteria.
 * writeToParcel emits them as parcelable, list, parcelable, and the Parcel constructor reads the
 * same sequence, so both must change together. The no-argument constructor leaves all three fields
 * null.
 */
public class IdsRdbCommonData implements Parcelable{

    private IdsCommonData commonData;
    private ArrayList dataList;
    private SearchCriteria searchCriteria;

    public static final Creator<IdsRdbCommonData> CREATOR = new Creator<IdsRdbCommonData>() {
        public IdsRdbCommonData createFromParcel(Parcel in) {
            return new IdsRdbCommonData(in);
        }

        public IdsRdbCommonData[] newArray(int size) {
            return new IdsRdbCommonData[size];
        }
    };

    protected IdsRdbCommonData(Parcel in) {
        this.commonData = in.readParcelable(this.getClass().getClassLoader());
        // The same loader, this class's, resolves the common data, every list element and the
        // search criteria.
        this.dataList = in.readArrayList(this.getClass().getClassLoader());
        this.searchCriteria = in.readParcelable(this.getClass().getClassLoader());
    }

    public IdsRdbCommonData() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commonData, flags);
        dest.writeList(this.dataList);
        dest.writeParcelable(this.searchCriteria, flags);
    }
}
