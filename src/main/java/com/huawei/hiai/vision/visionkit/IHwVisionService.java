/*
 * Defines a Binder IPC contract for a remote vision service and a client-side proxy that marshals
 * each call into a Parcel. A caller passes an IBinder to Stub.asInterface and gets either the
 * in-process implementation or a Proxy2 wrapping the binder. Each proxy method writes the
 * interface descriptor, then its arguments in a fixed order, then calls transact with its own
 * code; it checks the reply for a server exception and decodes the result. Argument order,
 * presence markers and transaction codes must match what the service reads, or the service will
 * misread the request.
 */
package com.huawei.hiai.vision.visionkit;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.List;

/**
 * Every method declares RemoteException because any call may cross a process boundary and fail
 * there. The analysis methods take an IVisionCallback as well, so the service can call back into
 * the client.
 */
public interface IHwVisionService extends IInterface {
	boolean checkServerVersion(int checkIgnoreLevel) throws RemoteException;

	/**
	 * Returns the service's raw int reply unchanged; what its values mean is decided by the
	 * service.
	 */
	int loadEngine(int version) throws RemoteException;

	EngineInfo getEngineInfo(int engineVersion) throws RemoteException;

	boolean startEngine(int engineVersion) throws RemoteException;

	boolean stopEngine(int engineVersion) throws RemoteException;

	String getServerState() throws RemoteException;

	String getVersionInfo() throws RemoteException;

	boolean isAIEngineSwitchOn() throws RemoteException;

