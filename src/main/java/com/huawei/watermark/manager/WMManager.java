package com.huawei.watermark.manager;

/**
 * Holds the two actions of the library's pending privacy question: what to do when the user
 * agrees and when the user refuses. The app tells the answer through the execute methods; each
 * answer runs its action once and clears both.
 */
public class WMManager {
    private Runnable mPositiveRunable;
    private Runnable mNegativeRunable;

    /**
     * Sets the actions of a privacy question put to the user.
     *
     * @param positive run when the user agrees, may be null
     * @param negative run when the user refuses, may be null
     */
    public synchronized void setPrivacyRunables(Runnable positive, Runnable negative) {
        mPositiveRunable = positive;
        mNegativeRunable = negative;
    }

    /**
     * The user agreed: runs the agreeing action.
     */
    public void executePositiveRunable() {
        Runnable action;
        // Taking and clearing happen under one lock, so when both answers arrive at once only one
        // caller gets an action, and only once.
        synchronized (this) {
            action = mPositiveRunable;
            mPositiveRunable = null;
            mNegativeRunable = null;
        }
        // The action runs outside the lock, so a slow action does not block other threads; a pair
        // set during it is kept.
        if (action != null) {
            action.run();
        }
    }

    /**
     * The user refused: runs the refusing action.
     */
    public void executeNegativeRunable() {
        Runnable action;
        synchronized (this) {
            action = mNegativeRunable;
            mPositiveRunable = null;
            mNegativeRunable = null;
        }
        if (action != null) {
            action.run();
        }
    }
}
