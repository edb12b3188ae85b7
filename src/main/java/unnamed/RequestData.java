/*
 * Parcelable request carrying a location, the caller's package name and city settings. The Context
 * constructor fills the package name, the coordinates and requestFlag, while cityId stays unset.
 * writeToParcel and the Parcel constructor move the seven fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestData implements Parcelable {
    /**
     * Raw Creator, so both methods return Object; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RequestData> CREATOR = new Parcelable.Creator() {
        /**
         * RequestData parcelable
         *
         * @param parcel parcel
         * @return RequestData
         */
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new RequestData(parcel);
        }

        /**
         * new data array
         *
         * @param size array size
         * @return RequestData array
         */
        @Override
        public final Object[] newArray(int size) {
            return new RequestData[size];
        }
    };

    /**
     * city id
     */
    public String cityId;

    /**
     * 纬度
     */
    public double latitude;

    /**
     * packageName
     */
    public String packageName;

    /**
     * 经度
     */
    public double longitude;

    /**
     * request flag
     */
    public String requestFlag;

    /**
     * city type
     */
    public int cityType = 2;

    /**
     * isAllDay, 默认为 true
     */
    public boolean isAllDay = true;

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param latitude  纬度
     * @param longitude 经度
     */
    public RequestData(Context context, double latitude, double longitude) {
        // A null context leaves every field at its default: null strings, 0.0 coordinates,
        // cityType 2 and isAllDay true.
        if (context == null) {
            return;
        }
        if (context.getPackageName() != null) {
            this.packageName = context.getPackageName();
        }
        // Built by string concatenation, so latitude 31.2 and longitude 121.5 give "31.2,121.5".
        requestFlag = latitude + "," + longitude;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * RequestData 构造函数
     */
    public RequestData() {
    }

    /**
     * 序列化构造函数
     *
     * @param parcel parcel
     */
    public RequestData(Parcel parcel) {
        // The read order must match writeToParcel exactly, since Parcel values carry no field
        // names.
        if (parcel != null) {
            this.packageName = parcel.readString();
            this.requestFlag = parcel.readString();
            this.cityId = parcel.readString();
            this.latitude = parcel.readDouble();
            this.longitude = parcel.readDouble();
            this.cityType = parcel.readInt();
            this.isAllDay = parcel.readInt() == 1;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public final String toString() {
        // Coordinates are not printed separately; requestFlag carries them when the Context
        // constructor set it.
        return "RequestData [packageName=, requestFlag=" + requestFlag + ", cityId=" + cityId + ", cityType=" + cityType + ", isAllDay=" + isAllDay + "]";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // A null parcel is skipped silently, so nothing is written.
        if (parcel != null) {
            parcel.writeString(packageName);
            parcel.writeString(requestFlag);
            parcel.writeString(cityId);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
            parcel.writeInt(cityType);
            // The boolean is written as 1 or 0, and the Parcel constructor reads back only 1 as
            // true.
            parcel.writeInt(isAllDay ? 1 : 0);
        }
    }
}
