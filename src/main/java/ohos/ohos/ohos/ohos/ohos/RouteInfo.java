/*
 * Holds the description of one route: its type, name, path, group, module, priority, parameter
 * keys, match scheme and host, plus page key, query, fragment and page marks, and moves it through
 * a Parcel. writeToParcel and the Parcel constructor use the same field order, so a field added to
 * one must be added to the other at the same position. Fields default to empty strings, UNKNOWN,
 * level 0 and an empty param list, which is what a partly read parcel leaves behind.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo implements Parcelable {

    public static final Parcelable.Creator<RouteInfo> CREATOR = new Parcelable.Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel source) {
            return new RouteInfo(source);
        }

        @Override
        public RouteInfo[] newArray(int size) {
            // Negative sizes yield null instead of an exception.
            if (size < 0) {
                return null;
            }
            return new RouteInfo[size];
        }
    };

    public RouteType type = RouteType.UNKNOWN;                       // Type of route
    public String pageKey = "";
    public String routeName = "";                           // Page name
    public String path = "";                                // Path to page
    public String group = "";                               // Group of page
    /**
     * Unlike the string fields above, module, query, fragment and the page marks start as null.
     */
    public String module;                                   // Module of page
    public int level = 0;                                // Priority level
    public List<String> params = new ArrayList<>(0);     // Param keys
    public String scheme = "";                         // Scheme to match
    public String host = "";                           // Host to match
    public String query;
    public String fragment;
    //Marked element: image address
    public String pageIcon;
    //Marked element: page title
    public String pageTitle;
    //Marked elements: page description
    public String pageDesc;

    public RouteInfo() {
    }

    public RouteInfo(Parcel source) {
        routeName = source.readString();
        path = source.readString();
        group = source.readString();
        module = source.readString();
        level = source.readInt();
        int tmp = source.readInt();
        // An ordinal outside the enum's range falls back to index 0, UNKNOWN; for example 7, with
        // five constants, becomes UNKNOWN.
        if (tmp < 0 || tmp >= RouteType.values().length) {
            tmp = 0;
        }
        type = RouteType.values()[tmp];
        int sz = source.readInt();
        // Oversized parcels stop reading here, leaving the remaining fields at their defaults
        if (sz > 1024) {
            return;
        }
        // A negative count reads no keys but still goes on to read the remaining fields.
        for (int i = 0; i < sz; i++) {
            params.add(source.readString());
        }
        scheme = source.readString();
        host = source.readString();

        pageKey = source.readString();
        query = source.readString();
        fragment = source.readString();

        //Marked element: image address
        pageIcon = source.readString();
        //Marked element: page title
        pageTitle = source.readString();
        //Marked elements: page description
        pageDesc = source.readString();
    }

    /**
     * Constants travel by ordinal, so reordering them changes which type a written parcel decodes
     * to.
     */
    public enum RouteType {
        UNKNOWN,
        PAGE,
        SERVICE,
        PROVIDER,
        WEB;

        private RouteType() {
        }
    }

    public String getFragment() {
        return fragment;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getModule() {
        return module;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the live list, so a caller's changes alter this route and what writeToParcel sends.
     */
    public List<String> getParams() {
        return params;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageIcon() {
        return pageIcon;
    }

    public RouteType getType() {
        return type;
    }

    public String getPageDesc() {
        return pageDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeName);
        dest.writeString(path);
        dest.writeString(group);
        dest.writeString(module);
        dest.writeInt(level);
        // Only the ordinal is written; the reader maps out-of-range values to UNKNOWN.
        dest.writeInt(type.ordinal());
        // The count comes before the keys so the reader knows how many strings to read; a count
        // above 1024 makes it stop right after the count.
        dest.writeInt(params.size());
        for (String str : params) {
            dest.writeString(str);
        }
        dest.writeString(scheme);
        dest.writeString(host);
        dest.writeString(pageKey);
        dest.writeString(query);
        dest.writeString(fragment);

        //Marked element: image address
        dest.writeString(pageIcon);
        //Marked element: page title
        dest.writeString(pageTitle);
        //Marked elements: page description
        dest.writeString(pageDesc);

    }
}
