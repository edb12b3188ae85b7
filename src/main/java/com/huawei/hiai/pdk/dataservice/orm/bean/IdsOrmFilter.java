/*
 * Describes one filter condition as a Parcelable: an operator type, a column, an operator and a
 * typed value. The value's Class is written ahead of the value so the reader can pick a class
 * loader for decoding it. The Parcel constructor then reads all five fields in the order
 * writeToParcel writes them.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

/**
 * Filter.
 *
 */
public class IdsOrmFilter<T> implements Parcelable {
    private IdsOperatorType operatorType;
    private String column;
    private IdsOperator operator;
    private Class valueType;
    private T value ;

    private IdsOrmFilter() {

    }

    public static final Creator<IdsOrmFilter> CREATOR = new Creator<IdsOrmFilter>() {
        public IdsOrmFilter createFromParcel(Parcel in) {
            return new IdsOrmFilter(in);
        }

        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };

    protected IdsOrmFilter(Parcel in) {
        this.operatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        this.column = in.readString();
        this.operator = in.readParcelable(IdsOperator.class.getClassLoader());
        Serializable object = in.readSerializable();
        // If the stored object is not a Class, such as a null entry, IdsOrmFilter's own class is
        // used just to supply a loader.
        this.valueType = object instanceof Class ? (Class) object : this.getClass();
        // For a JDK type such as Integer.class, getClassLoader returns null, so readValue gets a
        // null loader.
        Object tempValue = in.readValue(this.valueType.getClassLoader());
        if (tempValue != null) {
            // Unchecked cast, so a value of another type only fails where it is later used as T; a
            // null value leaves the field null.
            this.value = (T) tempValue;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.operatorType, flags);
        dest.writeString(this.column);
        dest.writeParcelable(this.operator, flags);
        dest.writeSerializable(this.valueType);
        dest.writeValue(this.value);
    }

    @Override
    public final String toString() {
        return "IdsOrmFilter{" +
                "idsOperatorType=" + operatorType +
                ", column='" + column + '\'' +
                ", operator=" + operator +
                ", valueType=" + valueType +
                ", value=" + value +
                '}';
    }
}
