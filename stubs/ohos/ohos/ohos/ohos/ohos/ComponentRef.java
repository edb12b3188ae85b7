/*
 * Stand-in for ComponentRef of the other platform's (ohos) intent bridge whose IntentRequest the tree holds in this
 * package: a reference to an app component (package and class).
 */
package ohos.ohos.ohos.ohos.ohos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A component: its package, its class and the class's name relative to the package (".Name" when the class lies in
 * the package, else the full name).
 */
public class ComponentRef implements Parcelable {
    /**
     * Reads a component written by {@link #writeToParcel}.
     */
    public static final Parcelable.Creator<ComponentRef> CREATOR = new Parcelable.Creator<ComponentRef>() {
        @Override
        public ComponentRef createFromParcel(Parcel source) {
            String packageName = source.readString();
            String className = source.readString();
            source.readString();
            return new ComponentRef(packageName, className);
        }

        @Override
        public ComponentRef[] newArray(int size) {
            return new ComponentRef[size];
        }
    };

    /** The package. */
    public final String packageName;

    /** The class. */
    public final String className;

    /** The class name relative to the package. */
    public final String shortName;

    /**
     * Creates the reference.
     *
     * @param packageName the package
     * @param className the class
     */
    public ComponentRef(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        if (packageName != null && className != null && className.startsWith(packageName + ".")) {
            this.shortName = className.substring(packageName.length());
        } else {
            this.shortName = className;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(shortName);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ComponentRef)) {
            return false;
        }
        ComponentRef that = (ComponentRef) other;
        return Objects.equals(packageName, that.packageName) && Objects.equals(className, that.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, className);
    }
}
