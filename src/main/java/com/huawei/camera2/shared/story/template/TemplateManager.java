/*
 * Manages the camera's story templates. Built-in templates are read from a fixed product
 * directory, and downloaded ones are listed by the theme app's content provider and decrypted into
 * a private cache. getInstance keeps one shared manager, and whenever the theme app's
 * online-template switch changes, it registers or unregisters a content observer together with a
 * background decrypt handler. The observer routes each change to a delete, insert or update
 * callback and then to the listeners. A template is first described from description.xml by
 * parseDescription and later completed from CameraScript.json by fulfillTemplate; a downloaded
 * package must pass through decryptResource before the second step can find its script.
 * getAllTemplates merges the cached built-in list with the download list, sorts the result and can
 * notify listeners.
 */
package com.huawei.camera2.shared.story.template;

import app.belmetra.StoryTemplateListener;

import app.movie.MovieTemplateManager;
import app.movie.PageUpdateRunnable;
import app.movie.QueryRunnable;
import app.movie.SortComparator;
import app.movie.TemplateActionConsumer;
import app.movie.TemplateDeleteCallback;
import app.movie.TemplateRefreshCallback;
import app.movie.TemplateUpdateCallback;

import app.thumbnail.ThumbnailLogUtil;

import camera.filter.TemplateFilter;

import modemapping.TypedConsumer;

import app.feature.aperture.OptionConfigDispatcher;

import app.camera.halffold.UiTypeConsumer;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ThemeManagerOpener;
import androidx.core.content.res.ArgTaskById;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.hm.ServiceCallbackDispatcher;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ClassCastUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.DialogUtils;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The manager is a process-wide singleton, so the template lists, callbacks and handler are shared
 * by every caller of getInstance.
 */
public final class TemplateManager
{
    /**
     * Zero, passed as a plain argument to the dialog builders, PageUpdateRunnable, SortComparator
     * and TemplateActionConsumer.
     */
    public static final int NONE_VALUE;
    /**
     * Each downloaded template gets a subdirectory here named by its record's key; see
     * getTemplateDir.
     */
    private static final String cacheDir;    //解密后的下载模板缓存在应用files目录下的storyTemplates中
    static final String TAG;
    /**
     * Fixed display order for built-in templates: compareTemplates sorts built-ins by the position
     * of their id in this list.
     */
    private static final List<String> templateNames;
    /**
     * Preference key under persist_never_restore. The value "true" makes showGotoMarketDialog open
     * the theme app directly and makes reportDecryptCode add allowRecord.
     */
    private static String tipKey;
    /**
     * Maps a CameraScript timer value to a music name: 1 to 3 give "2", 4 to 7 give "5" and 8
     * gives "10". fulfillTemplate handles values above 8 itself.
     */
    private static HashMap timerMap;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile TemplateManager instance = null;
    /**
     * The three callbacks are non-null only between registerTemplateObserver and
     * unRegisterTemplateObserver, and the observer checks each one for null before dispatching to
     * it.
     */
    private TemplateDeleteCallback deleteCallback;
    /**
     * Runs on the decrypt thread created at registration. It is null while unregistered, which
     * makes addDownloadTemplate do nothing and keeps loadDownloadTemplates from posting decrypt
     * work.
     */
    private Handler handler;
    private TemplateUpdateCallback insertCallback;
    private TemplateRefreshCallback updateCallback;
    private boolean enabled = false;   //主题应用是否启用在线模板
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a notification loop is
     * iterating.
     */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Context from the first getInstance call; the contexts of later calls are only used to read
     * the online switch.
     */
    private Context context;
    /**
     * Null until getAllTemplates first scans. After that it is never rescanned, even if the scan
     * found nothing.
     */
    private ArrayList builtinTemplates = null;   //预先定义在系统中的模板会存在于此 /hw_product/etc/camera/storytemplate
    /**
     * Null means not loaded yet; getDownloadTemplates, getAllTemplates and addDownloadTemplate
     * each create it lazily.
     */
    CopyOnWriteArrayList downloadTemplates = null;  //通过主题应用下载的模板会存在于此

    /**
     * The observer's handler uses the main looper, so onChange and the callbacks it calls run on
     * the main thread.
     */
    private ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            Log.info(TemplateManager.TAG, "Theme resource database onChanged");
            if (uri == null) {
                Log.info(TemplateManager.TAG, "uri is null");
                return;
            }
            String resourceId = "";
            String opSplit = TemplateManager.this.getOpSplit(uri == null ? resourceId : uri.toString());
            if (uri != null) {
                String uri2 = uri.toString();
                if (uri2 != null) {
                    resourceId = uri2.substring(uri2.lastIndexOf("/") + 1);
                }
            }
            // Starts at a value that none of the cases assign, so an unmatched operation reaches
            // the warning branch.
            char c = 65535;
            // Switches on the string hash first and confirms with equals, because different
            // strings can share a hash.
            switch (opSplit.hashCode()) {
                case -1335458389:
                    if (opSplit.equals("delete")) {
                        c = 0;
                        break;
                    }
                    break;
                case -1183792455:
                    if (opSplit.equals("insert")) {
                        c = 1;
                        break;
                    }
                    break;
                case -838846263:
                    if (opSplit.equals("update")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            // 0 dispatches to delete, 1 to insert and 2 to update. A callback is null while the
            // observer is unregistered; the change is then only passed on to listeners.
            if (c != 0) {
                if (c != 1) {
                    if (c != 2) {
                        Log.warn(TemplateManager.TAG, "unrecognized operation:" + opSplit);
                    } else if (TemplateManager.this.updateCallback != null) {
                        TemplateManager.this.updateCallback.onResourceChanged(resourceId);
                    }
                } else if (TemplateManager.this.insertCallback != null) {
                    TemplateManager.this.insertCallback.onResourceChanged(resourceId);
                }
            } else if (TemplateManager.this.deleteCallback != null) {
                TemplateManager.this.deleteCallback.onResourceChanged(resourceId);
            }
            // Listeners are told after every change, including unrecognized operations.
            TemplateManager.notifyListeners(TemplateManager.this);
        }
    };

