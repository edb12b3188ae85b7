/*
 * Robolectric shadows stand in for the camera device. The session shadow keeps the current
 * repeating request and its session in static fields. While that request stays current, it posts
 * start and completion callbacks every 33 ms on the caller's handler, and it answers single
 * captures once. Each time, it pushes a frame into the targeted image readers and textures.
 * Results come from the request's own keys plus the scene and REPORTS that tests set. Nested
 * shadows build JPEG or grey YUV planes, fill template defaults, delay camera opening and assemble
 * constrained high-speed sessions. reset clears the statics and bumps generation so earlier tests'
 * sessions do nothing.
 */
package com.huawei.camera.controller;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import app.ui.CaptureMetadataKeys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The device's side of a capture session, as the launcher's cameras have it: Robolectric's session, which keeps
 * the repeating request that the app sets (the preview), delivering its frames' results until the app stops it or
 * closes the session. Each capture
 * starts and completes with the focus locked (an abort has nothing in flight to drop), and a capture that targets an
 * image reader delivers a frame to it; a JPEG reader's frame is a JPEG of the reader's size (with ShadowJpegImage).
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
    /** The time between two preview frames, as a 30 fps preview gives them. */
    private static final long FRAME_MILLIS = 33;

    /** The exposure time of a frame, as a lit room gives it. */
    private static final long EXPOSURE_NANOS = 10_000_000;

    /**
     * Sequence ids for repeating requests, captures and high-speed sessions, shared by all
     * sessions and never reset, so ids keep rising from test to test.
     */
    private static final AtomicInteger SEQUENCES = new AtomicInteger();
    /**
     * The running preview request: the last setRepeatingRequest of a current-generation session
     * sets it, and only that same session's stopRepeating or close clears it. It is volatile
     * because handler threads read it.
     */
    private static volatile CaptureRequest repeatingRequest;
    /**
     * The session that owns repeatingRequest, compared by identity so that another session's stop
     * or close leaves it alone.
     */
    private static volatile CameraCaptureSession repeatingSession;
    /**
     * The last single capture sent; stop and close leave it, and only reset clears it.
     */
    private static volatile CaptureRequest captureRequest;

    /** What the camera looks at, when a test puts a picture before it; its preview frames show it. */
    public static volatile BufferedImage scene;

    /** What the device's own detection reports of what the camera looks at (vendor result keys), when a test sets it. */
    public static final java.util.Map<CaptureResult.Key<Object>, Object> REPORTS =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Counts the resets between tests: an earlier test's session, whose threads may still run, sets nothing now. */
    private static volatile int generation;

    /**
     * The generation when the shadow was made; once reset bumps generation, the mismatch marks
     * this session as left over from an earlier test.
     */
    private final int createdIn = generation;

    @RealObject
    private CameraCaptureSession realSession;

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws android.hardware.camera2.CameraAccessException {
        // A left-over session gets a fresh sequence id but records nothing, schedules no frames
        // and skips Robolectric's own session.
        if (createdIn != generation) {
            return SEQUENCES.incrementAndGet();
        }
        repeatingRequest = request;
        repeatingSession = realSession;
        int sequence = SEQUENCES.incrementAndGet();
        if (callback != null) {
            // Frames go to the looper of the caller's handler, or to the calling thread's looper
            // when handler is null.
            Handler target = new Handler(handler == null ? Looper.myLooper() : handler.getLooper());
            // The request's first frame comes one frame time later, once the sensor has exposed it.
            target.postDelayed(new Runnable() {
                // This request's frame number: it counts up from 1, the value of the first
                // delivery.
                private long frame;

                @Override
                public void run() {
                    // The loop ends itself: once another request replaces this one, or stop or
                    // close clears it, the identity check fails and the runnable is not posted
                    // again.
                    if (repeatingRequest == request && repeatingSession == realSession) {
                        callback.onCaptureStarted(realSession, request, SystemClock.elapsedRealtimeNanos(), ++frame);
                        callback.onCaptureCompleted(realSession, request, result(sequence, request));
                        // The completed result is delivered before the frame, so the app has the
                        // result when its readers get the image.
                        frames(request);
                        target.postDelayed(this, FRAME_MILLIS);
                    }
                }
            }, FRAME_MILLIS);
        }
        // Robolectric's session still records the request after this shadow has recorded it.
        super.setRepeatingRequest(request, callback, handler);
        return sequence;
    }

    /**
     * A frame's result of the request sequence: its start, duration and exposure time, focus locked, AE converged; to a
     * long exposure's AE try (night's, super night's), the exposure it would take in whole seconds: a second's frames stacked.
     */
    private static TotalCaptureResult result(int sequence, CaptureRequest request) {
        // The builder takes the request-driven keys first, then the fixed per-frame keys at the
        // end, which every result carries.
        TotalCaptureResultBuilder builder = TotalCaptureResultBuilder.newBuilder();
        if (Byte.valueOf((byte) 1).equals(request.get(app.ui.CaptureMetadataKeys.lightPaintingTryAe))
                || Byte.valueOf((byte) 1).equals(request.get(app.ui.CaptureMetadataKeys.superCameraTryAe))) {
            // The reported whole seconds: 1000 / 33 is about 30.3 frames a second at 10 ms each,
            // which is about 0.303 s, and ceil makes that 1.
            builder.set(app.ui.CaptureResultKeys.exposureTime,
                    (int) Math.ceil(1000.0 / FRAME_MILLIS * EXPOSURE_NANOS / 1_000_000_000));
        }
        // AI ultra photo's exposure, reported while its request enables it.
        if (Byte.valueOf((byte) 1).equals(request.get(com.huawei.camera2ex.CaptureRequestEx.HUAWEI_AI_ULTRA_PHOTO_ENABLE))) {
            // Computed the same way as the long-exposure try, so it also comes to 1.
            builder.set(com.huawei.camera2ex.CaptureResultEx.HUAWEI_AI_ULTRA_PHOTO_EXPOSURE_TIME,
                    (int) Math.ceil(1000.0 / FRAME_MILLIS * EXPOSURE_NANOS / 1_000_000_000));
        }
        // QR coordinates are reported only while a test has set a scene; without one the key is
        // left out, not filled with -1.
        if (scene != null) {
            builder.set(app.ui.CaptureResultKeys.QR_CODE_COORDS, qrCodes(scene));
        }
        // Smart focus on (1): the device tracks the subject at the asked point and reports it, status 0 (tracking).
        int[] tracked = request.get(app.ui.CaptureMetadataKeys.smartFocusLocation);
        // Both the mode and a location are needed; the result echoes the location's first two
        // values with status 0.
        if (Byte.valueOf((byte) 1).equals(request.get(app.ui.CaptureMetadataKeys.smartFocusMode)) && tracked != null) {
            builder.set(app.ui.CaptureResultKeys.smartFocusResult, new int[] {tracked[0], tracked[1], 0});
        }
        // The device's scene detection reports nothing while the request switches master AI off (2).
        REPORTS.forEach((key, value) -> {
            // Every report is copied except smartAssistantStatus while MASTER_AI_ENABLE is 2; keys
            // are compared by identity, so only that same key object is held back.
            if (key != (Object) app.ui.CaptureResultKeys.smartAssistantStatus
                    || !Byte.valueOf((byte) 2).equals(request.get(com.huawei.camera2.api.internal.Key.MASTER_AI_ENABLE))) {
                builder.set(key, value);
            }
        });
        // Fixed values on every frame: a frame duration of 33 000 000 ns and an exposure of 10 000
        // 000 ns. AF is focused-locked and AE converged, so focus and exposure are already settled
        // on the first frame.
        return builder.setSequenceId(sequence)
                .set(CaptureResult.SENSOR_TIMESTAMP, SystemClock.elapsedRealtimeNanos())
                .set(CaptureResult.SENSOR_FRAME_DURATION, FRAME_MILLIS * 1_000_000)
                .set(CaptureResult.SENSOR_EXPOSURE_TIME, EXPOSURE_NANOS)
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED).build();
    }

    /** The device's QR detection on a frame: up to three codes, each a flag then its x, y, width and height; -1 none. */
    private static int[] qrCodes(BufferedImage frame) {
        // Five ints per code for three codes, with every slot starting at -1: one code found fills
        // indices 0 to 4 with 1, x, y, width and height, and leaves 5 to 14 at -1.
        int[] coords = new int[15];
        java.util.Arrays.fill(coords, -1);
        // ARGB pixels row by row, with the width as the stride, in the layout that
        // RGBLuminanceSource takes.
        int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
        try {
            // ZXing's multi detector finds every QR code in the binarized frame, with no hints
            // since detectMulti gets null.
            com.google.zxing.common.DetectorResult[] codes = new com.google.zxing.multi.qrcode.detector.MultiDetector(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                    frame.getWidth(), frame.getHeight(), pixels)).getBlackMatrix()).detectMulti(null);
            // Only the first three codes fit the array; any more are dropped.
            for (int i = 0; i < Math.min(codes.length, 3); i++) {
                java.awt.geom.Rectangle2D box = null;
                for (com.google.zxing.ResultPoint point : codes[i].getPoints()) {
                    // The box starts at the first point with no size and grows to hold each
                    // further point, giving the bounding box of the code's points.
                    if (box == null) {
                        box = new java.awt.geom.Rectangle2D.Float(point.getX(), point.getY(), 0, 0);
                    }
                    box.add(point.getX(), point.getY());
                }
                // Values are truncated to ints: points at (10.5, 20), (60, 20) and (10.5, 70) give
                // 1, 10, 20, 49, 50 in the code's five slots.
                System.arraycopy(new int[] {1, (int) box.getX(), (int) box.getY(), (int) box.getWidth(),
                    (int) box.getHeight()}, 0, coords, i * 5, 5);
            }
        } catch (com.google.zxing.NotFoundException e) {
            // no code in view
        }
        return coords;
    }

    @Override
    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        // A left-over session returns a fresh id and delivers nothing, as in setRepeatingRequest.
        if (createdIn != generation) {
            return SEQUENCES.incrementAndGet();
        }
        // Recorded at once, so a test can read the photo's request before its callbacks have run.
        captureRequest = request;
        int sequence = SEQUENCES.incrementAndGet();
        // The result is built at send time from the request as sent, so its SENSOR_TIMESTAMP is
        // the time of the send.
        TotalCaptureResult result = result(sequence, request);
        // The callbacks are posted rather than run inline, so they arrive after capture has
        // returned its sequence id.
        new Handler(handler == null ? Looper.myLooper() : handler.getLooper()).post(() -> {
            callback.onCaptureStarted(realSession, request, System.nanoTime(), 1);
            callback.onCaptureCompleted(realSession, request, result);
            frames(request);
        });
        return sequence;
    }

    /** Delivers a frame of the request to each image reader and texture that it targets. */
    private static void frames(CaptureRequest request) {
        // Only targets that are Robolectric image reader surfaces or screen-surface textures get a
        // frame; other targets are passed over.
        for (Surface target : request.getTargets()) {
            if (target.getClass().getName().startsWith(ShadowImageReader.class.getName())) {
                // Locking and posting a canvas queues one image in the reader; ShadowJpegImage
                // makes its planes when the app reads them.
                Canvas frame = target.lockCanvas(null);
                target.unlockCanvasAndPost(frame);
            } else if (ShadowScreenSurfaceView.ShadowScreenSurface.texture(target) != null) {
                // a texture's consumer hears of the frame, as the buffer queue tells it
                ReflectionHelpers.callStaticMethod(android.graphics.SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(java.lang.ref.WeakReference.class,
                                new java.lang.ref.WeakReference<>(ShadowScreenSurfaceView.ShadowScreenSurface.texture(target))));
            }
        }
    }

    /** Stops the repeating request, as the device does. */
    @Implementation
    protected void stopRepeating() {
        // Only the session that owns the running request clears it; an older session stopping
        // after another took over leaves the newer request running.
        if (repeatingSession == realSession) {
            repeatingRequest = null;
            repeatingSession = null;
        }
    }

    /** Takes the surfaces that the app gives its deferred outputs (the preview's), as the device does once they exist. */
    @Implementation
    protected void finalizeOutputConfigurations(
            java.util.List<android.hardware.camera2.params.OutputConfiguration> outputs) {
    }

    /** Drops the captures in flight: the device holds none once it has answered them. */
    @Implementation
    protected void abortCaptures() {
    }

    @Override
    @Implementation
    protected void close() {
        // Uses the same ownership check as stopRepeating, then Robolectric's close runs.
        if (repeatingSession == realSession) {
            repeatingRequest = null;
            repeatingSession = null;
        }
        super.close();
    }

    /**
     * The repeating request that runs now.
     *
     * @return the request, or null when none runs
     */
    public static CaptureRequest repeatingRequest() {
        return repeatingRequest;
    }

    /**
     * The camera that runs the repeating request.
     *
     * @return the camera's id, or null when no request runs
     */
    public static String repeatingCameraId() {
        CameraCaptureSession session = repeatingSession;
        // The session is read once into a local, so a clear on another thread between the null
        // check and getDevice cannot leave a null here.
        return session == null ? null : session.getDevice().getId();
    }

    /** The last single capture that the app sent (a photo's). */
    public static CaptureRequest captureRequest() {
        return captureRequest;
    }

    @Resetter
    public static void reset() {
        // Every session created before this bump now has a createdIn that no longer matches, so
        // its handler threads change no shared state.
        generation++;
        scene = null;
        REPORTS.clear();
        repeatingRequest = null;
        repeatingSession = null;
        captureRequest = null;
    }

    /** A frame of the reader: a JPEG reader's one plane holds a whole JPEG file of the frame's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowJpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Object[] nativeCreatePlanes(int numPlanes, int format, long usage) throws IOException {
            // YUV readers get the grey planes instead of a JPEG.
            if (format == ImageFormat.YUV_420_888) {
                return yuvPlanes();
            }
            // The top-left quarter is filled with the graphics' current colour (320 by 240 of a
            // 640 by 480 frame), so the picture is not uniform.
            BufferedImage picture = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
            picture.getGraphics().fillRect(0, 0, getWidth() / 2, getHeight() / 2);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // ImageIO writes a whole JPEG file, headers included, into the byte stream.
            ImageIO.write(picture, "jpg", jpeg);
            // The platform image this shadow belongs to, read from the shadow's surfaceImage
            // field, is the plane's owner.
            Object image = ReflectionHelpers.getField(this, "surfaceImage");
            Class<?> planeClass = ReflectionHelpers.loadClass(ImageReader.class.getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object[] planes = (Object[]) java.lang.reflect.Array.newInstance(planeClass, 1);
            // One plane with row stride 0 and pixel stride 0, whose buffer holds the whole JPEG
            // file.
            planes[0] = ReflectionHelpers.callConstructor(planeClass,
                    ReflectionHelpers.ClassParameter.from(image.getClass(), image),
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg.toByteArray())));
            return planes;
        }

        /** A grey YUV_420_888 frame: its Y plane, then V and U interleaved (NV21), as a camera's preview gives it. */
        private Object[] yuvPlanes() {
            // Width times height luma bytes plus half that again for chroma: 640 by 480 gives 307
            // 200 + 153 600 = 460 800 bytes.
            ByteBuffer yuv = ByteBuffer.allocate(getWidth() * getHeight() * 3 / 2);
            // Every byte is 0x80, mid-scale for luma and neutral for chroma, which gives grey.
            Arrays.fill(yuv.array(), (byte) 0x80);
            Object image = ReflectionHelpers.getField(this, "surfaceImage");
            Class<?> planeClass = ReflectionHelpers.loadClass(ImageReader.class.getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object[] planes = (Object[]) java.lang.reflect.Array.newInstance(planeClass, 3);
            // Each row holds buffer start, pixel stride and row stride, in plane order Y, U, V. Y
            // starts at 0 with stride 1. U starts one past the chroma start and V at it, each with
            // stride 2 over the V U pairs. For 640 by 480, that puts Y at 0, V at 307 200 and U at
            // 307 201.
            int[][] layout = {{0, 1, getWidth()}, {getWidth() * getHeight() + 1, 2, getWidth()},
                {getWidth() * getHeight(), 2, getWidth()}};
            for (int i = 0; i < 3; i++) {
                // duplicate gives each plane its own position, and slice makes the plane begin at
                // its start while all three share the same bytes.
                planes[i] = ReflectionHelpers.callConstructor(planeClass,
                        ReflectionHelpers.ClassParameter.from(image.getClass(), image),
                        ReflectionHelpers.ClassParameter.from(int.class, layout[i][2]),
                        ReflectionHelpers.ClassParameter.from(int.class, layout[i][1]),
                        ReflectionHelpers.ClassParameter.from(ByteBuffer.class,
                                yuv.duplicate().position(layout[i][0]).slice()));
            }
            return planes;
        }
    }

    /**
     * The device's request templates: a new request holds the defaults that the camera fills in (focus, exposure,
     * flash, and the vendor's exposure compensation and face beauty off).
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ShadowRequestTemplates extends ShadowCameraDeviceImpl {
        @Override
        @Implementation
        protected CaptureRequest.Builder createCaptureRequest(int templateType) {
            CaptureRequest.Builder builder = super.createCaptureRequest(templateType);
            // These defaults are set whatever the template type, so preview, still and record
            // requests alike start with continuous-picture AF, focus distance 0, AE on and flash
            // off.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            // The vendor keys get an explicit 0, so reading them gives a value rather than the
            // null of an unset key.
            builder.set(CaptureMetadataKeys.exposureCompValue, 0f);
            builder.set(CaptureMetadataKeys.faceBeautyMode, (byte) 0);
            return builder;
        }
    }

    /**
     * The camera service's opening of a camera: it answers after the time that a device takes to power the camera up,
     * not at once, so the activity is resumed before the camera is open, as on a phone.
     */
    @Implements(CameraManager.class)
    public static class ShadowCameraOpening extends ShadowCameraManager {
        /**
         * How long each open callback is held back, in milliseconds.
         */
        private static final long OPEN_MILLIS = 100;

        @Override
        @Implementation(minSdk = 35, maxSdk = 35)
        protected CameraDevice openCameraDeviceUserAsync(String cameraId, CameraDevice.StateCallback callback,
                Executor executor, int uid, int oomScoreOffset, int rotationOverride) {
            Handler main = new Handler(Looper.getMainLooper());
            // Each callback that the platform hands the executor is posted on the main looper 100
            // ms later and then run on the app's executor, so all the state callbacks arrive late.
            return super.openCameraDeviceUserAsync(cameraId, callback,
                    command -> main.postDelayed(() -> executor.execute(command), OPEN_MILLIS), uid, oomScoreOffset,
                    rotationOverride);
        }
    }

    /**
     * A high-speed session's repeating burst (the request list that createHighSpeedRequestList made): each frame time the
     * device delivers a frame of every request of the burst.
     */
    @Implementation
    protected int setRepeatingBurst(java.util.List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws android.hardware.camera2.CameraAccessException {
        // The burst rides on one repeating request, the list's first. Each frame's callbacks fan
        // out to every request in the list with the same timestamp, frame number and result. A
        // batch of 8 at 240 fps gives 8 started and 8 completed calls per 33 ms tick.
        return setRepeatingRequest(requests.get(0), callback == null ? null : new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp,
                    long frame) {
                for (CaptureRequest each : requests) {
                    callback.onCaptureStarted(session, each, timestamp, frame);
                }
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {
                for (CaptureRequest each : requests) {
                    callback.onCaptureCompleted(session, each, result);
                }
            }
        }, handler);
    }

    /**
     * The camera's constrained high-speed sessions (slow motion's): the platform's session over the device's ordinary one
     * (this shadow), configured at once; an ordinary session as Robolectric makes it.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class ShadowHighSpeedDevice extends ShadowCameraDeviceImpl {
        @RealObject
        private Object realDevice;

        @Implementation
        protected void createConstrainedHighSpeedCaptureSession(java.util.List<Surface> outputs,
                CameraCaptureSession.StateCallback callback, Handler handler) {
            // The handler's post serves as the Executor, so session callbacks run on the caller's
            // handler, or on the current thread's looper when handler is null.
            Handler target = new Handler(handler == null ? Looper.myLooper() : handler.getLooper());
            highSpeedSession(callback, target::post);
        }

        @Override
        @Implementation
        protected void createCaptureSession(android.hardware.camera2.params.SessionConfiguration configuration)
                throws android.hardware.camera2.CameraAccessException {
            // Only high-speed configurations are built here; every other session type goes to
            // Robolectric's session.
            if (configuration.getSessionType() != android.hardware.camera2.params.SessionConfiguration.SESSION_HIGH_SPEED) {
                super.createCaptureSession(configuration);
                return;
            }
            highSpeedSession(configuration.getStateCallback(), configuration.getExecutor());
        }

        private void highSpeedSession(CameraCaptureSession.StateCallback callback, Executor executor) {
            CameraDevice device = (CameraDevice) realDevice;
            android.hardware.camera2.CameraCharacteristics characteristics;
            // The characteristics come from the app's camera manager for this device's id. The
            // checked exception is rethrown unchecked, because
            // createConstrainedHighSpeedCaptureSession declares no throws.
            try {
                characteristics = ((CameraManager) org.robolectric.RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.CAMERA_SERVICE)).getCameraCharacteristics(device.getId());
            } catch (android.hardware.camera2.CameraAccessException e) {
                throw new IllegalStateException(e);
            }
            // Builds the platform's constrained high-speed session by reflection. It takes a new
            // sequence id as its id, the callback, the same executor twice, the device, a flag of
            // true and the characteristics. The constructed object is not kept here.
            ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(CameraDevice.class.getClassLoader(),
                    "android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl"),
                    ReflectionHelpers.ClassParameter.from(int.class, SEQUENCES.incrementAndGet()),
                    ReflectionHelpers.ClassParameter.from(CameraCaptureSession.StateCallback.class, callback),
                    ReflectionHelpers.ClassParameter.from(Executor.class, executor),
                    ReflectionHelpers.ClassParameter.from(realDevice.getClass(), realDevice),
                    ReflectionHelpers.ClassParameter.from(Executor.class, executor),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(android.hardware.camera2.CameraCharacteristics.class,
                            characteristics));
        }
    }

    /**
     * The platform's constrained high-speed session, as the device takes its requests: a request becomes one batch of
     * frames, a request for each 30 fps of the request's fps range (8 at 240 fps) with the request's targets, which the
     * device knows to be its preview and its video encoder's surfaces.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl",
            isInAndroidSdk = false)
    public static class ShadowHighSpeedSession {
        @Implementation
        protected java.util.List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) {
            // No fps range gives one request; otherwise upper / 30, at least 1: 240 gives 8, 120
            // gives 4, 60 gives 2, and 30 or less gives 1.
            android.util.Range<Integer> fps = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
            // The request's private mIsPartOfCHSRequestList flag is set before copying, so every
            // entry of the list carries it.
            ReflectionHelpers.setField(request, "mIsPartOfCHSRequestList", true);
            // nCopies repeats the same request object in an immutable list, and setRepeatingBurst
            // above takes its first element for the repeating request.
            java.util.List<CaptureRequest> batch = java.util.Collections.nCopies(
                    fps == null ? 1 : Math.max(1, fps.getUpper() / 30), request);
            return batch;
        }
    }
}
