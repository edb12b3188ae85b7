/*
 * Stand-in for com.huawei.android.media.HwAudioPolicyMix, the phone platform's audio mix policy (which apps' audio
 * is mixed into a recording).
 */
package com.huawei.android.media;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio mix policy: the apps (by uid) whose playback is mixed into a recording, by a mix rule. This platform has
 * no mix policy service: the policy is kept but enabling it only logs.
 */
public class HwAudioPolicyMix {
    private static final String TAG = "HwAudioPolicyMix";

    private final int usage;

    private final int mixRule;

    private final List<Integer> uids = new ArrayList<>();

    private boolean enabled;

    private HwAudioPolicyMix(int usage, int mixRule) {
        this.usage = usage;
        this.mixRule = mixRule;
    }

    /**
     * Adds an app whose audio is mixed.
     *
     * @param uid the app's uid
     */
    public void addMixUid(int uid) {
        uids.add(uid);
    }

    /**
     * Enables or disables the policy.
     *
     * @param enable whether to enable
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        Log.i(TAG, "mix policy (usage " + usage + ", rule " + mixRule + ", uids " + uids + ") enabled=" + enabled
                + "; no mix service on this platform");
    }

    /**
     * Builds a policy.
     */
    public static class Builder {
        private final int usage;

        private int mixRule;

        /**
         * Starts a policy for an audio usage.
         *
         * @param usage the audio usage
         */
        public Builder(int usage) {
            this.usage = usage;
        }

        /**
         * Sets the mix rule.
         *
         * @param rule the rule
         * @return this builder
         */
        public Builder setMixRule(int rule) {
            this.mixRule = rule;
            return this;
        }

        /**
         * Builds the policy.
         *
         * @return the policy
         */
        public HwAudioPolicyMix build() {
            return new HwAudioPolicyMix(usage, mixRule);
        }
    }
}
