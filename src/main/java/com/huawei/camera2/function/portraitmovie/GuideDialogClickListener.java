package com.huawei.camera2.function.portraitmovie;

import android.content.DialogInterface;

/**
 * Click listener of the portrait movie guide's confirm button: it records that the guide was shown and closes it.
 */
public final class GuideDialogClickListener implements DialogInterface.OnClickListener {
    private final PortraitMovieExtension extension;

    /**
     * Creates the listener for the extension that shows the guide.
     *
     * @param extension the extension that shows the guide
     */
    public GuideDialogClickListener(PortraitMovieExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button index gives the same result, because which is ignored.
        PortraitMovieExtension.onGuideConfirmed(extension);
    }
}
