/*
 * Adds nothing to CameraActivity and inherits all of its behavior unchanged under a separate class
 * name.
 */
package com.huawei.camera.controller;

public class CaptureActivity extends CameraActivity {}
