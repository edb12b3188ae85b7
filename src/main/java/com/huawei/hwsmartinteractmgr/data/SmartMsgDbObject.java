/*
 * Parcelable record of one smart message: integer ids, type codes, status, content strings and
 * three long timestamps. It crosses process boundaries through writeToParcel and the Parcel
 * constructor, which CREATOR calls. Both must handle the twelve fields in exactly the same order
 * and with the same types.
 */
package com.huawei.hwsmartinteractmgr.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartMsgDbObject implements Parcelable {
    /**
     * Used by Parcel to rebuild instances; createFromParcel delegates to the Parcel constructor,
     * and newArray returns a typed array with null slots.
     */
    public static final Creator<SmartMsgDbObject> CREATOR = new Creator<SmartMsgDbObject>() {
        @Override
        public SmartMsgDbObject createFromParcel(Parcel in) {
            return new SmartMsgDbObject(in);
        }

        @Override
        public SmartMsgDbObject[] newArray(int size) {
            return new SmartMsgDbObject[size];
        }
    };
    int id;
    int msgId;
    int msgType;
    int msgSrc;
    int msgContentType;
    String msgContent;
    String showMethod;
    long createTime;
    long updateTime;
    long expireTime;
    int status;
    String huid;

    /**
     * Leaves every field at its Java default: 0 for the numbers, null for the strings.
     */
    public SmartMsgDbObject() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: five ints, two strings, three longs, an
     * int, then a string. Any reordering in either method makes the fields shift on read.
     */
    public SmartMsgDbObject(Parcel source) {
        this.id = source.readInt();
        this.msgId = source.readInt();
        this.msgType = source.readInt();
        this.msgSrc = source.readInt();
        this.msgContentType = source.readInt();
        this.msgContent = source.readString();
        this.showMethod = source.readString();
        this.createTime = source.readLong();
        this.updateTime = source.readLong();
        this.expireTime = source.readLong();
        this.status = source.readInt();
        this.huid = source.readString();
    }

    /**
     * Returns 0 because the record holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * String description of this SmartMsgDbObject
     */
    public final String toString() {
        // The showTime and priority entries are fixed literals ("null" and 0) and do not come from
        // fields; the output has no newlines.
        return "SmartMsgDBObject{" + "Id=" + this.id + ", msgId=" + this.msgId + ", msgType=" + this.msgType
                + ", msgSrc=" + this.msgSrc + ", msgContentType=" + this.msgContentType + ", msgContent='"
                + this.msgContent + '\'' + ", showMethod='" + this.showMethod + '\'' + ", createTime=" + this.createTime
                + ", updateTime=" + this.updateTime + ", expireTime=" + this.expireTime + ", showTime='" + "null"
                + '\'' + ", status=" + this.status + ", huid='" + this.huid + '\'' + ", priority=0" + '}';
    }

    /**
     * The write order here is the wire format that the Parcel constructor reads back, field for
     * field.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.msgId);
        dest.writeInt(this.msgType);
        dest.writeInt(this.msgSrc);
        dest.writeInt(this.msgContentType);
        dest.writeString(this.msgContent);
        dest.writeString(this.showMethod);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.status);
        dest.writeString(this.huid);
    }
}