	/**
	 * Like the other AnnotateResult methods, this returns null when the service replies with a
	 * zero presence marker.
	 */
	AnnotateResult videoDetectLabels(java.lang.String videoPath, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionClusterFaces(List<MemoryShare> memoryShares, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionCompareFace(android.graphics.Bitmap bitmapA, android.graphics.Bitmap bitmapB, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectBarcode(android.graphics.Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectFaces(android.graphics.Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectImage(android.graphics.Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectImages(List<android.graphics.Bitmap> bitmaps, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectTexts(android.graphics.Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectVideo(java.lang.String str, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectVideoParsing(java.lang.String str, Feature feature, IVisionCallback callback) throws RemoteException;

	/**
	 * Unlike the Feature-based video calls, the continue and stop calls send a Bundle of
	 * parameters in the same position.
	 */
	AnnotateResult visionDetectVideoParsingContinue(java.lang.String videoPath, Bundle params, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectVideoParsingStop(java.lang.String videoPath, Bundle params, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionDetectVideoScore(java.lang.String videoPath, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionGetVideoCover(java.lang.String[] param, Feature feature, IVisionCallback callback) throws RemoteException;

	AnnotateResult visionMultiDetect(android.graphics.Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

	/**
	 * This is the one analysis-side call that sends no callback binder.
	 */
	boolean visionStopDetectVideo(java.lang.String[] param, Feature feature) throws RemoteException;

	/**
	 * Extends Binder, so a service-side subclass is itself a binder that can be handed across
	 * processes; asInterface converts a received IBinder back into this interface.
	 */
	abstract class Stub extends Binder implements IHwVisionService {
		/**
		 * Client-side implementation used when the service lives in another process. Each of its
		 * 24 methods uses its own transaction code, 1 to 24, and makes a blocking call.
		 */
		private static final class Proxy2 implements IHwVisionService {
			/**
			 * Binder for the remote service; every call goes through it, and the proxy holds no
			 * other state.
			 */
			private IBinder remote;

			Proxy2(IBinder binder) {
				remote = binder;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final boolean checkServerVersion(int checkIgnoreLevel) throws RemoteException {
				boolean success = false;
				// Parcels come from a shared pool, so both are returned in the finally block
				// below; otherwise they would stay out of the pool.
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					// Flag 0 means an ordinary two-way call: transact blocks until the service has
					// written its reply, not a one-way call.
					int i = 0;
					// The descriptor token must come first in every request so the service can
					// confirm the parcel is meant for this interface before reading arguments.
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeInt(checkIgnoreLevel);
					// The code tells the service which method to run; changing it would route the
					// call to a different method on the service side.
					remote.transact(13, fromNative, toNative, i);
					// readException must run before any reply value is read, because the reply
					// begins with an exception header. A failure the service recorded is rethrown
					// here instead of being misread as data.
					toNative.readException();
					// Booleans travel as ints; for example, a reply of 2 still yields true because
					// only zero means false.
					if (toNative.readInt() != 0) {
						success = true;
					}
					return success;
				} finally {
					// Recycling sits in finally so both parcels go back to the pool even when
					// transact or readException throws.
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final EngineInfo getEngineInfo(int engineVersion) throws RemoteException {
				EngineInfo engineInfo = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeInt(engineVersion);
					remote.transact(20, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						engineInfo = EngineInfo.CREATOR.createFromParcel(toNative);
					}
					return engineInfo;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final String getServerState() throws RemoteException {
				Parcel fromNative = Parcel.obtain();
				Parcel parcel = Parcel.obtain();
				try {
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					remote.transact(2, fromNative, parcel, 0);
					parcel.readException();
					String string = parcel.readString();
					return string;
				} finally {
					parcel.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final String getVersionInfo() throws RemoteException {
				String string;
				Parcel fromNative = Parcel.obtain();
				Parcel parcel = Parcel.obtain();
				try {
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					remote.transact(1, fromNative, parcel, 0);
					parcel.readException();
					string = parcel.readString();
					return string;
				} finally {
					parcel.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final boolean isAIEngineSwitchOn() throws RemoteException {
				boolean success = false;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					remote.transact(12, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						success = true;
					}
					return success;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final int loadEngine(int version) throws RemoteException {
				int i;
				Parcel fromNative = Parcel.obtain();
				Parcel parcel = Parcel.obtain();
				try {
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeInt(version);
					remote.transact(19, fromNative, parcel, 0);
					parcel.readException();
					i = parcel.readInt();
					return i;
				} finally {
					parcel.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final boolean startEngine(int engineVersion) throws RemoteException {
				boolean success = false;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeInt(engineVersion);
					remote.transact(10, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						success = true;
					}
					return success;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final boolean stopEngine(int engineVersion) throws RemoteException {
				boolean success = false;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeInt(engineVersion);
					remote.transact(11, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						success = true;
					}
					return success;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult videoDetectLabels(java.lang.String videoPath, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(videoPath);
					// A nullable object is preceded by 1 when present or 0 when absent, so the
					// service knows whether a body follows; the service must read the same marker.
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					// A null callback is sent as a null binder, which the parcel accepts, so a
					// missing callback does not throw here.
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(9, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						// The result is built only when the service signals one is present;
						// otherwise null is returned to the caller.
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionClusterFaces(List<MemoryShare> memoryShares, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeTypedList(memoryShares);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(14, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionCompareFace(Bitmap bitmapA, Bitmap bitmapB, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmapA != null) {
						fromNative.writeInt(1);
						bitmapA.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (bitmapB != null) {
						fromNative.writeInt(1);
						bitmapB.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(4, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmap != null) {
						fromNative.writeInt(1);
						bitmap.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(7, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectFaces(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmap != null) {
						fromNative.writeInt(1);
						bitmap.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(3, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					// A recycled bitmap is sent as marker 0 rather than passed to writeToParcel,
					// so the service sees no image instead of the write failing in the client.
					if (bitmap == null || bitmap.isRecycled()) {
						fromNative.writeInt(0);
					} else {
						fromNative.writeInt(1);
						bitmap.writeToParcel(fromNative, 0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(5, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectImages(List<Bitmap> bitmaps, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmaps != null) {
						fromNative.writeInt(1);
						fromNative.writeTypedList(bitmaps);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(21, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectTexts(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmap != null) {
						fromNative.writeInt(1);
						bitmap.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(6, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectVideo(java.lang.String innerUri, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(innerUri);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(15, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectVideoParsing(java.lang.String videoPath, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(videoPath);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(22, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectVideoParsingContinue(java.lang.String videoPath, Bundle params, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(videoPath);
					if (params != null) {
						fromNative.writeInt(1);
						params.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(24, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectVideoParsingStop(java.lang.String videoPath, Bundle params, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(videoPath);
					if (params != null) {
						fromNative.writeInt(1);
						params.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(23, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionDetectVideoScore(java.lang.String videoPath, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeString(videoPath);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(16, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionGetVideoCover(java.lang.String[] param, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeStringArray(param);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(17, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final AnnotateResult visionMultiDetect(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException {
				AnnotateResult annotateResult = null;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					int i = 0;
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					if (bitmap != null) {
						fromNative.writeInt(1);
						bitmap.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					IBinder iBinder = callback != null ? callback.asBinder() : null;
					fromNative.writeStrongBinder(iBinder);
					remote.transact(8, fromNative, toNative, i);
					toNative.readException();
					if (toNative.readInt() != 0) {
						annotateResult = AnnotateResult.CREATOR.createFromParcel(toNative);
					}
					return annotateResult;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}

			@Override
			public final boolean visionStopDetectVideo(java.lang.String[] param, Feature feature) throws RemoteException {
				boolean result = true;
				Parcel fromNative = Parcel.obtain();
				Parcel toNative = Parcel.obtain();
				try {
					fromNative.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
					fromNative.writeStringArray(param);
					if (feature != null) {
						fromNative.writeInt(1);
						feature.writeToParcel(fromNative, 0);
					} else {
						fromNative.writeInt(0);
					}
					remote.transact(18, fromNative, toNative, 0);
					toNative.readException();
					if (toNative.readInt() == 0) {
						result = false;
					}
					return result;
				} finally {
					toNative.recycle();
					fromNative.recycle();
				}
			}
		}

		/**
		 * A null binder gives null instead of a proxy, so callers must check the result before
		 * use.
		 */
		public static IHwVisionService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// When the binder lives in this process and has registered this descriptor, the local
			// object is returned directly and calls skip parcel marshalling.
			IInterface localInterface = binder.queryLocalInterface("com.huawei.hiai.vision.visionkit.IHwVisionService");
			if (localInterface != null && (localInterface instanceof IHwVisionService)) {
				return (IHwVisionService) localInterface;
			}
			// Otherwise the binder is remote, or its local interface is of another type, so calls
			// go through a new proxy; each call here builds a fresh one.
			return new Proxy2(binder);
		}
	}
}
