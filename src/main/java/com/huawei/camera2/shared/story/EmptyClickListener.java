/*
 * No-op dialog click listener, used for a button that only dismisses.
 */
package com.huawei.camera2.shared.story;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
