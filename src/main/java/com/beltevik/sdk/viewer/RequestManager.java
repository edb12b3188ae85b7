package com.beltevik.sdk.viewer;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestTracker;
import com.beltevik.sdk.viewer.internal.manager.TargetTracker;
import com.beltevik.sdk.viewer.internal.manager.TreeNode;
import com.bumptech.glide.request.Request;
import com.beltevik.sdk.viewer.internal.request.target.Target;
import com.bumptech.glide.util.Util;

/**
 * Links targets and their requests to a Lifecycle. It joins the lifecycle and registers with the
 * viewer when built, and undoes both in onDestroy.
 */
public class RequestManager
        implements LifecycleListener {

  private final TargetTracker targetTracker = new TargetTracker();

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final FyuseViewer viewer;
  private final Lifecycle lifecycle;
  private final RequestTracker requestTracker;
  private final ConnectivityMonitor connectivityMonitor;
  private final TreeNode treeNode;

  /**
   * Kept as a field so onDestroy can remove it if it was posted but has not yet run.
   */
  private final Runnable addSelfToLifecycle = new Runnable() {
    @Override
    public void run() {
      lifecycle.addListener(RequestManager.this);
    }
  };

  public RequestManager(FyuseViewer viewer, Lifecycle lifecycle,
                        TreeNode treeNode) {
    this(viewer, lifecycle, treeNode, new RequestTracker(), viewer.getConnectivityMonitorFactory());
  }

  RequestManager(FyuseViewer viewer, Lifecycle lifecycle, TreeNode treeNode,
                 RequestTracker requestTracker, ConnectivityMonitorFactory factory) {
    this.viewer = viewer;
    this.lifecycle = lifecycle;
    this.treeNode = treeNode;
    this.requestTracker = requestTracker;
    // The listener holds the same tracker this manager runs requests on.
    connectivityMonitor = factory
            .build(viewer.getViewerContext().getBaseContext(),
                    new ConnectivityChangeListener(requestTracker));

    // The lifecycle must be joined on the main thread.
    if (Util.isOnBackgroundThread()) {
      mainHandler.post(addSelfToLifecycle);
    } else {
      lifecycle.addListener(this);
    }
    // Unlike this manager, the connectivity monitor is added on whatever thread the constructor
    // runs on.
    lifecycle.addListener(connectivityMonitor);

    // Registration comes last, after both listeners have been added.
    viewer.registerRequestManager(this);
  }

  /**
   * Clears the target here or, if this manager does not track it, hands it to the viewer.
   *
   * @see #clear(Target)
   */
  private void clearTarget(Target<?> target) {
    // A false result means this manager's tracker did not hold the target's request, so the viewer
    // is asked to handle it.
    if (!clearRequest(target)) {
      viewer.untrackTarget(target);
    }
  }

  /**
   * Tracks the given Target and Request.
   */
  void trackRequest(Target<?> target, Request request) {
    targetTracker.track(target);
    requestTracker.runRequest(request);
  }

  /**
   * Stops tracking the given Target/Request if it is tracked by this RequestManager and clears
   * the managed Request.
   *
   * @param target The Target to clear the Request for.
   * @return True if the target has no request or its request was untracked and cleared, false
   * otherwise.
   */
  boolean clearRequest(Target<?> target) {
    boolean cleared = true;
    Request request = target.getRequest();
    if (request != null) {
      // The target is untracked only when the tracker confirms it removed the request. Otherwise
      // the target keeps its request and false is returned.
      if (requestTracker.clearAndRemove(request)) {
        targetTracker.untrack(target);
        targetTracker.removeWrapped(target.getWrappedObject());
        // After this, a second clear finds no request and returns true.
        target.setRequest(null);
      } else {
        cleared = false;
      }
    }
    return cleared;
  }

  public RequestManager autoLoad(boolean autoload) {
    return this;
  }

  /**
   * Clears the request of the given target. The work is done on the main thread; calls from
   * other threads are posted there.
   */
  public void clear(@Nullable final Target<?> target) {
    if (target == null) {
      return;
    }

    if (Util.isOnMainThread()) {
      clearTarget(target);
    } else {
      // The posted runnable calls clear again, which then runs clearTarget on the main thread.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          clear(target);
        }
      });
    }
  }

  /**
   * Returns {@code true} if requests are currently paused, and {@code false}
   * otherwise.
   *
   * @see #pauseRequests()
   * @see #resumeRequests()
   */
  public boolean isPaused() {
    // Throws if called off the main thread; the pause state is read only there.
    Util.assertMainThread();
    return requestTracker.isPaused();
  }

  public RequestBuilder load(Object model) {
    // Each call makes a new builder bound to this manager.
    return new RequestBuilder(this.viewer.getViewerContext(), this).load(model);
  }

  @Override
  public void onDestroy() {
    targetTracker.onDestroy();
    // On the main thread each clear runs at once; from another thread the clears are posted and
    // run later.
    for (Target target : targetTracker.getAll()) {
      clear(target);
    }

    // The targets are dropped only after the loop, so getAll still lists every target during the
    // loop.
    targetTracker.clear();
    requestTracker.clearRequests();
    lifecycle.removeListener(this);
    lifecycle.removeListener(connectivityMonitor);
    // Drops a pending lifecycle join so a destroyed manager is not added back to the lifecycle.
    mainHandler.removeCallbacks(addSelfToLifecycle);
    viewer.unregisterRequestManager(this);
  }

  public void onLowMemory() {
  }

  @Override
  public void onStart() {
    // Requests resume before targets are told to start.
    resumeRequests();
    targetTracker.onStart();
  }

  @Override
  public void onStop() {
    // Requests pause before targets are told to stop.
    pauseRequests();
    targetTracker.onStop();
  }

  public void onTrimMemory(int level) {
    viewer.getViewerContext().trimMemory(level);
  }

  public void pauseRequests() {
    // Throws if called off the main thread.
    Util.assertMainThread();
    requestTracker.pauseRequests();
  }

  public void resumeRequests() {
    // Throws if called off the main thread.
    Util.assertMainThread();
    requestTracker.resumeRequests();
  }

  public void startLoading() {

  }

  /**
   * Listener for connectivity changes of the {@link RequestTracker}; changes are currently
   * ignored.
   */
  private static class ConnectivityChangeListener implements ConnectivityMonitor.ConnectivityListener {
    private final RequestTracker tracker;

    public ConnectivityChangeListener(RequestTracker tracker) {
      this.tracker = tracker;
    }

    @Override
    public void onConnectivityChanged(boolean isInternetAvailable) {

    }
  }



}
