/*
 * Stand-in for ohos.media.medialibrary.thumbnail.operation.ret.BatchResult of the other platform's (ohos) media
 * library: the result of one item of a batch thumbnail operation.
 */
package ohos.media.medialibrary.thumbnail.operation.ret;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of one item of a batch operation: the item and its result code (0 when done).
 */
public class BatchResult implements Parcelable {
    /**
     * Reads a result written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<BatchResult> CREATOR = new Parcelable.Creator<BatchResult>() {
        @Override
        public BatchResult createFromParcel(Parcel source) {
            return new BatchResult(source.readString(), source.readInt());
        }

        @Override
        public BatchResult[] newArray(int size) {
            return new BatchResult[size];
        }
    };

    private final String item;

    private final int resultCode;

    /**
     * Creates a result.
     *
     * @param item the item
     * @param resultCode the result code
     */
    public BatchResult(String item, int resultCode) {
        this.item = item;
        this.resultCode = resultCode;
    }

    /**
     * Returns the item.
     *
     * @return the item
     */
    public String getItem() {
        return item;
    }

    /**
     * Returns the result code.
     *
     * @return 0 when done
     */
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item);
        dest.writeInt(resultCode);
    }
}
