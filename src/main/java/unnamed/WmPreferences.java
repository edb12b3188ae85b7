/*
 * Opens a fixed-name SharedPreferences file in private mode when constructed and keeps it in
 * preferences; instance starts as null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class WmPreferences {
    public static WmPreferences instance = null;
    
    public SharedPreferences preferences;

    public WmPreferences(Context context) {
        preferences = context.getSharedPreferences("wmsharepreferencelistdataname", Context.MODE_PRIVATE);
    }
}
