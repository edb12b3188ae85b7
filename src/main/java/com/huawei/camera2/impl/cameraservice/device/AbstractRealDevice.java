/*
 * Default base for the device classes in this package: each method other than the String-mode
 * overloads does nothing or returns a fixed value (null, false, -1 or an empty list). A subclass
 * overrides only the calls it supports and keeps these defaults for the rest. The mode overloads
 * drop the mode and forward to the overload with the same template type, so overriding that
 * overload also covers its mode variant. Callers must be ready for a null builder,
 * characteristics, session or id, and for -1 from the submit methods, wherever a subclass keeps
 * these defaults.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractRealDevice
  implements RealDevice
{
  public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request)
    throws CameraAccessException
  {
    // Collections.emptyList() is immutable, so a caller that tries to add to the result gets
    // UnsupportedOperationException.
    return Collections.emptyList();
  }
  
  public void abortCaptures()
  {
  }
  
  public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
  {
    // -1 tells the caller that no request was submitted; every int-returning method in this class
    // returns the same value.
    return -1;
  }
  
  public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public void close() {}
  
  public void closeSession() {}
  
  public void collaborateSurface(Surface surface, OutputConfiguration configuration, CaptureRequestBuilder builder) {}
  
  public CaptureRequest.Builder createCaptureRequest(int templateType)
    throws CameraAccessException
  {
    // A null builder means the device made no request, so callers must check it before setting
    // keys on it.
    return null;
  }
  
  public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIdSet)
    throws CameraAccessException
  {
    return null;
  }

  /**
   * The mode argument is not used by these devices: the builder is the one of the template.
   */
  public CaptureRequest.Builder createCaptureRequest(int templateType, String mode)
    throws CameraAccessException
  {
    // The call is virtual, so a subclass that overrides the one-argument overload also supplies
    // the builder returned here; without such an override the result is null.
    return createCaptureRequest(templateType);
  }
  
  public void createCaptureSession(List<Surface> surfaces, CameraCaptureSession.StateCallback callback, Handler handler)
    throws CameraAccessException
  {}
  
  public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> configurations, CameraCaptureSession.StateCallback callback, Handler handler)
    throws CameraAccessException
  {}
  
  public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> configurations, CameraCaptureSession.StateCallback callback, Handler handler, SessionParameters parameters)
    throws CameraAccessException
  {}
  
  public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps, CameraCaptureSession.StateCallback callback, Handler handler) {}
  
  public void createConstrainedHighSpeedCaptureSession(List<Surface> surfaces, CameraCaptureSession.StateCallback callback, Handler handler)
    throws CameraAccessException
  {}
  
  public void createHighSpeedCaptureSessionWithRequest(List<Surface> surfaces, CameraCaptureSession.StateCallback callback, Handler handler, CaptureRequest request)
    throws CameraAccessException
  {}
  
  public void destroyCaptureSession() {}
  
  public void exitCollaborate(CaptureRequestBuilder builder) {}
  
  public SilentCameraCharacteristics getCameraCharacteristics()
  {
    return null;
  }
  
  public CameraCaptureSession getCaptureSession()
  {
    return null;
  }
  
  public String getId()
  {
    return null;
  }
  
  public CaptureRequestBuilder initCaptureRequest(int templateType)
    throws CameraAccessException
  {
    return null;
  }
  
  public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIdSet)
    throws CameraAccessException
  {
    return null;
  }
  
  public CaptureRequestBuilder initPreviewRequest(int templateType)
    throws CameraAccessException
  {
    return null;
  }
  
  public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIdSet)
    throws CameraAccessException
  {
    return null;
  }

  /**
   * The mode argument is not used by these devices: the request is the one of the template.
   */
  public CaptureRequestBuilder initPreviewRequest(int templateType, String mode)
    throws CameraAccessException
  {
    // Forwards with the template only, so any override of initPreviewRequest(int) also decides
    // what this overload returns.
    return initPreviewRequest(templateType);
  }

  /**
   * The mode argument is not used by these devices: the request is the one of the template.
   */
  public CaptureRequestBuilder initCaptureRequest(int templateType, String mode)
    throws CameraAccessException
  {
    return initCaptureRequest(templateType);
  }
  
  public boolean isMtkDual()
  {
    return false;
  }
  
  public boolean isSessionAvailable()
  {
    // Returns false because the session methods here create nothing, which matches
    // getCaptureSession returning null.
    return false;
  }
  
  /**
   * Does nothing and calls neither stateCallback nor openCallback, so no open result is reported
   * unless a subclass overrides this.
   */
  public void openCamera(String cameraId, CameraDevice.StateCallback stateCallback, Handler handler, OpenCallback openCallback) {}
  
  public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public void resetCaptureSession() {}
  
  public void setNeedChangeSessionType(boolean needChange) {}
  
  public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback)
  {
    return -1;
  }
  
  public void stopRepeating() {}
}
