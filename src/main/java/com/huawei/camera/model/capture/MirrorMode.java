/*
 * Declares an empty class with no fields or methods.
 */
package com.huawei.camera.model.capture;

public class MirrorMode {}
