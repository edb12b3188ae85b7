/*
 * Stand-in for com.huawei.hihealth.motion.service.stepcounter.IHwStepCounter of the maker's health SDK: the step
 * counter service.
 */
package com.huawei.hihealth.motion.service.stepcounter;

import android.os.IInterface;

/**
 * The step counter service of the health SDK; the app only holds it.
 */
public interface IHwStepCounter extends IInterface {
}
