/*
 * Holds one row of the entities_easy_access table: the Ids annotations map each field to a column,
 * and the same fields also travel between processes inside a Parcel. writeToParcel and the Parcel
 * constructor handle the ten fields in one fixed order. CREATOR calls that constructor, so a bean
 * written on one side is rebuilt field by field on the other.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsColumn;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsPrimaryKey;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsTable;

/**
 * Brain easy access table.
 *
 */
@IdsTable(tableName = "entities_easy_access")
public class EasyAccessBean implements Parcelable {
    /**
     * Primary key in column _id, marked autoIncrement by its annotation; a bean built with the
     * no-arg constructor holds 0 here until it is set.
     */
    @IdsColumn(columnName = "_id")
    @IdsPrimaryKey(autoIncrement = true)
    private long rowId;

    @IdsColumn(columnName = "tm")
    private long time;

    @IdsColumn(columnName = "origText")
    private String originalText;

    @IdsColumn(columnName = "intent")
    private String intent;

    @IdsColumn(columnName = "scenes")
    private String scenes;

    @IdsColumn(columnName = "confidence")
    private int confidence;

    @IdsColumn(columnName = "freq")
    private long frequency;

    @IdsColumn(columnName = "score")
    private double score;

    @IdsColumn(columnName = "groupId")
    private long groupId;

    /**
     * reserved field.
     */
    @IdsColumn(columnName = "extendField")
    private String extendedField;

    /**
     * Constructor.
     */
    public EasyAccessBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, three strings, an int, a long, a
     * double, a long and a string. Adding, removing or reordering a field on only one side shifts
     * every later read and yields wrong values or a failed read.
     */
    protected EasyAccessBean(Parcel in) {
        rowId = in.readLong();
        time = in.readLong();
        originalText = in.readString();
        intent = in.readString();
        scenes = in.readString();
        confidence = in.readInt();
        frequency = in.readLong();
        score = in.readDouble();
        groupId = in.readLong();
        extendedField = in.readString();
    }

    /**
     * Framework entry point for unparceling; newArray only allocates an array whose slots are all
     * null.
     */
    public static final Creator<EasyAccessBean> CREATOR = new Creator<EasyAccessBean>() {
        @Override
        public EasyAccessBean createFromParcel(Parcel in) {
            return new EasyAccessBean(in);
        }

        @Override
        public EasyAccessBean[] newArray(int size) {
            return new EasyAccessBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Labels mostly follow the column names (tm, origText, freq), but the key prints as id and
        // the last field as extendedField; string fields are wrapped in single quotes, and a null
        // string prints as null.
        return "EasyAccessBean{" + "id=" + rowId + ", tm=" + time + ", origText='" + originalText + '\'' + ", intent='"
                + intent + '\'' + ", scenes='" + scenes + '\'' + ", confidence=" + confidence + ", freq=" + frequency
                + ", score=" + score + ", groupId=" + groupId + ", extendedField='" + extendedField + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor reads back; the flags
        // argument is not used.
        dest.writeLong(this.rowId);
        dest.writeLong(this.time);
        dest.writeString(this.originalText);
        dest.writeString(this.intent);
        dest.writeString(this.scenes);
        dest.writeInt(this.confidence);
        dest.writeLong(this.frequency);
        dest.writeDouble(this.score);
        dest.writeLong(this.groupId);
        dest.writeString(this.extendedField);
    }
}
