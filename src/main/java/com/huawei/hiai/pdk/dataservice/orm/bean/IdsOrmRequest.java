/*
 * Wraps an ORM request for a Parcel: a format version, the entity Class, an entity value, an
 * optional IdsSelect query and an extra string. writeToParcel writes them in that order and the
 * Parcel constructor mirrors it. The Class is written ahead of the value so its loader can decode
 * the value.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * ids ORM request.
 *
 */
public class IdsOrmRequest<T extends Parcelable> implements Parcelable {
    private int version = 1;
    private Class classType;
    private T value;
    private IdsSelect<T> idsSelect;
    private String extendedField = null;

    public static final Creator<IdsOrmRequest> CREATOR = new Creator<IdsOrmRequest>() {
        public IdsOrmRequest createFromParcel(Parcel in) {
            return new IdsOrmRequest(in);
        }

        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };

    public IdsOrmRequest() {
    }

    protected IdsOrmRequest(Parcel in) {
        this.version = in.readInt();
        Serializable clzobject = in.readSerializable();
        // A non-Class entry falls back to IdsOrmRequest's own class, used only for its loader.
        this.classType = clzobject instanceof Class ? (Class) clzobject : this.getClass();
        Object tempValue = in.readValue(this.classType.getClassLoader());
        if (tempValue != null) {
            this.value = (T) tempValue;
        }

        // writeValue stores the IdsSelect as a Parcelable, so readValue rebuilds it through
        // IdsSelect.CREATOR.
        Object tempIdsSelect = in.readValue(IdsSelect.class.getClassLoader());
        // Only an IdsSelect instance is kept; null or any other decoded object leaves idsSelect
        // null.
        if (tempIdsSelect instanceof IdsSelect) {
            this.idsSelect = (IdsSelect) tempIdsSelect;
        }
        this.extendedField = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeSerializable(this.classType);
        dest.writeValue(this.value);
        dest.writeValue(this.idsSelect);
        dest.writeString(this.extendedField);
    }

    @Override
    public final String toString() {
        return "IdsOrmRequest{" +
                "version=" + version +
                ", classType=" + classType +
                ", value=" + value +
                ", idsSelect=" + idsSelect +
                ", extendedField='" + extendedField + '\'' +
                '}';
    }
}