    static {
        // The cache path is fixed once at class load from the application context, so it does not
        // depend on the context given to getInstance.
        String filesDir = FileUtil.getAbsolutePath(AppUtil.getContext().getFilesDir());
        StringBuilder sb = new StringBuilder();
        sb.append(filesDir);
        sb.append(File.separator);
        sb.append("storyTemplates");
        cacheDir = sb.toString();
        NONE_VALUE = 0;
        TAG = TemplateManager.class.getSimpleName();
        templateNames = Arrays.asList(new String[]{"Journey", "Relaxed", "Upbeat", "Dynamic", "Goofy", "Tasty", "makeups", "Daily", "Travel", "Pets", "Rhythm", "dualView", "Old School", "Party", "Transient", "Visited"});
        tipKey = "themeManager_tip_key";
        timerMap = new HashMap();
        timerMap.put("1", "2");
        timerMap.put("2", "2");
        timerMap.put("3", "2");
        timerMap.put("4", "5");
        timerMap.put("5", "5");
        timerMap.put("6", "5");
        timerMap.put("7", "5");
        timerMap.put("8", "10");
    }

    private TemplateManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates the singleton once. The online switch is then re-read from
     * the theme app on every call, so the first call after the user toggles it registers or tears
     * down the observer.
     */
    public static TemplateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager(context);
                }
            }
        }
        //enabled初始值为false,与主题应用返回的在线模板开关不一致时更新并注册/注销观察者
        if (instance.enabled != isOnlineTemplateEnabled(context)) {
            instance.enabled = isOnlineTemplateEnabled(context);
            if (instance.enabled) {
                instance.registerTemplateObserver();  //注册观察者 观察主题应用的/filmtmpl
            } else {
                instance.unRegisterTemplateObserver();  //注销观察者 不再观察主题应用的/filmtmpl
            }
        }
        return instance;
    }

    /**
     * Reads description.xml from directory templateDir into a Template2. When isCaptureOnly is true, only capture
     * templates are returned. A missing, unreadable or malformed file gives empty.
     */
    private static Optional<Template2> parseDescription(String templateDir, boolean isCaptureOnly) {
        Map hashMap;
        Template2 template2;
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append(templateDir);
        sb.append(File.separator);
        sb.append("description.xml");
        String sb2 = sb.toString();
        Log.info(tag, "Parsing xml file");
        if (sb2 == null) {
            Log.warn(tag, "xml file path is null");
            hashMap = Collections.emptyMap();
        } else {
            HashMap hashMap2 = new HashMap();
            hashMap = hashMap2;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(sb2));
                XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
                newPullParser.setInput(fileInputStream, null);
                // Reads a flat file of tag-and-text pairs, where event 2 is START_TAG, 4 is TEXT
                // and 1 is END_DOCUMENT. Each start tag must be followed directly by text, so an
                // empty element such as <author/> discards the whole map.
                for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                    if (eventType == 2) {
                        String name = newPullParser.getName();
                        if (newPullParser.next() != 4) {
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append("xml format error, parse ");
                            sb3.append(sb2);
                            sb3.append(" failed");
                            Log.warn(tag, sb3.toString());
                            hashMap = Collections.emptyMap();
                            break;
                        }
                        // A later tag with the same name overwrites an earlier one. Whitespace
                        // between tags is text too, so a wrapping element is stored with that
                        // whitespace as its value.
                        hashMap2.put(name, newPullParser.getText());
                    }
                }
            } catch (FileNotFoundException e) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("xml file:");
                sb4.append(sb2);
                sb4.append(" does not exist");
                Log.warn(tag, sb4.toString());
            } catch (XmlPullParserException | IOException e) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append("parse ");
                sb5.append(sb2);
                sb5.append(" failed");
                Log.warn(tag, sb5.toString());
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Log.warn(tag, "file stream close failed");
                    }
                }
                // Runs whether parsing succeeded or not, so LabelUtil receives the path of every
                // attempted file.
                Log.debug(tag, "LabelUtil Save template xml file");
                LabelUtil.setLabelS3(sb2);
            }
        }
        if (hashMap.isEmpty()) {
            return Optional.empty();
        }
        // title serves both as the constructor argument and as the English title; any missing tag
        // gives a null value.
        Template2 template22 = new Template2((String) hashMap.get("title"));
        template22.setAuthor((String) hashMap.get("author"));
        template22.setDesigner((String) hashMap.get("designer"));
        template22.setDescription((String) hashMap.get("briefinfo"));
        template22.setTemplateType((String) hashMap.get("templateType"));
        template22.setTemplateVersion((String) hashMap.get("version"));
        template22.setTitleCn((String) hashMap.get("title-cn"));
        template22.setOrientation((String) hashMap.get("layout"));
        template22.setTitleEn((String) hashMap.get("title"));
        template22.setPreviewDirectory(templateDir);
        //根据description.xml获取到shots duration信息设置到Template2中
        template22.setShotsCount((String) hashMap.get("shots"));
        template22.setDurationSeconds((String) hashMap.get("duration"));
        // With isCaptureOnly set, a template that is not a capture template is dropped.
        // loadDownloadTemplates passes false only when rereading the decrypted cache.
        if (!isCaptureOnly || template22.isCaptureTemplate()) {
            template2 = template22;
        } else {
            template2 = null;
        }
        return Optional.ofNullable(template2);
    }

    /**
     * Builds one TemplateInfo from the current cursor row. Each present string column is handed to
     * a consumer bound to the info, and a missing or null column is skipped.
     */
    private static TemplateInfo readRecord(Cursor cursor) {
        //从数据库中获取数据
        TemplateInfo templateInfo = new TemplateInfo();
        getStringColumn(cursor, "title").ifPresent(new UiTypeConsumer(templateInfo, 1));
        int columnIndex = cursor.getColumnIndex("modify_time");
        long modifyTime = 0;
        if (columnIndex >= 0) {
            modifyTime = cursor.getLong(columnIndex);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("column title:modify_time not found in the cursor");
            Log.warn(TAG, sb.toString());
        }
        // modify_time is stored in size and defaults to 0 when the column is missing.
        // compareTemplates orders downloaded templates by this value.
        templateInfo.size = modifyTime;
        getStringColumn(cursor, "package_path").ifPresent(new TypedConsumer(templateInfo, 1));
        getStringColumn(cursor, "hitop_id").ifPresent(new ServiceCallbackDispatcher(templateInfo, 2));
        getStringColumn(cursor, "uniqueId").ifPresent(new InfoNameSetter(templateInfo));
        getStringColumn(cursor, "previewPath").ifPresent(new OptionConfigDispatcher(templateInfo, 1));
        return templateInfo;
    }

    /**
     * Separates a missing column, which is logged, from a null value, which gives empty without a
     * log.
     */
    private static Optional getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return Optional.ofNullable(cursor.getString(columnIndex));
        }
        String concat3 = ThumbnailLogUtil.concat3("column title:", columnName, " not found in the cursor");
        String tag = TAG;
        Log.warn(tag, concat3);
        return Optional.empty();
    }

    //在线模板启用时引导前往主题应用,否则引导前往应用市场
    public static void showGotoMarketDialog(Context context2) {
        Dialog initDialog;
        UiServiceInterface uiService;
        if (isOnlineTemplateEnabled(context2)) {
            // Once gotoThemeManagerNoRestore has stored "true", the dialog is skipped and the
            // theme app opens directly.
            if ("true".equals(PreferencesUtil.readString("persist_never_restore", tipKey, null))) {
                AppUtil.gotoThemeManager(context2);
            } else if (context2 != null) {
                ThemeManagerOpener opener = new ThemeManagerOpener(context2, 1);
                // Nothing is shown while another dialog is up, so repeated calls do not stack
                // dialogs.
                if (!DialogUtils.isAnyDialogShowing(context2)) {
                    initDialog = DialogUtil.initDialog(context2, new DialogUtil.ResStringWrap(context2.getString(2131886476), context2.getString(2131886478), context2.getString(2131886477)), NONE_VALUE, new DialogUtil.DialogRunnableWrap(opener, new QueryRunnable(), null, null, null), NONE_VALUE);
                    Log.debug(TAG, Log.Domain.GUI, "show dialog go to theme market");
                    if (initDialog != null) {
                        // Not cancelable, so back and outside taps do not close it. Binding to the
                        // UI service's dialog wrapper is skipped when there is no UI service.
                        initDialog.setCancelable(false);
                        uiService = ActivityUtil.getUiService(context2);
                        if (uiService != null) {
                            uiService.getDialogWrapper().bind(initDialog, null);
                        }
                    }
                }
            }
        } else if (context2 != null) {
            UiDispatchTask uiDispatchTask = new UiDispatchTask(context2, 12);
            // When online templates are off, the same show-once, not-cancelable rules apply to the
            // app-market dialog.
            if (!DialogUtils.isAnyDialogShowing(context2)) {
                initDialog = DialogUtil.initDialog(context2, new DialogUtil.ResStringWrap(context2.getString(2131888150), context2.getString(2131888149), context2.getString(2131888151)), NONE_VALUE, new DialogUtil.DialogRunnableWrap(uiDispatchTask, new PageUpdateRunnable(NONE_VALUE), null, null, null), NONE_VALUE);
                Log.debug(TAG, Log.Domain.GUI, "show dialog go to app market");
                if (initDialog != null) {
                    initDialog.setCancelable(false);
                    uiService = ActivityUtil.getUiService(context2);
                    if (uiService != null) {
                        uiService.getDialogWrapper().bind(initDialog, null);
                    }
                }
            }
        }
    }

    //查询主题应用是否启用在线模板
    private static boolean isOnlineTemplateEnabled(@NonNull Context context2) {
        int enableValue = 0;
        boolean isEnabled = false;
        if (!AppUtil.isSystemApplication("com.huawei.android.thememanager")) {
            return false;
        }
        Uri parse = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
        try {
            Bundle call = context2.getContentResolver().call(parse, "theme_filmtmpl_online_enable", null, null);
            if (call == null) {
                Log.error(TAG, "bundle=null");
                return false;
            }
            enableValue = call.getInt("filmtmpl_enable", 0);
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("enable:");
            sb.append(enableValue);
            Log.info(tag, sb.toString());
        } catch (SecurityException unused) {
            Log.warn(TAG, "get SecurityException");
        } catch (IllegalArgumentException unused2) {
            Log.warn(TAG, "get IllegalArgument exception");
        }
        if (enableValue == 1) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Builds the download list in three passes. It reads every provider record, describes each one
     * from its preview directory, then reuses any decrypted cache that still completes. Records
     * still left in the record list at the end are posted to the decrypt handler.
     */
    private CopyOnWriteArrayList loadDownloadTemplates() {
        String templateCacheDir = cacheDir;
        String tag = TAG;

        Log begin = Log.begin(tag, "Parse download templates from: " + templateCacheDir);
        Log begin2 = Log.begin(tag, "start query download resource");
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // Segment 1 with all selects every record, whereas addDownloadTemplate and getRecord query
        // segment 0 with one id.
        Uri parse = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/filmtmpl/1/all");
        Cursor cursor = null;
        boolean securityError = false;
        try {
            cursor = this.context.getContentResolver().query(parse, null, null, null, null);
        } catch (SecurityException unused) {
            securityError = true;
            Log.warn(tag, "query records get security exception, check whether permission is granted");
        }
        if (cursor == null) {
            if (!securityError) {
                Log.warn(tag, "ContentResolver get null from the Theme app");
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("records count=");
            sb.append(cursor.getCount());
            sb.append(" records columnNames length=");
            sb.append(cursor.getColumnNames().length);
            sb.append(" ");
            sb.append(Arrays.toString(cursor.getColumnNames()));
            Log.info(tag, sb.toString());
            while (cursor.moveToNext()) {
                //readRecord(cursor) 从数据库（/filmtmpl/1/all）中获取数据
                //每次读取创建一个新的对象，然后读到list中. 同时每次读取统计了多达6项信息到TemplateInfo中：title, modify_time, package_path, hitop_id, uniqueId, previewPath
                TemplateInfo readRecord = readRecord(cursor);
                // Deduplicates by name, the unique id, and keeps the first row seen. Inserting at
                // index 0 reverses the cursor order, so the last kept row comes first.
                if (!arrayList2.contains(readRecord.name)) {
                    arrayList2.add(readRecord.name);
                    arrayList.add(0, readRecord);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("record added:");
                    sb2.append(readRecord.url);
                    Log.info(tag, sb2.toString());
                } else {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("repeating unique id found ");
                    sb3.append(readRecord.name);
                    Log.warn(tag, sb3.toString());
                }
            }
            cursor.close();
            begin2.end();
        }
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        Iterator it = arrayList.iterator();
        //遍历从主题应用查询出的templateInfo,检查preview路径并解析description.xml
        while (it.hasNext()) {
            TemplateInfo templateInfo = (TemplateInfo) it.next();
            //filePath即previewPath
            String previewPath = templateInfo.filePath;
            if (previewPath == null) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("record:");
                sb4.append(templateInfo.url);
                sb4.append(" is null");
                Log.warn(tag, sb4.toString());
            } else {
                // Descriptions come from the preview file's parent directory, capture templates
                // only. A record with no usable description is reported with code -6 and left out
                // of the result, but it stays in the record list.
                Optional parseDescription = parseDescription(new File(previewPath).getParent(), true);
                if (parseDescription.isPresent()) {
                    ((Template2) parseDescription.get()).setInfo(templateInfo);
                    ((Template2) parseDescription.get()).markNotBuiltIn();
                    copyOnWriteArrayList.add((Template2) parseDescription.get());//add标记为不是built-in的template
                } else {
                    reportDecryptCode("-6", templateInfo.key);
                }
            }
        }
        // Records matching UnboundInfoFilter are dropped before the cache pass, so they are
        // neither reused from cache nor posted for decryption.
        arrayList.removeIf(new UnboundInfoFilter());
        // Each cache subdirectory is reread with isCaptureOnly false and matched against the
        // loaded templates through the list's contains, that is, through Template2.equals.
        File[] listFiles = new File(cacheDir).listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    Optional parseDescription2 = parseDescription(FileUtil.getAbsolutePath(file), false);
                    if (parseDescription2.isPresent() && copyOnWriteArrayList.contains(parseDescription2.get())) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(((Template2) parseDescription2.get()).getTemplateId());
                        sb5.append(" already cached, decrypt ignored");
                        Log.info(tag, sb5.toString());
                        TemplateInfo info = ((Template2) copyOnWriteArrayList.get(copyOnWriteArrayList.indexOf(parseDescription2.get()))).getInfo();
                        //检查CameraScript.json文件存在并且解析ok
                        boolean fulfillTemplate = fulfillTemplate(getTemplateDir(info), info.template, false);
                        // A working cache is marked as finished and its record is removed, so it
                        // is not decrypted again. A broken cache is deleted, and its record stays
                        // queued for fresh decryption.
                        if (fulfillTemplate) {
                            info.template.notifyLoadingFinished(fulfillTemplate);
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append(((Template2) parseDescription2.get()).getTitleEn());
                            sb6.append(" cached and fulfill succeed");
                            Log.info(tag, sb6.toString());
                            arrayList.remove(info);
                        } else {
                            FileUtil.deleteDirWithFile(file);
                            StringBuilder sb7 = new StringBuilder();
                            sb7.append(((Template2) parseDescription2.get()).getTitleEn());
                            sb7.append(" cached failed, try re-fetch from database");
                            Log.warn(tag, sb7.toString());
                        }
                    }
                }
            }
        }
        // Remaining records are decrypted on the handler thread. Without a registered observer
        // there is no handler, and they are not handed off.
        if (this.handler != null) {
            this.handler.post(new ArgTaskById(7, this, arrayList));
        }
        begin.end();
        return copyOnWriteArrayList;
    }

    //构建template的缓存目录路径
    static String getTemplateDir(@NonNull TemplateInfo templateInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir);
        sb.append(File.separator);
        sb.append(templateInfo.key);
        return sb.toString();
    }

    /**
     * Orders built-ins before downloads. Built-ins follow templateNames: Relaxed (index 1) against
     * Pets (index 9) gives -8. An unlisted first id gives 1; otherwise an unlisted second id gives
     * -1.
     */
    public static int compareTemplates(Template2 template2, Template2 template22) {
        boolean isBuiltIn = template2.isBuiltIn();
        int result = -1;
        if (isBuiltIn && !template22.isBuiltIn()) {
            return -1;
        }
        if (!template2.isBuiltIn() && template22.isBuiltIn()) {
            return 1;
        }
        if (template2.isBuiltIn() && template22.isBuiltIn()) {
            int indexOf = templateNames.indexOf(template2.getTemplateId());
            final int indexOf2 = templateNames.indexOf(template22.getTemplateId());
            if (indexOf == -1) {
                return 1;
            }
            return indexOf2 == -1 ? -1 : indexOf - indexOf2;
        }
        // Downloads go by size, the stored modify_time, in ascending order: 200 against 100 gives
        // 1. The long difference is reduced to -1, 0 or 1 rather than cast to int.
        long modifyTimeDiff = template2.getInfo().size - template22.getInfo().size;
        if (modifyTimeDiff > 0) {
            result = 1;
        } else if (modifyTimeDiff >= 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Handles an insert for resourceId. It does nothing for an empty id or while the observer
     * is unregistered.
     */
    public static void addDownloadTemplate(TemplateManager templateManager, String resourceId) {
        Cursor cursor;
        // A null handler means the observer is unregistered, so inserts arriving then are ignored.
        if (!StringUtil.isEmptyString(resourceId) && templateManager.handler != null) {
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("add download templates:");
            sb.append(resourceId);
            Log.info(tag, sb.toString());
            if (templateManager.downloadTemplates == null) {
                templateManager.downloadTemplates = new CopyOnWriteArrayList();
            }
            String securityWarning = "query preview dir get security exception, check whether permission is granted";
            // Queries one record by id. It needs exactly one row and an existing preview file
            // before the file's parent is used as the template directory.
            Uri parse = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/filmtmpl/0/" + resourceId);
            Optional empty = Optional.empty();
            boolean queried;
            try {
                cursor = templateManager.context.getContentResolver().query(parse, null, null, null, null);
                queried = true;
            } catch (SecurityException unused) {
                cursor = null;
                queried = false;
            }
            // When the query threw, the preset security message is logged; otherwise the null
            // cursor is logged with the id.
            if (cursor == null) {
                if (queried) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("get cursor error of the resource id=");
                    sb2.append(resourceId);
                    securityWarning = sb2.toString();
                }
                Log.warn(tag, securityWarning);
            } else if (cursor.getCount() != 1) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("get cursor count=");
                sb3.append(cursor.getCount());
                sb3.append(" is not 1 for id=");
                sb3.append(resourceId);
                Log.warn(tag, sb3.toString());
                cursor.close();
            } else {
                cursor.moveToFirst();
                Optional previewPath = getStringColumn(cursor, "previewPath");
                cursor.close();
                if (previewPath.isPresent()) {
                    File file = new File((String) previewPath.get());
                    if (file.exists()) {
                        empty = Optional.of(file.getParent());
                    } else {
                        securityWarning = "database return preview file dose not exist";
                        Log.warn(tag, securityWarning);
                    }
                } else {
                    securityWarning = "previewPath not exist in the cursor column";
                    Log.warn(tag, securityWarning);
                }
            }
            // If no directory was found, an empty path is parsed instead. Any capture template
            // returned is handed to TemplateActionConsumer along with this manager and the id.
            parseDescription((String) empty.orElse(""), true).ifPresent(new TemplateActionConsumer(NONE_VALUE, templateManager, resourceId));
        }
    }

    /**
     * Stores the never-restore flag before opening the theme app, so later calls to
     * showGotoMarketDialog skip the dialog and reportDecryptCode adds allowRecord.
     */
    public static void gotoThemeManagerNoRestore(Context context2) {
        PreferencesUtil.writeString("persist_never_restore", tipKey, "true");
        AppUtil.gotoThemeManager(context2);
    }

    /**
     * Removes the first downloaded template whose uniqueId equals the given one, along with its decrypted
     * cache directory. An unknown id or an unloaded list does nothing.
     */
    public static void deleteDownloadTemplate(TemplateManager templateManager, String uniqueId) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete download templates:");
        sb.append(uniqueId);
        Log.info(TAG, sb.toString());
        if (!StringUtil.isEmptyString(uniqueId) && templateManager.downloadTemplates != null) {
            Iterator it = templateManager.downloadTemplates.iterator();
            Template2 template2 = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Template2 template22 = (Template2) it.next();
                // Matches on the record's name, which holds the provider's unique id; only the
                // first match is removed.
                if (template22.getInfo().name.equals(uniqueId)) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("delete template:");
                    sb2.append(template22.getTemplateId());
                    Log.info(TAG, sb2.toString());
                    template2 = template22;
                    break;
                }
            }
            if (template2 != null) {
                // The cache directory is derived from the record's key, so the decrypted files are
                // removed along with the list entry.
                String templateDir = getTemplateDir(template2.getInfo());
                FileUtil.deleteDirWithFile(new File(templateDir));
                templateManager.downloadTemplates.remove(template2);
            }
        }
    }

    /**
     * The hitop id becomes the key that names the template's cache directory and is sent with
     * every reportDecryptCode call.
     */
    public static void setHitopId(TemplateInfo templateInfo, String hitopId) {
        templateInfo.key = hitopId;
    }

    /**
     * Completes a built-in template from its own preview directory without notifying it. Returns
     * true when that fails and false when it succeeds.
     */
    public static boolean fulfillBuiltinTemplate(TemplateManager templateManager, Template2 template2) {
        String previewDirectory = template2.getPreviewDirectory();
        boolean isFailed = false;
        if (!templateManager.fulfillTemplate(previewDirectory, template2, false)) {
            Log.warn(TAG, "built in template fulfill error");
            isFailed = true;
        }
        return isFailed;
    }

    public static void addDownloadTemplateRecord(TemplateManager templateManager, String resourceId, Template2 template2) {
        // The provider record is attached only when getRecord finds exactly one row; otherwise the
        // template keeps whatever info it had.
        templateManager.getRecord(resourceId).ifPresent(template2::setInfo);
        template2.markNotBuiltIn();
        // Duplicates are dropped by equals. Only a newly added template sends message what 1,
        // carrying the id, to the decrypt handler.
        if (templateManager.downloadTemplates.contains(template2)) {
            StringBuilder sb = new StringBuilder();
            sb.append(template2.getTemplateId());
            sb.append(" already contains, add ignored");
            Log.warn(TAG, sb.toString());
            return;
        }
        templateManager.downloadTemplates.add(template2);
        Message obtain = Message.obtain();
        obtain.what = 1;
        obtain.obj = resourceId;
        templateManager.handler.sendMessage(obtain);
    }

    /**
     * Treats an update as a delete followed by an insert of the same id, in that order.
     */
    public static void notifyResourceUpdated(TemplateManager templateManager, String resourceId) {
        StringBuilder sb = new StringBuilder();
        sb.append("update download templates:");
        sb.append(resourceId);
        Log.info(TAG, sb.toString());
        templateManager.deleteCallback.onResourceChanged(resourceId);
        templateManager.insertCallback.onResourceChanged(resourceId);
    }

    /**
     * Clears the cache directory of every listed record before any decryption starts. It then
     * decrypts and completes each record in list order with notification, so every non-null
     * template is told success or failure.
     */
    public static void decryptDatabaseResources(TemplateManager templateManager, List list) {
        String tag = TAG;
        Log begin = Log.begin(tag, " decrypt database resources");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            FileUtil.deleteDirWithFile(new File(getTemplateDir((TemplateInfo) it.next())));
        }
        for (int i = 0; i < list.size(); i++) {
            templateManager.decryptResource((TemplateInfo) list.get(i));
            if (!templateManager.fulfillTemplate(getTemplateDir((TemplateInfo) list.get(i)), ((TemplateInfo) list.get(i)).template, true)) {
                Log.warn(tag, "fulfill loading template failed");
            }
        }
        begin.end();
    }

    /**
     * Stored in filePath, which loadDownloadTemplates reads to find the description directory.
     */
    public static void setPreviewPath(TemplateInfo templateInfo, String previewPath) {
        templateInfo.filePath = previewPath;
    }

    /**
     * The package path is kept in checksum, and decryptResource reads it as the encrypted package
     * file.
     */
    public static void setPackagePath(TemplateInfo templateInfo, String packagePath) {
        templateInfo.checksum = packagePath;
    }

    /**
     * The title is kept in url, which the load logs print to identify a record.
     */
    public static void setTitle(TemplateInfo templateInfo, String title) {
        templateInfo.url = title;
    }

    /**
     * Sends an empty resource id to every listener. Each listener is cast to
     * ResourceChangeCallback, so any listener added has to implement it.
     */
    static void notifyListeners(TemplateManager templateManager) {
        Iterator it = templateManager.listeners.iterator();
        while (it.hasNext()) {
            ((ResourceChangeCallback) it.next()).onResourceChanged("");
        }
    }

    /**
     * Each registration starts a new HandlerThread for decryption and creates the three callbacks
     * before attaching the observer, so a change that arrives right away finds them set.
     * Descendants are observed, so changes on any URI below filmtmpl are delivered.
     */
    private void registerTemplateObserver() {
        Log.info(TAG, "register theme template content observer");
        ContentResolver contentResolver = this.context.getContentResolver();
        String nullResolverMessage = "content resolver is null";
        if (contentResolver == null) {
            Log.error(TAG, nullResolverMessage);
            return;
        }
        //创建解密资源的子线程handler及各个数据库变化回调
        HandlerThread handlerThread = new HandlerThread("decrypt resource thread");
        handlerThread.start();
        this.handler = new DecryptHandler(this, handlerThread.getLooper());
        this.deleteCallback = new TemplateDeleteCallback(this);
        this.insertCallback = new TemplateUpdateCallback(this);
        this.updateCallback = new TemplateRefreshCallback(this);
        try {
            contentResolver.registerContentObserver(Uri.parse("content://com.huawei.android.thememanager.ContentProvider/filmtmpl"), true, this.observer);
        } catch (SecurityException unused) {
            Log.error(TAG, "register content observer found error, check whether permission is granted");
        }
    }

    private void unRegisterTemplateObserver() {
        Log.info(TAG, "unregister theme template content observer");
        //置空各个回调,再次注册时重新创建
        this.deleteCallback = null;
        this.insertCallback = null;
        this.updateCallback = null;
        ContentResolver contentResolver = this.context.getContentResolver();
        String nullResolverMessage = "content resolver is null";
        if (contentResolver == null) {
            Log.error(TAG, nullResolverMessage);
            return;
        }
        try {
            //去除之前注册到/filmtmpl的database的observer
            contentResolver.unregisterContentObserver(this.observer);
        } catch (SecurityException unused) {
            Log.error(TAG, "unregister content observer found error, check whether permission is granted");
        }
        // Cleared last; callbacks were cleared first, so an onChange during teardown only notifies
        // listeners, and once handler is null addDownloadTemplate and loadDownloadTemplates stop
        // handing work to the decrypt thread.
        this.handler = null;
    }

    /**
     * Takes the second-to-last slash-separated piece. A null string gives an empty operation,
     * which the switch treats as unrecognized.
     */
    private String getOpSplit(String uriString) {
        return uriString == null ? "" : uriString.split("/")[uriString.split("/").length - 2];
    }

    /**
     * Returns the single provider record for resourceId. No row, several rows, a null cursor
     * or a missing permission all give empty.
     */
    final Optional<TemplateInfo> getRecord(String resourceId) {
        Uri parse = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/filmtmpl/0/" + resourceId);
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(parse, null, null, null, null);
        } catch (SecurityException unused) {
            Log.warn(TAG, "query record get security exception, check whether permission is granted");
            return Optional.empty();
        }
        if (cursor == null) {
            Log.warn(TAG, "getRecord cursor error of the resource id=" + resourceId);
            return Optional.empty();
        } else if (cursor.getCount() == 1) {
            // The cursor is closed on both the single-row path and the wrong-count path; it is not
            // opened at all when the query throws.
            cursor.moveToFirst();
            TemplateInfo readRecord = readRecord(cursor);
            cursor.close();
            return Optional.of(readRecord);
        } else {
            Log.warn(TAG, "getRecord cursor count=" + cursor.getCount() + " is not 1 for id=" + resourceId);
            cursor.close();
            return Optional.empty();
        }
    }

    /**
     * Turns a downloaded package into the layout fulfillTemplate reads. The record's cache
     * directory is recreated, the package is decrypted and unzipped into it, the preview folder is
     * removed, and the inner movie-template archive is unpacked into storytemplate.
     */
    final void decryptResource(TemplateInfo templateInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("decrypt resource in ");
        sb.append(Thread.currentThread().getName());
        sb.append(" thread");
        String sb2 = sb.toString();
        String tag = TAG;
        Log log = Log.begin(tag, sb2);
        String packagePath = templateInfo.checksum; //checksum即package path
        // A missing package path or package file ends the method without touching the cache
        // directory.
        if (packagePath == null) {
            Log.warn(tag, "record package path is null, decrypt resource ignored");
            return;
        }
        String templateDir = getTemplateDir(templateInfo); //构建template的缓存目录路径
        File file = new File(packagePath);
        if (!file.exists()) {
            try {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Downloaded resource file: ");
                sb3.append(file.getCanonicalPath());
                sb3.append(" incorrect");
                Log.info(tag, sb3.toString());
            } catch (IOException e) {
                Log.warn(tag, "get canonical path failed");
            }
            return;
        }
        File file2 = new File(templateDir);
        // Old decrypted files are removed first, so stale content is not mixed with the new
        // output.
        if (file2.exists()) {
            Log.info(tag, "delete cached decrypted templates");
            FileUtil.deleteDirWithFile(file2);
        }
        if (!file2.mkdirs()) {
            Log.warn(tag, "mkdir in output path failed");
            return;
        }
        Log begin = Log.begin(tag, "decrypt and unzip resource");
        int decryptAndUnzipResource = MovieTemplateManager.decryptAndUnzipResource(this.context, FileUtil.getAbsolutePath(file), FileUtil.getAbsolutePath(file2));
        begin.end();
        // The decrypt result is reported for every attempt that reaches this point, success code
        // included.
        reportDecryptCode(String.valueOf(decryptAndUnzipResource), templateInfo.key);
        if (decryptAndUnzipResource != 0) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Decrypt ");
            sb4.append(FileUtil.getAbsolutePath(file));
            sb4.append(" into ");
            sb4.append(templateDir);
            sb4.append(" failed!");
            Log.info(tag, sb4.toString());
            return;
        }
        StringBuilder sb5 = new StringBuilder();
        sb5.append(templateDir);
        sb5.append(File.separator);
        sb5.append("preview");
        FileUtil.deleteDirWithFile(new File(sb5.toString()));
        StringBuilder sb6 = new StringBuilder();
        sb6.append("Decrypt ");
        sb6.append(file.getName());
        sb6.append(" succeed");
        Log.info(tag, sb6.toString());
        //解密之后将com.huawei.movietemplate解压到storytemplate目录中
        StringBuilder sb7 = new StringBuilder();
        sb7.append(file2);
        sb7.append(File.separator);
        sb7.append("com.huawei.movietemplate");
        File file3 = new File(sb7.toString());
        StringBuilder sb8 = new StringBuilder();
        sb8.append(file2);
        sb8.append(File.separator);
        sb8.append("storytemplate");
        File file4 = new File(sb8.toString());
        // A mkdirs failure is only logged, and the unzip is still attempted.
        if (!file4.mkdirs()) {
            Log.warn(tag, "make dirs failed");
        }
        ZipUtils.unZipFolder(FileUtil.getAbsolutePath(file3), FileUtil.getAbsolutePath(file4));
        log.end();
    }

    /**
     * Loads CameraScript.json for template2 from directory templateDir and fills its segments, music and
     * resolution. When needNotify is true, the template is told the result whether it succeeded or failed.
     */
    final boolean fulfillTemplate(String templateDir, Template2 template2, boolean needNotify) {
        String tag = TAG;
        boolean isSucceeded = false;
        if (template2 == null) {
            Log.warn(tag, "fulfillTemplate get null loading template");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(templateDir);
        sb.append(File.separator);
        // Built-in templates keep their script in the movie-template folder of their own
        // directory. Downloaded ones use the storytemplate folder that decryptResource unpacks.
        sb.append(template2.isBuiltIn() ? "com.huawei.movietemplate" : "storytemplate");
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(sb2);
        sb3.append(File.separator);
        sb3.append("CameraScript.json");
        String sb4 = sb3.toString();
        Optional empty = Optional.empty();
        File file = new File(sb4);
        if (file.exists()) {
            Map map;
            try (Reader newBufferedReader = Files.newBufferedReader(Paths.get(sb4))) {
                // Gson maps JSON objects to Map and numbers to Double, which is why the checks
                // below test for Double.
                map = new Gson().fromJson(newBufferedReader, Map.class);
            } catch (JsonSyntaxException | JsonIOException | IOException unused) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append("Parse json file ");
                sb5.append(sb4);
                sb5.append(" failed!");
                Log.info(tag, sb5.toString());
                map = null;
            }
            empty = Optional.ofNullable(map);
        } else {
            StringBuilder sb6 = new StringBuilder();
            sb6.append("File does not exist:");
            sb6.append(sb4);
            Log.info(tag, sb6.toString());
        }
        if (empty.isPresent()) {
            Object scriptId = ((Map) empty.get()).get("id");
            Object titleId = ((Map) empty.get()).get("title_id");
            Object musicPath = ((Map) empty.get()).get("music");
            Object descriptionId = ((Map) empty.get()).get("template_desc_id");
            Object timer = ((Map) empty.get()).get("timer");
            String musicName = "";
            // A timer of 0 leaves musicName empty, and a timer above 8 gives "10". Any other value
            // is looked up in timerMap as a string, so "3" gives "2" and "7" gives "5".
            if (timer != null && (timer instanceof String) && SecurityUtil.parseInt((String) timer) != 0) {
                if (SecurityUtil.parseInt((String) timer) > 8) {
                    musicName = "10";
                } else {
                    musicName = (String) timerMap.get(timer);
                }
            }
            List castList = ClassCastUtil.castList(((Map) empty.get()).get("resolution"), Double.class);
            List castList2 = ClassCastUtil.castList(((Map) empty.get()).get("segments"), Map.class);
            ArrayList arrayList = new ArrayList(castList2.size());
            List list = arrayList;
            for (int i = 0; i < castList2.size(); i++) {
                Map map = (Map) castList2.get(i);
                if (map == null) {
                    StringBuilder sb7 = new StringBuilder();
                    sb7.append("segment map of ");
                    sb7.append(i);
                    sb7.append(" is null");
                    Log.warn(tag, sb7.toString());
                    break;
                }
                Object cameraId = map.get("camera_id");
                Object duration = map.get("duration");
                Object audioOffset = map.get("audio_offset");
                List castList3 = ClassCastUtil.castList(map.get("demo_offset"), Double.class);
                Map castMap = ClassCastUtil.castMap(map.get("camera_effects"), String.class, String.class);
                Map castMap2 = ClassCastUtil.castMap(map.get("algo_scripts"), String.class, String.class);
                Map castMap3 = ClassCastUtil.castMap(map.get("holder_scripts"), String.class, Object.class);
                Optional empty3 = Optional.empty();
                // Each segment needs a numeric camera_id, duration and audio_offset, plus at least
                // two demo_offset values. One bad segment empties the whole list and fails the
                // template.
                if (!(cameraId instanceof Double)) {
                    Log.warn(tag, "currentId is invalid");
                } else if (castList3.size() < 2) {
                    Log.warn(tag, "demoOffsets is empty");
                } else if (!(duration instanceof Double)) {
                    Log.warn(tag, "duration is invalid");
                } else if (!(audioOffset instanceof Double)) {
                    Log.warn(tag, "audioOffset is invalid");
                } else {
                    Segment segment = new Segment(((Double) cameraId).intValue());  //Segment设置数据
                    // Seconds become milliseconds: duration 2.5 gives timestamp 2500, demo_offset
                    // [1.2, 3.0] gives delay 1200 and duration 3000, and audio_offset sets speed.
                    segment.setTimestamp((long) (((Double) duration).doubleValue() * 1000.0d));
                    segment.setDelay((long) (((Double) castList3.get(0)).doubleValue() * 1000.0d));
                    segment.setDuration((long) (((Double) castList3.get(1)).doubleValue() * 1000.0d));
                    segment.setSpeed((long) (((Double) audioOffset).doubleValue() * 1000.0d));
                    segment.setParams(castMap);  //camera effects
                    segment.setResource((String) map.get("clip_desc_id"));
                    segment.setOperationConfig(new Segment.OperationConfig(castMap2));
                    segment.setGimbalConfig(new Segment.GimbalConfig(castMap3));
                    Object shotMode = map.get("shot_mode");
                    if (shotMode instanceof String) {
                        segment.setCategory((String) shotMode);
                    }
                    empty3 = Optional.ofNullable(segment);
                }
                if (!empty3.isPresent()) {
                    list = Collections.emptyList();
                    break;
                }
                arrayList.add((Segment) empty3.get());
            }
            if (list.isEmpty()) {
                Log.warn(tag, "Get empty segment list, parse failed");
            } else if (!(scriptId instanceof String) || (titleId != null && !(titleId instanceof String)) || !(musicPath instanceof String)) {
                StringBuilder sb8 = new StringBuilder();
                sb8.append("cameraScript in ");
                sb8.append(templateDir);
                sb8.append(" invalid, parse failed");
                Log.warn(tag, sb8.toString());
            } else {
                // The template is filled before validation, so it keeps these values even if a
                // later check fails.
                template2.setDirectory(sb2);
                template2.setMusicPath((String) musicPath);
                template2.setSegments(list);
                template2.setMusicName(musicName);
                template2.setTitleId((String) titleId);
                template2.setDescriptionId((String) descriptionId);
                // Resolution is set only from exactly two numbers: [1920.0, 1080.0] gives {1920,
                // 1080}. Any other count leaves it unchanged.
                if (castList.size() == 2) {
                    template2.setResolution(new int[]{((Double) castList.get(0)).intValue(), ((Double) castList.get(1)).intValue()});
                }
                // A dual-video template fails without a report on devices that lack dual video.
                // Only an isValid failure is reported to the theme app, with code -6.
                if (template2.hasDualVideoSegments() && !CustUtil.isSupportDualVideo()) {
                    Log.info(tag, "not support dual video");
                } else if (template2.isValid()) {
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append("Parse template ");
                    sb9.append(template2.getTemplateId());
                    sb9.append(" succeed");
                    Log.info(tag, sb9.toString());
                    isSucceeded = true;
                } else {
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append("Template invalid/missing fields, parse failed");
                    sb10.append(template2.getTemplateId());
                    Log.warn(tag, sb10.toString());
                    reportDecryptCode("-6", template2.getInfo().key);
                }
            }
        }
        if (needNotify) {
            template2.notifyLoadingFinished(isSucceeded);
        }
        return isSucceeded;
    }

    /**
     * Loads on the first call regardless of the online switch. Later calls return the same live
     * list that inserts and deletes change.
     */
    public final List<Template2> getDownloadTemplates() {
        if (this.downloadTemplates == null) {
            this.downloadTemplates = loadDownloadTemplates();
        }
        return this.downloadTemplates;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void removeListener(StoryTemplateListener storyTemplateListener) {
        this.listeners.remove(storyTemplateListener);
    }

    /**
     * Reports a decrypt or parse result code for hitopId to the theme app. Failures of the
     * call are only logged.
     */
    public final void reportDecryptCode(String resultCode, String hitopId) {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", resultCode);
        bundle.putString("hitopid", hitopId);
        // allowRecord is added only after the user has chosen the no-restore path.
        if ("true".equals(PreferencesUtil.readString("persist_never_restore", tipKey, null))) {
            bundle.putString("allowRecord", "true");
        }
        bundle.putString("packageName", "com.huawei.camera");
        String tag = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("report decrypt code:");
        sb.append(resultCode);
        sb.append(" for id:");
        sb.append(hitopId);
        Log.info(tag, sb.toString());
        try {
            if (this.context.getContentResolver().call(Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme"), "movie_apply_report", null, bundle) == null) {
                Log.info(tag, "report content resolver return bundle is null");
            }
        } catch (IllegalArgumentException unused) {
            Log.warn(tag, "report uri get illegal argument exception");
        } catch (SecurityException unused2) {
            Log.warn(tag, "report uri get security exception");
        }
    }

    public final void addListener(StoryTemplateListener storyTemplateListener) {
        this.listeners.add(storyTemplateListener);
    }

    /**
     * Returns a fresh sorted copy of the built-in and downloaded templates. When needReload is true,
     * downloaded templates are released and reloaded, and listeners are notified afterward.
     */
    public final CopyOnWriteArrayList<Template2> getAllTemplates(boolean needReload) {
        Log begin = Log.begin(TAG, "getAllTemplates");
        if (this.builtinTemplates == null) {
            Log begin2 = Log.begin(TAG, "get builtin template");
            String tag = TAG;
            Log.info(tag, "Parse local templates");
            File file = new File("/hw_product/etc/camera/storytemplate");
            ArrayList arrayList = new ArrayList();
            //从/hw_product路径下解析内置模板,设置到builtinTemplates中
            if (!file.exists() || !file.isDirectory()) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Templates file directory: ");
                    sb.append(file.getCanonicalPath());
                    sb.append(" incorrect");
                    Log.info(tag, sb.toString());
                } catch (IOException e) {
                    Log.warn(tag, CameraUtil.getExceptionMessage(e));
                }
            }
            // A missing directory is only logged, because listFiles then returns null. An empty
            // list is cached, so the scan is not repeated.
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                Log.info(tag, "Templates file directory is empty");
            } else {
                for (File file2 : listFiles) {
                    // Each entry is described as a capture template. The kept ones are then
                    // filtered through TemplateFilter bound to this manager.
                    Optional parseDescription = parseDescription(file2.getPath(), true);
                    if (parseDescription.isPresent()) {
                        arrayList.add((Template2) parseDescription.get());
                    } else {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Template in ");
                        sb2.append(file2.getPath());
                        sb2.append(" invalid, template ignored");
                        Log.info(tag, sb2.toString());
                    }
                }
                arrayList.removeIf(new TemplateFilter(this, 1));
            }
            //将解析出的内置模板存储到builtinTemplates中
            this.builtinTemplates = arrayList;
            begin2.end();
        }
        // The returned list is a new copy, so adding downloads and sorting never changes the
        // cached built-in list.
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList(this.builtinTemplates);
        //主题应用启用在线模板时,加入下载的模板
        if (this.enabled) {
            if (this.downloadTemplates != null) {
                // When needReload is false, the downloaded templates already loaded are reused as they are.
                if (!needReload) {
                    Log.pass();
                } else {
                    // Old download templates are released before the list is replaced by a fresh
                    // load.
                    Iterator it = this.downloadTemplates.iterator();
                    while (it.hasNext()) {
                        ((Template2) it.next()).onReleased();
                    }
                    //重新获取下载的资源
                    this.downloadTemplates = loadDownloadTemplates();
                }
            } else {
                //尚未加载时获取下载的资源
                this.downloadTemplates = loadDownloadTemplates();
            }
            //将下载的template全部加入copyOnWriteArrayList
            copyOnWriteArrayList.addAll(this.downloadTemplates);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Get ");
            sb3.append(this.builtinTemplates.size());
            sb3.append(" builtin templates, ");
            sb3.append(this.downloadTemplates.size());
            sb3.append(" download templates");
            Log.info(TAG, sb3.toString());
        }
        //排序后,需要时通知所有监听者
        copyOnWriteArrayList.sort(new SortComparator(NONE_VALUE));
        // Listeners hear of a reload only after the list has been rebuilt and sorted, and only
        // when needReload is set.
        if (needReload) {
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((ResourceChangeCallback) it2.next()).onResourceChanged("");
            }
        }
        begin.end();
        return copyOnWriteArrayList;
    }
}
