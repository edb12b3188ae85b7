/*
 * Carries search settings through a Parcel: a tag string list, keyword, category, filter and
 * option lists, page size and page index. The protected constructor reads the fields in exactly
 * the order writeToParcel writes them. Changing one side without the other shifts every later
 * field. CREATOR wraps that constructor.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * SearchCriteria
 *
 */
public class SearchCriteria implements Parcelable {
    private ArrayList tags;

    private String keyword;

    private String category;

    private ArrayList filters;

    private ArrayList options;

    /**
     * An instance built with the public constructor starts with page size and index at 0.
     */
    private int pageSize = 0;

    private int pageIndex = 0;

    public SearchCriteria() {
    }

    protected SearchCriteria(Parcel in) {
        // Tags are written with writeStringList, so they come back as a list of strings.
        tags = in.createStringArrayList();
        keyword = in.readString();
        category = in.readString();
        // Filters and options are untyped lists; readArrayList uses this class's loader for
        // Parcelable elements.
        filters = in.readArrayList(getClass().getClassLoader());
        options = in.readArrayList(getClass().getClassLoader());
        pageSize = in.readInt();
        pageIndex = in.readInt();
    }

    public static final Creator<SearchCriteria> CREATOR = new Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel in) {
            return new SearchCriteria(in);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(tags);
        dest.writeString(keyword);
        dest.writeString(category);
        dest.writeList(filters);
        dest.writeList(options);
        dest.writeInt(pageSize);
        dest.writeInt(pageIndex);
    }
}
