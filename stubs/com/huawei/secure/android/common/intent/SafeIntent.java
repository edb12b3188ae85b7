/*
 * Stand-in for com.huawei.secure.android.common.intent.SafeIntent of the maker's secure SDK: an Intent whose reads
 * do not throw on a malformed extra.
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

/**
 * A copy of an Intent (or an empty one for null) whose reads catch what a bad extra throws (an unparcelable or
 * foreign class in the extras) and give the default value instead.
 */
public class SafeIntent extends Intent {
    private static final String TAG = "SafeIntent";

    /**
     * Wraps a copy of the given intent.
     *
     * @param intent the intent, or null for an empty one
     */
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public String getAction() {
        try {
            return super.getAction();
        } catch (RuntimeException e) {
            Log.e(TAG, "getAction exception: " + e.getMessage());
            return "";
        }
    }

    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (RuntimeException e) {
            Log.e(TAG, "getExtras exception: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean hasExtra(String name) {
        try {
            return super.hasExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "hasExtra exception: " + e.getMessage());
            return false;
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "getStringExtra exception: " + e.getMessage());
            return "";
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getIntExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getLongExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        try {
            return super.getDoubleExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getDoubleExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Log.e(TAG, "getBooleanExtra exception: " + e.getMessage());
            return defaultValue;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            return super.getParcelableExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "getParcelableExtra exception: " + e.getMessage());
            return null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Serializable getSerializableExtra(String name) {
        try {
            return super.getSerializableExtra(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "getSerializableExtra exception: " + e.getMessage());
            return null;
        }
    }
}
