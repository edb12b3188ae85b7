package com.huawei.camera2.processer;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.Log;

/**
 * Base of the engines that drive a material tab bar (the AR effects bar and the AI video material
 * bar). Each engine makes an {@link OnArUserInteractionListener} that the material views and the
 * material functions call when the user acts on a material.
 */
public abstract class AbstractAREngine {
    /**
     * Because OnArUserInteractionListener is an inner class, each listener needs an engine
     * instance to be created, and it reaches that engine's state.
     */
    private static final String TAG = "AbstractAREngine";

    /**
     * Receives the user's actions on the materials of the engine's bar. It is an inner class, so
     * each listener belongs to the engine whose selection it changes.
     */
    public abstract class OnArUserInteractionListener {
        /**
         * Called when a material is clicked.
         *
         * @param value the material's value
         * @param downloadListener the listener of the material's download, or null when none starts
         * @return true when the click was taken
         */
        public abstract boolean onItemClicked(String value, DownloadProgressListener downloadListener);

        /**
         * Called when a material is long clicked.
         *
         * @param item the material
         * @return true when the long click was taken
         */
        public abstract boolean onItemLongClicked(MaterialItem item);

        /**
         * Called when a material is deleted.
         *
         * @param value the material's value
         * @return true when the material was known and deleted
         */
        public abstract boolean onItemDeleted(String value);

        /**
         * Called when the user clears the current material.
         *
         * @return true when the effect was reset
         */
        public abstract boolean onReset();

        /**
         * Called when the update remind of a material tab is shown or hidden. An engine that shows
         * no update reminds leaves it unhandled.
         *
         * @param value the material's value
         * @param isDisplay true when the remind is shown
         */
        public void onItemUpdateRemind(String value, boolean isDisplay) {
            // This default only logs, so only engines that show update reminds need to override
            // it.
            Log.debug(TAG, "onItemUpdateRemind not handled: " + value + ", " + isDisplay);
        }

        /**
         * Called when a material's download is done and it can be used. An engine without
         * downloads leaves it unhandled.
         *
         * @param value the material's value
         */
        public void onItemDownloadReady(String value) {
            // This default only logs. Engines that download materials override it to apply a
            // material once it is ready.
            Log.debug(TAG, "onItemDownloadReady not handled: " + value);
        }

        /**
         * Called when the material tab is shown or hidden.
         *
         * @param isTabVisible true when the tab is shown
         * @return true when the engine handled the change; false when it does not follow it
         */
        public boolean isTabVisibilityChanged(boolean isTabVisible) {
            // Returning false tells the caller that the engine did not follow the change. An
            // engine that reacts to the tab must override this and return true.
            Log.debug(TAG, "isTabVisibilityChanged not handled: " + isTabVisible);
            return false;
        }
    }
}
