/*
 * Callbacks reporting when voice-capture recording starts, fails or stops.
 */
package com.huawei.camera.controller.mireno;

public interface OnMireNoStateChangedListener {

	void onMireNoStart();

	void onMireNoStartFailure();

	void onMireNoStop();

}
