/*
 * Coordinates the watermark feature of a camera screen as a lazily created singleton: the host
 * hands over its views and callbacks through IControl in create, then drives the lifecycle with
 * resume, notifyNetAccess, pause and destroy. The constructor wires one WeatherHelper into the
 * sensor service, the location service and the location requester. notifyNetAccess(true) starts
 * sensor, location, altitude and shake updates, and releaseServices stops all of them. Sensor and
 * location callbacks are posted to a main-thread Handler as tasks holding this manager, and
 * sticker text is saved through HealthStore by sticker type. create must run before resume, pause
 * or notifyNetAccess, since it builds the shake helper, theme receiver and views they use.
 */
package com.huawei.himie.vision.watermark;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.huawei.himie.vision.R;
import com.huawei.himie.vision.watermark.interfaces.IControl;
import com.huawei.himie.vision.watermark.views.WmIconView;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.himie.vision.watermark.views.WmPreviewView;
import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import shared.log.util.helper.LogHelper;
import unnamed.StickerInfo;
import unnamed.ThemeGroupBean;
import unnamed.PriorityItem;
import unnamed.WatermarkLoader;
import unnamed.ThemeInfoBean;
import unnamed.PressureSensor;
import unnamed.SensorService;
import unnamed.ShakeHelper;
import unnamed.SensorRegistry;
import unnamed.WatermarkLocationService;
import unnamed.WeatherHelper;
import unnamed.LocationRequester;
import app.watermark.tasks.TaskDispatcher;
import mivovia.material.RunnableDispatcher;
import unnamed.LoginRunnable;
import unnamed.StickerLayoutListenerImpl;
import unnamed.LanguageUtils;
import unnamed.LayoutListener;
import unnamed.PreviewListener;
import unnamed.HealthStore;
import com.huawei.camera.controller.ActionRunnable;
import app.watermark.tasks.CoordinateUpdater;
import unnamed.ReleaseTask;
import com.huawei.camera2.api.internal.ResultDispatchRunnable;
import unnamed.AltitudeTask;
import com.huawei.camera.controller.WatermarkDispatchRunnable;
import unnamed.ViewEventListener;
import unnamed.ThemeLoadListener;
import unnamed.WatermarkUtils;
import unnamed.ThemeUpdater;
import unnamed.ReceiverUtils;
import unnamed.WmPreferences;
import unnamed.LocationListener;
import unnamed.ManagerListener;

/**
 * Listens to sensor, location, location-service, requester and shake callbacks itself, so
 * notifyNetAccess can register this one object with each source.
 */
