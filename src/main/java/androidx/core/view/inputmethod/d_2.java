/*
 * Wraps an InputConnection so that rich content commits reach a listener first. When the listener
 * returns true, the commit is consumed there; otherwise it passes on unchanged to the wrapped
 * connection.
 */
package androidx.core.view.inputmethod;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

final class d_2 extends InputConnectionWrapper {
    final InputConnectionCompat.OnCommitContentListener a;

    d_2(InputConnection inputConnection, TargetListenerAdapter onCommitContentListener) {
        // Passing false makes the wrapper immutable, so its target connection cannot be replaced
        // later.
        super(inputConnection, false);
        this.a = onCommitContentListener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // The platform content object is wrapped in the compat type before the listener sees it.
        if (this.a.onCommitContent(InputContentInfoCompat.wrap(inputContentInfo), flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
