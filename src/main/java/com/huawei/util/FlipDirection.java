/*
 * Lists three flip directions: left-to-right, down-to-up and up-to-down.
 */
package com.huawei.util;

/**
 * description 翻转类型
 */
public enum FlipDirection {

    FLIP_DIRECTION_LEFT2RIGHT,

    FLIP_DIRECTION_DOWN2UP,

    FLIP_DIRECTION_UP2DOWN

}
