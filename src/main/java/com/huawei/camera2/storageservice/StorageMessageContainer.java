package com.huawei.camera2.storageservice;

/**
 * Holds the message of the capture being stored: the storage functions name it when a capture
 * starts, and the modes that save extra files with the picture read the name back.
 */
public final class StorageMessageContainer {
    /**
     * One message is shared by the whole process. Each capture overwrites the name, so readers see
     * the latest capture's name.
     */
    private static final StorageMessage CURRENT_MESSAGE = new StorageMessage();

    private StorageMessageContainer() {
    }

    /**
     * Returns the message of the capture being stored.
     *
     * @return the message
     */
    public static StorageMessage getCurrentMessage() {
        return CURRENT_MESSAGE;
    }

    /**
     * Message of one stored capture.
     */
    public static final class StorageMessage {
        /**
         * Title of the picture file, without extension.
         */
        public volatile String name;

        /**
         * Sets the title of the picture file.
         *
         * @param name the title
         */
        public void setName(String name) {
            // The field is volatile, so a name set on one thread is seen by readers on other
            // threads.
            this.name = name;
        }
    }
}
