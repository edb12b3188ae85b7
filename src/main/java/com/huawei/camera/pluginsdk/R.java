package com.huawei.camera.pluginsdk;

public final class R {
    private R() {
    }
}
