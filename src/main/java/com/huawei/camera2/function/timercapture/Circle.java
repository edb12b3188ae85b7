package com.huawei.camera2.function.timercapture;

public class Circle {

    //this x & y contain in a position coordinates.
    public float x;
    /**
     * Together with x this gives the centre; radius below sets the size drawn around it.
     */
    public float y;

    //for drawing a circle by the x&y and the radius
    public float radius;

}
