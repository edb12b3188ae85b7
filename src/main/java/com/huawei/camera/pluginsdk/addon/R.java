package com.huawei.camera.pluginsdk.addon;

public final class R {
    private R() {
    }
}
