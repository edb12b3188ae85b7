/*
 * Captures the action, flags, categories, target package and component of an Intent so the request
 * can be compared, hashed and sent through a Parcel. Instances come from an Intent, from a Parcel
 * through CREATOR, or from the default constructor with fields filled by hand. writeToParcel and
 * the Parcel constructor must agree on the order of every slot, including the -1 placeholders the
 * reader skips.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

public class IntentRequest implements Parcelable {

    public static final Parcelable.Creator<IntentRequest> CREATOR = new Parcelable.Creator<IntentRequest>() {
        @Override
        public IntentRequest createFromParcel(Parcel source) {
            return new IntentRequest(source);
        }

        @Override
        public IntentRequest[] newArray(int size) {
            // Negative sizes yield null rather than throwing NegativeArraySizeException.
            if (size < 0) {
                return null;
            }
            return new IntentRequest[size];
        }
    };
    /**
     * intent action
     */
    public String action;
    /**
     * intent flags
     */
    public int flags
            = 0;

    /**
     * intent categories
     */
    public HashSet<String> categories;

    /**
     * request packageName
     */
    public String pkg;

    /**
     * access component information
     */
    public ComponentRef component;

    /**
     * default constructor
     */
    public IntentRequest() {
    }

    /**
     * constructor
     *
     * @param intent {@link Intent}
     */
    public IntentRequest(final Intent intent) {
        // A null intent leaves every field at its default: null strings, zero flags, no categories
        // and no component.
        if (intent != null) {
            action = intent.getAction();
            flags = intent.getFlags();
            pkg = intent.getPackage();

            if (intent.getCategories() != null) {
                // Copies the categories into a new set, so later changes to the intent's set do
                // not reach this request.
                categories = new HashSet<>(intent.getCategories());
            }
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                component = new ComponentRef(componentName.getPackageName(), componentName.getClassName());
            }
        }
    }

    public IntentRequest(Parcel source) {
        action = source.readString();
        source.readInt();
        categories = null;
        // A value of 1 means a category count and that many strings follow; writeToParcel
        // writes -1 here when there are no categories.
        if (source.readInt() == 1) {
            int sz = source.readInt();
            String[] array = null;
            // A count outside 0 to 512000 produces an empty set without reading any strings, so a
            // corrupt count cannot force a huge allocation.
            if (sz >= 0 && sz <= 512000) {
                array = new String[sz];
                for (int i = 0; i < sz; i++) {
                    array[i] = source.readString();
                }
            } else {
                array = new String[0];
            }
            // Duplicate category strings collapse into one entry here.
            categories = new HashSet<>(Arrays.asList(array));
        }
        flags = source.readInt();
        component = null;
        if (source.readInt() == 1) {
            // The second marker, written as 1 by writeToParcel, must be non-zero before
            // ComponentRef.CREATOR reads the component's fields.
            if (source.readInt() != 0) {
                component = ComponentRef.CREATOR.createFromParcel(source);
            }
        }
        // Skips the -1 placeholder written before pkg.
        source.readInt();
        pkg = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Flags take no part in equality, so two requests that differ only in flags are equal; a
        // null argument fails the instanceof check and returns false.
        if (!(obj instanceof IntentRequest)) {
            return false;
        }
        IntentRequest other = (IntentRequest) obj;
        return Objects.equals(action, other.action)
                && Objects.equals(pkg, other.pkg)
                && Objects.equals(component, other.component)
                && Objects.equals(categories, other.categories);
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the non-null fields and, matching equals, leaves flags out; a request
        // with only an action set hashes to that action's hash.
        int hashCode = 0;
        if (action != null) {
            hashCode += action.hashCode();
        }
        if (component != null) {
            hashCode += component.hashCode();
        }
        if (categories != null) {
            hashCode += categories.hashCode();
        }
        if (pkg != null) {
            hashCode += pkg.hashCode();
        }
        return hashCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        // This placeholder fills the slot read back as the skipped int; the category marker
        // follows.
        dest.writeInt(-1);
        if (categories == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            dest.writeInt(categories.size());
            for (String category : categories) {
                dest.writeString(category);
            }
        }
        dest.writeInt(this.flags);
        if (component == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            // The first 1 tells the reader a component is present, and the second satisfies its
            // non-zero check before the component strings are read.
            dest.writeInt(1);
            ComponentRef ref = component;
            dest.writeString(ref.packageName);
            dest.writeString(ref.className);
            dest.writeString(ref.shortName);
        }
        // The Parcel constructor consumes this -1 as its skipped int before pkg; the -1 after pkg
        // is not read back.
        dest.writeInt(-1);
        dest.writeString(pkg);
        dest.writeInt(-1);
    }
}
