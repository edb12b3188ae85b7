/*
 * Describes an ORM query as a Parcelable: the entity class, three lists whose elements are decoded
 * with IdsOrmFilter's loader, and an offset and a limit. It can only be built from a Parcel,
 * through CREATOR or the package-private constructor, and the class and list fields are final.
 * writeToParcel and the Parcel constructor use the same order: class, the three lists, limit, then
 * offset.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * query bean.
 *
 */
public final class IdsSelect<BeanClass> implements Parcelable {

    /** Entity class. */
    private final Class<BeanClass> dataClass;
    /** filter list.*/
    private final ArrayList idsOrmFilterList;
    /** sortingOrderFilterList. */
    private final ArrayList sortingOrderFilterList;
    /** groupByFilter list. */
    private final ArrayList groupByFilterList;
    /** offset. */
    private int offset;
    /** limit. */
    private int limit;
    /**
     * constructor.
     */
    IdsSelect(Parcel in) {
        Serializable object = in.readSerializable();
        // A non-Class entry leaves dataClass null rather than failing.
        this.dataClass = object instanceof Class ? (Class) object : null;
        this.idsOrmFilterList = new ArrayList();
        // Each list is created empty and filled in place, using IdsOrmFilter's loader so filter
        // elements can be rebuilt.
        in.readList(idsOrmFilterList,IdsOrmFilter.class.getClassLoader());
        this.sortingOrderFilterList = new ArrayList();
        in.readList(sortingOrderFilterList,IdsOrmFilter.class.getClassLoader());
        this.groupByFilterList = new ArrayList();
        in.readList(groupByFilterList,IdsOrmFilter.class.getClassLoader());
        // Limit precedes offset here and in writeToParcel; toString prints them the other way
        // round, which does not affect the parcel.
        this.limit = in.readInt();
        this.offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.dataClass);
        dest.writeList(this.idsOrmFilterList);
        dest.writeList(this.sortingOrderFilterList);
        dest.writeList(this.groupByFilterList);
        dest.writeInt(this.limit);
        dest.writeInt(this.offset);
    }

    public static final Parcelable.Creator<IdsSelect> CREATOR = new Parcelable.Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel source) {
            return new IdsSelect(source);
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };

    @Override
    public String toString() {
        return "IdsSelect{" +
                "mDataClass=" + dataClass +
                ", mIdsOrmFilterList=" + idsOrmFilterList +
                ", mSortingOrderFilterList=" + sortingOrderFilterList +
                ", mGroupByFilterList=" + groupByFilterList +
                ", mOffset=" + offset +
                ", mLimit=" + limit +
                '}';
    }
}
