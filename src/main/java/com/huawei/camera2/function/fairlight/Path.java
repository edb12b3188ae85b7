/*
 * Holds a pair of ints, src and dst, set by the package-private constructor and only read
 * afterwards.
 */
package com.huawei.camera2.function.fairlight;

public class Path {

    private int src;
    private int dst;

    Path(int src, int dst) {
        this.src = src;
        this.dst = dst;
    }

    int getDst() {
        return dst;
    }

    int getSrc() {
        return src;
    }

}
