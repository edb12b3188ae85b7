/*
 * Immutable value holder pairing two int identifiers, a byte value and a name, each set once by
 * the constructor and read back unchanged through its getter.
 */
package com.huawei.camera2.function.effect;

public class EffectSupport {
    private final int icon;
    private final String name;
    private final int title;
    private final byte value;

    public EffectSupport(int title, int icon, byte value, String name) {
        this.title = title;
        this.icon = icon;
        this.value = value;
        this.name = name;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getTitle() {
        return this.title;
    }

    public byte getValue() {
        return this.value;
    }
}
