/*
 * Holds one parsed content URI pointing at a provider's fontInfo path.
 */
package unnamed;

import android.net.Uri;

public final class FontInfoUris {
    public static final Uri FONT_INFO_URI = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/fontInfo");
}