public class WmManager
        implements
        ManagerListener,
        SensorService.SensorListener,
        LocationListener,
        WatermarkLocationService.LocationServiceListener,
        LocationRequester.RequesterCallback,
        ShakeHelper.ShakeListener
{

  public static final String TAG = "WmManager";
  /**
   * Volatile so the double-checked locking in getInstance never exposes a partly built manager to
   * another thread.
   */
  public static volatile WmManager instance;
  /**
   * Bound to the main looper, so every Runnable posted from a sensor or location callback runs on
   * the UI thread.
   */
  public Handler mainHandler;

  /**
   * Application context, which outlives any activity that calls getInstance.
   */
  public Context appContext;

  public WmLayoutView layoutView;
  public WmPreviewView previewView;
  public WmIconView iconView;

  public WatermarkLocationService locationService;
  public SensorService sensorService;
  public LocationRequester locationRequester;
  public ShakeHelper shakeHelper;
  public IControl control;
  public WatermarkLoader loader;
  /**
   * Store for sticker text by key (location, step, weather, user edit) and for the privacy-mode
   * flag read in create and resume.
   */
  public HealthStore themeSettings;
  public ThemeUpdater themeUpdater;


  /**
   * Set only in create, so it stays false until create runs; destroy and resume read it to decide
   * whether theme watermarks are handled.
   */
  public boolean supportTheme;
  /**
   * Mirrors HealthStore privacy mode at create time and is later changed by onDarkThemeChanged.
   */
  public boolean darkTheme;
  /**
   * True only after refreshVipAccess or showVipDialog finds access; create resets it to false.
   */
  public boolean vipAccessible;
  public boolean netAccess;

  public StickerInfo stickerInfo;
  public String stepText;
  public String stickerText;
  public String firstCandidate;
  public String secondCandidate;

  public String vipExtra;

  /**
   * Ends with a separator so resource codes can be appended directly; stays empty if the canonical
   * path lookup in the constructor fails.
   */
  public String privateWatermarkDir = "";

  /**
   * Null means the theme list is not cached; resume asks the loader for theme watermarks only
   * while it is null, and onThemeAppEnter clears it to force a reload.
   */
  public List<PriorityItem> themeResources;

  /**
   * -1 until refreshLanguage reads the stored or current language type.
   */
  public int languageType = -1;

  public OnInteractListener interactListener;

  /**
   * Both listeners are created with this manager at construction, before any view exists, so they
   * can be handed to the loader at any time.
   */
  public ThemeLoadListener themeListener = new LayoutListener(this);
  public ViewEventListener viewListener = new PreviewListener(this);

  @Keep
  public void configurationChanged() {
    LogsUtil.d(TAG, "configurationChanged");
    // Guarded because the host may call this before create has supplied the layout view.
    if (layoutView != null) {
      layoutView.handleConfigurationChanged();
    }
  }

  @Keep
  public void destroy() {
    LogsUtil.d(TAG, "destroy");
    // Theme watermarks are cleared only when create found theme support; before create
    // supportTheme is false, so nothing is cleared.
    if (supportTheme) {
      loader.clearThemeWatermarks(appContext);
    }
  }

  @Keep
  public interface OnInteractListener {

    void enterImmersiveMode();

    void exitImmersiveMode();

    void onTextEdit(int type, List<String> attributes);

    void onWatermarkAdd(String name, int type);

    void onShowDialog(AlertDialog dialog);
  }

  @Keep
  public WmManager(Context context) {
    appContext = context.getApplicationContext();
    locationService = new WatermarkLocationService(context);
    WeatherHelper weatherHelper = new WeatherHelper(context);
    sensorService = new SensorService(context, weatherHelper);
    LocationListener weatherListener = weatherHelper.locationListener;
    List<LocationListener> listeners = locationService.locationListeners;
    // Adds the weather listener at most once, and only if the service exposes a non-null list;
    // otherwise the weather helper gets no location updates from it.
    if (listeners != null && !listeners.contains(weatherListener)) {
      locationService.locationListeners.add(weatherListener);
    }
    locationRequester = new LocationRequester(context, weatherHelper);
    themeSettings = HealthStore.getInstance(appContext);
    loader = new WatermarkLoader(context);
    mainHandler = new Handler(Looper.getMainLooper());
    try {
      // Path of the private watermark folder, e.g. a files dir of /data/app/files gives
      // /data/app/files/watermark/.
      privateWatermarkDir = appContext.getFilesDir()
              .getCanonicalPath() + File.separator + "watermark" + File.separator;
    } catch (IOException e) {
      LogsUtil.e(TAG, "get privateFileDir exception:" + e.getMessage());
    }
  }

  @Keep
  public static WmManager getInstance(Context context) {
    if (instance == null) {
      synchronized (WmManager.class) {
        if (instance == null && context != null) {
          instance = new WmManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Static getters and setters that take the manager as an argument; each setter returns the value
   * it stored so the call can sit inside an expression.
   */
  public static StickerInfo setStickerInfo(WmManager manager, StickerInfo info) {
    manager.stickerInfo = info;
    return info;
  }

  public static WmLayoutView getLayoutView(WmManager manager) {
    return manager.layoutView;
  }

  public static String setStepText(WmManager manager, String text) {
    manager.stepText = text;
    return text;
  }

  /**
   * Forwards to buildWatermarkList, which rebuilds the preview's theme tabs from the given list.
   */
  public static void updateWatermarks(WmManager manager, List list) {
    manager.buildWatermarkList(list);
  }

  public static OnInteractListener getInteractListener(WmManager manager) {
    return manager.interactListener;
  }

  public static String setStickerText(WmManager manager, String text) {
    manager.stickerText = text;
    return text;
  }

  public static String getPrivateWatermarkDir(WmManager manager) {
    return manager.privateWatermarkDir;
  }

  public static WmPreviewView getPreviewView(WmManager manager) {
    return manager.previewView;
  }

  public static String getVipExtra(WmManager manager) {
    return manager.vipExtra;
  }

  public static StickerInfo getStickerInfo(WmManager manager) {
    return manager.stickerInfo;
  }

  public static String getStepText(WmManager manager) {
    return manager.stepText;
  }

  public static String getStickerText(WmManager manager) {
    return manager.stickerText;
  }

  public static boolean isDarkTheme(WmManager manager) {
    return manager.darkTheme;
  }

  public static Context getAppContext(WmManager manager) {
    return manager.appContext;
  }

  public static ViewEventListener getViewListener(WmManager manager) {
    return manager.viewListener;
  }

  public static WatermarkLoader getLoader(WmManager manager) {
    return manager.loader;
  }

  @Keep
  public void create(@NonNull IControl control) {
    LogsUtil.d(TAG, "create");
    this.control = control;
    vipAccessible = false;
    netAccess = false;
    loader.buildinRootPath = control.getBuildinWatermarksRootPath();
    // Theme support and privacy mode are sampled once here; resume reads them again for the
    // preview but does not write supportTheme.
    supportTheme = WatermarkUtils.isThemeSupported(appContext);
    darkTheme = HealthStore.getInstance(appContext)
            .isPrivacyMode();
    refreshLanguage();
    layoutView = control.getWmLayoutView();
    layoutView.setWmManager(this);
    layoutView.setSupportLanguage(languageType);
    layoutView.setStickerLayoutListener(new StickerLayoutListenerImpl(this));
    previewView = control.getWmPreviewView();
    previewView.setWmManager(this);
    previewView.setSupportLanguage(languageType);
    previewView.setSupportTheme(supportTheme);
    previewView.updatePrivacyStatus(darkTheme);
    iconView = control.getWmIconView();
    // The shake helper and theme receiver are created only here, and pause, resume and
    // notifyNetAccess use them without null checks.
    shakeHelper = new ShakeHelper(appContext);
    themeUpdater = new ThemeUpdater(this);
  }

  @Keep
  public void resume(String value1, String value2) {
    boolean theme = WatermarkUtils.isThemeSupported(appContext);
    boolean darkFlag = HealthStore.getInstance(appContext)
            .isPrivacyMode();
    if (previewView != null) {
      previewView.setSupportTheme(theme);
      previewView.updatePrivacyStatus(darkFlag);
      previewView.setOrientation(previewView.getOrientation(), false);
      // Uses the theme support seen at create time; themes are requested only when nothing is
      // cached, so a resume after a completed load does not reload.
      if (supportTheme && themeResources == null) {
        LogsUtil.d(TAG, "resume mCurrentThemeResourceList");
        LogsUtil.d(TAG, "getThemeWatermarks invoke");
        loader.loadThemeWatermarks(appContext, themeListener);
      }
    }
    LogsUtil.d(TAG, "resume type:" + value1);
    // Privacy mode is the only trigger for a VIP access refresh on resume.
    if (darkFlag) {
      refreshVipAccess();
    }
    // Registered on every resume and removed in pause, so the receiver is active only while the
    // screen is in the foreground.
    ReceiverUtils.registerReceiverSafely(appContext, themeUpdater, themeUpdater.filter);
    refreshLanguage();
    // When themes are not supported now, the private watermark folder is deleted and the tabs of
    // the cached theme watermarks are removed from the preview.
    if (!theme) {
      LogsUtil.d(TAG, "resume mIsSupportTheme false !!!");
      try {
        String rootPath = appContext.getFilesDir()
                .getCanonicalPath();
        String path = rootPath + File.separator + "watermark";
        File file = WatermarkUtils.getFile(path);
        if (file.exists()) {
          boolean fooled = WatermarkUtils.deleteFile(file);
          if (fooled) {
            LogsUtil.d(TAG, "delete watermark file success!!!");
            if (themeResources != null) {
              for (PriorityItem wr : themeResources) {
                // Tab ids use "|" where resource codes use "/", e.g. code "a/b" removes tab "a|b".
                String tmp = SafeString.replace(wr.code, "/", "|");
                previewView.removeTab(tmp);
              }
            }
          } else {
            LogsUtil.d(TAG, "delete watermark file failed!!!");
          }
        }
      } catch (IOException e) {
        LogsUtil.e(TAG, "resume IOException:" + e.getMessage());
      }
      // Redraws the preview after any tabs were removed; postInvalidate may be called off the UI
      // thread.
      if (previewView != null) {
        previewView.postInvalidate();
      }
    } else {
      if (previewView != null) {
        previewView.handleResume(value1, value2);
      }
      // The page-view report is sent only on the theme-supported path.
      reportPageView();
    }
  }

  /**
   * Events are dropped, with only a log line, until create has provided the IControl.
   */
  public void reportEvent(int itemId, String addWatermark) {
    if (control != null) {
      LogsUtil.d(TAG, "report eventId :" + itemId + ",msg:" + addWatermark);
      control.report(itemId, addWatermark);
    } else {
      LogsUtil.d(TAG, "report mIControl is null eventId :" + itemId + ",msg:" + addWatermark);
    }
  }

  public void notifyWatermarkAdded(String attr, int curWatermarkType) {
    // No-op until the host sets a listener through setInteractListener.
    if (interactListener != null) {
      interactListener.onWatermarkAdd(attr, curWatermarkType);
    }
  }

  @Keep
  public void pause() {
    LogsUtil.d(TAG, "pause");
    releaseServices();
    ReceiverUtils.unregisterReceiverSafely(appContext, themeUpdater);
    if (layoutView != null) {
      layoutView.handlePause();
    }
  }

  /**
   * Stops every source started by notifyNetAccess(true) and drops the requester's callbacks,
   * thread and last result, so the next start begins from a clean state.
   */
  public final void releaseServices() {
    LogsUtil.d(TAG, "releaseServices");
    sensorService.release();
    locationService.stop();
    locationRequester.enabled = false;
    LocationRequester.RequestThread requestThread = locationRequester.requestThread;
    // Sets the stop flag before opening the thread's condition, so a thread waiting on it wakes
    // and sees the flag.
    if (requestThread != null) {
      requestThread.stopped = true;
      requestThread.condition.open();
    }
    locationRequester.callbacks = null;
    locationRequester.requestThread = null;
    locationRequester.addressListener = null;
    locationRequester.lastResult = null;
    WeatherHelper weatherHelper = locationRequester.weatherHelper;
    // Weather state is cleared before unbinding: the running flag goes off and the stored
    // coordinates are reset before reset() runs.
    weatherHelper.running = false;
    weatherHelper.latitude = -100000.0;
    weatherHelper.longitude = -100000.0;
    WeatherHelper.AltitudeThread altitudeThread = weatherHelper.altitudeThread;
    if (altitudeThread != null) {
      altitudeThread.stopped = true;
      altitudeThread.condition.open();
    }
    weatherHelper.altitudeThread = null;
    // Unbinding is attempted only when a context and connection exist; any exception, such as an
    // unbound service, is logged and ignored so the rest of the release still runs.
    if (weatherHelper.context != null && weatherHelper.serviceConnection != null) {
      try {
        LogsUtil.d("Watermark_WMWeatherHelper", "unbindWeatherService");
        weatherHelper.context.unbindService(weatherHelper.serviceConnection);
      } catch (Exception e) {
        LogsUtil.d("Watermark_WMWeatherHelper",
                "unbindWeatherService exception " + ReceiverUtils.getExceptionMessage(e));
      }
    }
    weatherHelper.reset();
    // Clears the weather callback so no further weather result reaches the requester after
    // release.
    locationRequester.weatherHelper.setWeatherCallback(null);
    shakeHelper.stop();
  }

  @Keep
  public void setOrientation(int mode, boolean animation) {
    // The views take the opposite sign of the host's rotation, e.g. mode 90 rotates each view by
    // -90.
    int orientation = -mode;
    if (layoutView != null) {
      layoutView.setOrientation(orientation, animation);
    }
    if (previewView != null) {
      previewView.setOrientation(orientation, animation);
    }
    if (iconView != null) {
      iconView.setOrientation(orientation, animation);
    }
  }

  @Keep
  public void setInteractListener(OnInteractListener listener) {
    interactListener = listener;
  }

  @Keep
  public void notifyNetAccess(boolean access) {
    LogsUtil.d(TAG, "notifyNetAccess  support:" + access + "  mNetAccess:" + netAccess);
    // Trace of the three cases: access true always starts the services; false after true releases
    // them; false after false also clears the stored weather text before releasing.
    if (access || access != netAccess) {
      netAccess = access;
      if (access) {
        LogsUtil.d(TAG, "resumeServices");
        sensorService.setListener(this);
        sensorService.enabled = true;
        // The sensor source is cast to PressureSensor, so the service must hold that type here.
        PressureSensor processor = (PressureSensor) sensorService.sensorSource;
        if (processor.pressureSensorEnable && processor.sensorManager != null) {
          LogsUtil.d("WM_SensorProcessor", "Altitude watermark,registerSensor");
          // sampling period in microseconds
          processor.sensorManager.registerListener(processor.sensorListener, processor.pressureSensor, 1000000);
        }
        ((PressureSensor) sensorService.sensorSource).callback = sensorService.altitudeListener;
        sensorService.tracker.start(sensorService.trackerCallback);
        sensorService.startUpdates();
        locationService.addLocationListener(this);
        locationService.setServiceListener(this);
        // Location updates start only with fine location permission; without it, sensors, the
        // requester, altitude and shake are still started.
        boolean isPermissionOk = (appContext.checkSelfPermission(permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        if (isPermissionOk) {
          LogsUtil.d(TAG, "resumeServices locationService start");
          locationService.started = true;
          // Any existing client is stopped before a new one is built and started, so repeated
          // calls do not leave two clients running.
          if (locationService.locationClient != null) {
            locationService.locationClient.stop();
          }
          locationService.initLocationClient();
          locationService.initLocationRequest();
          if (locationService.locationClient != null) {
            locationService.locationClient.start(locationService.clientCallback);
          }
        }
        // The callback list is rebuilt after releaseServices sets it to null, then this manager is
        // added as a callback.
        if (locationRequester.callbacks == null) {
          locationRequester.callbacks = new ArrayList<>();
        }
        locationRequester.callbacks.add(this);
        LocationRequester.LocationAddressListener addrlistener = locationRequester.addressListener;
        // An address listener still held by the requester is replayed through onAltitudeRequest so
        // its altitude request is posted to the main thread.
        if (addrlistener != null) {
          onAltitudeRequest(addrlistener);
        }
        locationRequester.requestUpdate();
        locationRequester.enabled = true;
        locationRequester.requestUpdate();
        WeatherHelper weatherHelper = locationRequester.weatherHelper;
        // Starts the altitude thread only if none is running; releaseServices stops and clears it
        // so the next call can start a fresh one.
        if (weatherHelper.altitudeThread == null) {
          LogsUtil.d("Watermark_WMWeatherHelper", "startAltitudeUpdateThread");
          (weatherHelper.altitudeThread = weatherHelper.new AltitudeThread()).start();
        }
        weatherHelper.running = true;
        locationRequester.weatherHelper.setWeatherCallback(locationRequester.weatherCallback);
        shakeHelper.setListener(this);
        shakeHelper.enabled = true;
        // Shake detection starts by registering the helper's sensor callback with the shared
        // SensorRegistry.
        SensorRegistry.getInstance(shakeHelper.context).register(shakeHelper.sensorCallback, shakeHelper.context);
      } else {
        releaseServices();
      }
    } else {
      themeSettings.setValue("WEATHER", null);
      releaseServices();
    }
  }

  public int applyStyleParams(Map<String, String> params) {
    // Returns whatever value the layout view's addSticker gives for these style parameters.
    return layoutView.addSticker(params);
  }

  public List getWatermarks(int modelType) {
    return loader.getWatermarks(modelType);
  }

  @Keep
  public void updateStickerText(String addr) {
    stickerInfo.text = addr;
    // Types 1, 2, 4 and 5 are saved; any other type, 3 included, only updates the sticker on
    // screen.
    switch (stickerInfo.type) {
      case 1:
        themeSettings.setLocationTextWithKeyName(addr);
        break;
      case 2:
        themeSettings.setValue("HEALTH_USER_STEP_TAG", addr);
        break;
      case 4:
        themeSettings.setValue("WEATHER", addr);
        break;
      case 5:
        themeSettings.setValue("USER_EDIT", addr);
        break;
      default:
        LogsUtil.d(TAG, "updateStickerText default");
    }
    layoutView.updateSticker(stickerInfo);
    layoutView.refreshSticker();
  }

  public void showVipDialog(Context context) {
    // Logged-in users get a VIP dialog by the type read from account info; other users get a login
    // dialog.
    if (WatermarkUtils.isLoggedIn(appContext)) {
      String[] data = WatermarkUtils.getVipInfo(appContext);
      // An empty info array grants access at once with no dialog.
      if (data.length <= 0) {
        vipAccessible = true;
        previewView.updateAccountStatus(true);
        return;
      }
      int vipType = Integer.parseInt(data[0]);
      vipExtra = data[1];
      int positonResId;
      int negativeResId;
      Runnable rp;
      // Type 1 and type 2 each show a dialog with their own confirm task; any other type shows
      // nothing and leaves vipAccessible unchanged.
      if (vipType == 1) {
        LogsUtil.d(TAG, "弹出提示开通会员的框");
        positonResId = R.string.dialog_vip_ok;
        negativeResId = R.string.dialog_vip_cancel;
        rp = new TaskDispatcher(this, 0);
        WatermarkUtils.showDialog(
                context,
                R.string.dialog_vip_title,
                R.string.dialog_vip_content,
                positonResId,
                negativeResId,
                rp,
                null);
      } else if (vipType == 2) {
        LogsUtil.d(TAG, "弹出提示续费会员的框");
        negativeResId = R.string.dialog_registering_ok;
        positonResId = R.string.dialog_registering_cancel;
        rp = new RunnableDispatcher(this, 22);

        WatermarkUtils.showDialog(
                context,
                R.string.dialog_registering_title,
                R.string.dialog_registering_content,
                positonResId,
                negativeResId,
                rp,
                null);
      }
    } else {
      LogsUtil.d(TAG, "弹出账号登录的框");
      int positonResId = R.string.dialog_login_ok;
      int negativeResId = R.string.dialog_login_cancel;
      Runnable rp = new LoginRunnable(this);
      WatermarkUtils.showDialog(
              context,
              R.string.dialog_login_title,
              R.string.dialog_login_content,
              positonResId,
              negativeResId,
              rp,
              null);
    }
  }

  public void launchThemeStore() {
    // Builds a theme-store link from two string resources plus query parameters, and opens it in
    // the theme manager app.
    Context context = appContext;
    try {
      SafeIntent safeIntent = new SafeIntent(new Intent());
      String uri = "";
      if (context != null) {
        uri = context.getResources().getString(R.string.theme_url1)
                + context.getResources().getString(R.string.theme_url2) + "id="
                + 7 + "&subType=" + 1 + "&type=" + 1 + "&from="
                + context.getPackageName() + "&appid=" + ReceiverUtils.getPackageCategoryCode(context) + "&version="
                + "10.0.10.300";
        safeIntent.setData(Uri.parse(uri));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        safeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeIntent.setPackage("com.huawei.android.thememanager");
        IntentUtils.safeStartActivity(context, safeIntent);
      }
    } catch (IllegalArgumentException e) {
      LogsUtil.d("WmResourceManager", "e:" + e.getMessage());
    }
  }

  public void launchThemeCategory() {
    // Same as launchThemeStore but the link has no id parameter and uses type 76, opening a
    // category page instead.
    Context context = appContext;
    try {
      SafeIntent safeIntent = new SafeIntent(new Intent());
      String uri = "";
      if (context != null) {
        uri = context.getResources().getString(R.string.theme_url1)
                + context.getResources().getString(R.string.theme_url2) + "&subType="
                + 1 + "&type=" + 76 + "&from="
                + context.getPackageName() + "&appid=" + ReceiverUtils.getPackageCategoryCode(context) + "&version="
                + "10.0.10.300";
        safeIntent.setData(Uri.parse(uri));
        safeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeIntent.setPackage("com.huawei.android.thememanager");
        IntentUtils.safeStartActivity(context, safeIntent);
      }
    } catch (IllegalArgumentException e) {
      LogsUtil.d("WmResourceManager", "e:" + e.getMessage());
    }
  }

  /**
   * Turns loaded resources into preview items: kind 5 entries are grouped into one group item at
   * the front, kind 6 entries become single items, other kinds and null entries are dropped.
   */
  public final void buildWatermarkList(List<PriorityItem> watermarkResources) {
    ArrayList watermarks = new ArrayList<>();
    // A null list still updates the preview, with an empty list, so old theme tabs are cleared.
    if (watermarkResources == null) {
      previewView.updateThemeWms(watermarks);
      return;
    }
    ArrayList<PriorityItem> topResources = new ArrayList<>();
    for (PriorityItem resources : watermarkResources) {
      if (resources == null) {
        continue;
      }
      if (resources.kind == 5) {
        String path = resources.code;
        // Each copy gets its path under the private watermark folder, e.g. code "x/y" becomes
        // privateWatermarkDir + "x/y", and keeps priority and text fields.
        PriorityItem wr = new PriorityItem(privateWatermarkDir + path);
        wr.priority = resources.priority;
        wr.description = resources.description;
        wr.subtitle = resources.subtitle;
        wr.name = resources.name;
        wr.actionUrl = resources.actionUrl;
        topResources.add(wr);
      } else if (resources.kind == 6) {
        String path = resources.code;
        ThemeInfoBean localWatermark = new ThemeInfoBean(privateWatermarkDir + path);
        localWatermark.subtitle = resources.subtitle;
        localWatermark.description = resources.description;
        localWatermark.name = resources.name;
        localWatermark.actionUrl = resources.actionUrl;
        localWatermark.priority = resources.priority;
        watermarks.add(localWatermark);
      }
    }
    // Single items are sorted before the group is inserted, so the group is always first, e.g.
    // kinds [6, 5, 6] give [group(1), item, item].
    Collections.sort(watermarks);
    if (!topResources.isEmpty()) {
      ThemeGroupBean group = new ThemeGroupBean();
      Collections.sort(topResources);
      group.items = topResources;
      watermarks.add(0, group);
    }
    previewView.updateThemeWms(watermarks);
  }

  public final void refreshLanguage() {
    // The stored type defaults to -1, so the first call always differs from a real current type,
    // saves it and pushes it to the views.
    int current = LanguageUtils.getLanguageType(appContext);
    int before = new WmPreferences(appContext)
            .preferences
            .getInt("support_language_type", -1);
    // Uses the saved type first and switches to the current one only on a change, so views are
    // updated only when the language really changes.
    languageType = before;
    if (current != before) {
      languageType = current;
      SharedPreferences.Editor edit = new WmPreferences(appContext)
              .preferences
              .edit();
      edit.putInt("support_language_type", languageType);
      // commit writes at once, so a following refresh reads the new value.
      edit.commit();
      if (layoutView != null) {
        layoutView.updateLanguage(languageType);
      }
      if (previewView != null) {
        previewView.updateLanguage(languageType);
      }
    }
  }

  @Override
  public void onLocation(double lng, double lat) {
    // Coordinates arrive as longitude then latitude and are passed to the updater in latitude,
    // longitude order, on the main thread.
    mainHandler.post(new CoordinateUpdater(this, lat, lng));
  }

  @Override
  public void onRelease() {
    // Like the other callbacks here, work is posted to the main handler so view updates run on the
    // UI thread.
    mainHandler.post(new ReleaseTask(this));
  }

  @Override
  public void onAddresses(List<Address> addresses) {
    mainHandler.post(new ResultDispatchRunnable(7, this, addresses));
  }

  @Override
  public void onAltitudeRequest(LocationRequester.LocationAddressListener listener) {
    mainHandler.post(new AltitudeTask(this, listener));
  }

  @Override
  public void onShake() {
    // Runs on the calling thread, unlike the other callbacks, which are posted to the main
    // handler.
    layoutView.handleShake();
  }

  @Override
  public void onStickerText(String text) {
    mainHandler.post(new ActionRunnable(3, this, text));
  }

  @Override
  public void onTextPair(String first, String last) {
    mainHandler.post(new WatermarkDispatchRunnable(6, this, first, last));
  }

  public void reportPageView() {
    // Sends one fixed page-view event as JSON in the bundle's reportData entry; parsing a constant
    // string only fails if that string is changed.
    Bundle bundle = new Bundle();
    try {
      JSONObject obj = new JSONObject(
              "{\"events\": [{\"eventID\": \"watermark_pv\",\"eventType\": \"PV\",\"data\": "
                      + "{\"tp_id\":\"100001\",\"tp_name\":\"相机水印页面\"}}]}");
      bundle.putString("reportData", obj.toString());
      reportTheme(bundle);
    } catch (JSONException e) {
      LogsUtil.e(TAG, "onShowReport JSONException:" + e.getMessage());
    }
  }

  public void reportTheme(Bundle bundle) {
    // Calls the theme manager's content provider; any failure, such as a missing provider, is
    // logged and not thrown.
    Uri url = Uri.parse("content://com.huawei.android.thememanager.ExternalDataReportProvider/theme");
    LogsUtil.d(TAG, "report theme !!");
    try {
      appContext.getContentResolver()
              .call(url, "external_report_data", null, bundle);
    } catch (Exception e) {
      LogHelper.logException(e, new StringBuilder("reportTheme Exception:"), TAG);
    }
  }

  /**
   * Called when the user leaves for the theme app, where watermarks can be downloaded: the cached
   * theme list is dropped so the next resume loads the theme watermarks again.
   */
  public void onThemeAppEnter() {
    themeResources = null;
  }

  public void resetLayout() {
    if (layoutView != null) {
      layoutView.removeAllSticker();
    }
  }

  public void refreshVipAccess() {
    // Resets access first, so it ends true only for a logged-in user whose first info field is 0.
    boolean vipMember = WatermarkUtils.isLoggedIn(appContext);
    vipAccessible = false;
    if (vipMember) {
      String[] data = WatermarkUtils.getVipInfo(appContext);
      if (data.length > 0) {
        int vipType = Integer.parseInt(data[0]);
        vipExtra = data[1];
        if (vipType == 0) {
          vipAccessible = true;
        }
      }
    }
    // The preview is told the result on every call, including when access is denied.
    previewView.updateAccountStatus(vipAccessible);
    LogsUtil.d(TAG, "mVipResourceAccessble:" + vipAccessible);
  }

  public void onDarkThemeChanged(boolean isNightMode) {
    this.darkTheme = isNightMode;
    // Only the switch to dark mode rebuilds the theme tabs from the cached list (a null cache
    // gives an empty list) and reloads watermarks into the view listener.
    if (isNightMode) {
      buildWatermarkList(themeResources);
      loader.loadWatermarks(appContext, viewListener);
    }
  }
}
