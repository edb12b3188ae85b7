/*
 * Holds one row of the entities_intention_information table: the Ids annotations map each of its
 * fourteen fields to a column, and the same fields are copied into and out of a Parcel for
 * transfer between processes. writeToParcel and the Parcel constructor must visit the fields in
 * the same order, and CREATOR uses that constructor to rebuild a bean. The one boolean, viaGreen,
 * crosses the Parcel as a single byte.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsColumn;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsPrimaryKey;
import com.huawei.hiai.pdk.dataservice.orm.annotation.IdsTable;

/**
 * Brain intention information table
 *
 */
@IdsTable(tableName = "entities_intention_information")
public class IntentionInformationBean implements Parcelable {
    /**
     * Primary key in column _id, marked autoIncrement by its annotation; it stays 0 on a freshly
     * constructed bean until it is set.
     */
    @IdsColumn(columnName = "_id")
    @IdsPrimaryKey(autoIncrement = true)
    private long rowId;

    @IdsColumn(columnName = "tm")
    private long time;

    @IdsColumn(columnName = "app")
    private String app;

    @IdsColumn(columnName = "origText")
    private String originalText;

    @IdsColumn(columnName = "session")
    private String session;

    @IdsColumn(columnName = "intent")
    private String intent;

    /**
     * Stored as a boolean column, but parceled as a byte because the Parcel calls used here have
     * no boolean form.
     */
    @IdsColumn(columnName = "viaGreen")
    private boolean viaGreen;

    @IdsColumn(columnName = "scenes")
    private String scenes;

    @IdsColumn(columnName = "sessionStatus")
    private int sessionStatus;

    @IdsColumn(columnName = "predictedSessionStatus")
    private int predictedSessionStatus;

    @IdsColumn(columnName = "feedbackStatus")
    private int feedbackStatus;

    @IdsColumn(columnName = "ground")
    private String ground;

    @IdsColumn(columnName = "feedbackValue")
    private long feedbackValue;

    /**
     * reserved field.
     */
    @IdsColumn(columnName = "extendField")
    private String extendedField;

    /**
     * Construct.
     */
    public IntentionInformationBean() {
    }

    /**
     * Mirrors writeToParcel step by step: long, long, four strings, a byte, a string, three ints,
     * a string, a long and a string. Any mismatch with the write side misaligns every following
     * field.
     */
    protected IntentionInformationBean(Parcel in) {
        rowId = in.readLong();
        time = in.readLong();
        app = in.readString();
        originalText = in.readString();
        session = in.readString();
        intent = in.readString();
        // Any nonzero byte decodes as true; writeToParcel only ever emits 1 or 0.
        viaGreen = in.readByte() != 0;
        scenes = in.readString();
        sessionStatus = in.readInt();
        predictedSessionStatus = in.readInt();
        feedbackStatus = in.readInt();
        ground = in.readString();
        feedbackValue = in.readLong();
        extendedField = in.readString();
    }

    /**
     * Framework entry point for unparceling; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<IntentionInformationBean> CREATOR = new Creator<IntentionInformationBean>() {
        @Override
        public IntentionInformationBean createFromParcel(Parcel in) {
            return new IntentionInformationBean(in);
        }

        @Override
        public IntentionInformationBean[] newArray(int size) {
            return new IntentionInformationBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Labels use the column names except id for _id and extendedField for extendField; string
        // fields are wrapped in single quotes, and a null string prints as null.
        return "IntentionInformationBean{" + "id=" + rowId + ", tm=" + time + ", app='" + app + '\'' + ", origText='"
                + originalText + '\'' + ", session='" + session + '\'' + ", intent='" + intent + '\'' + ", viaGreen="
                + viaGreen + ", scenes='" + scenes + '\'' + ", sessionStatus=" + sessionStatus + ", predictedSessionStatus="
                + predictedSessionStatus + ", feedbackStatus=" + feedbackStatus + ", ground='" + ground + '\'' + ", feedbackValue=" + feedbackValue + ","
                + " extendedField=" + "'" + extendedField + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; it must stay aligned with the Parcel constructor. The
        // flags argument is ignored.
        dest.writeLong(this.rowId);
        dest.writeLong(this.time);
        dest.writeString(this.app);
        dest.writeString(this.originalText);
        dest.writeString(this.session);
        dest.writeString(this.intent);
        // true becomes 1 and false becomes 0, which the constructor turns back into a boolean.
        dest.writeByte((byte) (this.viaGreen ? 1 : 0));
        dest.writeString(this.scenes);
        dest.writeInt(this.sessionStatus);
        dest.writeInt(this.predictedSessionStatus);
        dest.writeInt(this.feedbackStatus);
        dest.writeString(this.ground);
        dest.writeLong(this.feedbackValue);
        dest.writeString(this.extendedField);
    }
}
