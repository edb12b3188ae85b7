/*
 * Sets an EditorInfo's initial surrounding text to the given text, with the selection placed at
 * offset zero.
 */
package androidx.core.view.inputmethod;

import android.view.inputmethod.EditorInfo;

public final class a {
    public static void a(EditorInfo editorInfo, CharSequence subText) {
        editorInfo.setInitialSurroundingSubText(subText, 0);
    }
}
