/*
 * Declares the callbacks through which results reach a caller: an int error code, bitmaps from
 * super-resolution and document refinement, and text-recognition and document-detection result
 * objects.
 */
package com.huawei.hiai.vision.text;

import android.graphics.Bitmap;

import docdetect.DocDetectResult;
import textrecognition.TextRecognitionResult;

public abstract interface SlideCallback {
  public abstract void onError(int paramInt);
  
  public abstract void onSuperResolution(Bitmap paramBitmap);
  
  public abstract void onTextRecognition(TextRecognitionResult paramTextRecognitionResult);
  
  public abstract void onDocDetect(DocDetectResult paramDocDetectResult);
  
  public abstract void onDocRefine(Bitmap paramBitmap);
}
