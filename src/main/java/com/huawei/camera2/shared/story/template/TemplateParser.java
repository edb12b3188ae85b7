/*
 * Builds and keeps the list of story templates offered by the camera: built-in ones read from a
 * fixed system folder and, when the theme manager's provider reports online templates enabled,
 * downloaded ones listed by that provider. Each template starts as a shell built from
 * description.xml in getLoadingTemplate and is then completed from CameraScript.json in
 * fulfillTemplate. Downloaded packages are first decrypted and unzipped into an app-private cache
 * on a background HandlerThread, and each such template then learns the outcome through
 * onLoadingFinish. A ContentObserver on the provider routes insert, update and delete
 * notifications to three callbacks that edit the shared downloadTemplates list, then tells
 * registered listeners. getInstance must be called to create the singleton, and it registers or
 * unregisters the observer whenever the provider's enable flag changes.
 */
package com.huawei.camera2.shared.story.template;

import android.app.AlertDialog;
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

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.DialogUtils;
import com.huawei.camera2.utils.AppMarketUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ClassCastUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lazily created singleton; built-in templates are parsed once and kept, while downloaded
 * templates are rebuilt only on a forced pull or edited one at a time by observer callbacks.
 */
public class TemplateParser {
    /**
     * Cache root under the app's files folder; each decrypted package lives in a subfolder named
     * by its record's hitopId (see templateDir), and isInTemplatesDir limits deletes and writes to
     * folders strictly below it. It is computed at class load, so AppUtil.getContext() must
     * already return a context by then.
     */
    private static final String DECRYPTED_TEMPLATES_DIR = FileUtil.getAbsolutePath(AppUtil.getContext().getFilesDir())
            + File.separator + "storyTemplates";
    /**
     * Value List.indexOf returns for an id it does not hold; used by the sort in getAllTemplates.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Message.what value the decrypt handler acts on; messages with any other what are dropped.
     */
    private static final int INVOKE_SINGLETON_DECRYPTION = 1;
    /**
     * Subfolder of a decrypted download into which the inner archive is unpacked; fulfillTemplate
     * reads CameraScript.json from here for downloaded templates.
     */
    private static final String TEMPLATE_NAME = "storytemplate";

    /**
     * Base URI that is observed for changes and, with "/0/<id>" appended, queried for one record
     * by getPreviewDir and getRecord.
     */
    private static final String TEMPLATE_URI = "content://com.huawei.android.thememanager.ContentProvider/filmtmpl";

    /**
     * Result code sent through reportTemplateUsage when a downloaded template's description cannot
     * be loaded or its filled-in template fails isValid.
     */
    private static final String FILE_DAMAGED = "-6";
    /**
     * Queried by queryDownloadResource to list every downloaded record at once.
     */
    private static final String TEMPLATE_URI_ALL = "content://com.huawei.android.thememanager.ContentProvider/"
            + "filmtmpl/1/all";
    /**
     * Name of the inner archive produced by decryption; built-in templates keep their script
     * directly in a folder of this name.
     */
    private static final String TEMPLATE_ZIP_DIR_NAME = "com.huawei.movietemplate";

    private static final String TITLE = "title";
    /**
     * Provider URI used for both call() methods: the enable-flag check and the usage report.
     */
    private static final String THEME_CONTENT_PROVIDER_REPORT_URI = "content://com.huawei.android.thememanager."
            + "ContentProvider/theme";
    /**
     * Preference key that holds "true" once the user accepted the theme-manager dialog; read by
     * gotoThemeMarket and reportTemplateUsage.
     */
    private static String themeManagerTipKey = "themeManager_tip_key";
    // display order of the built-in templates
    private static final List<String> TEMPLATE_ID_ORDER = Arrays.asList("Journey", "Relaxed", "Upbeat", "Dynamic",
            "Goofy", "Tasty", "Daily", "Travel", "Pets", "Rhythm", "dualView", "Old School", "Party", "Transient",
            "Visited");

    /**
     * Null until the first getAllTemplates call parses it; never reparsed afterwards.
     */
    private List<Template> builtInTemplates = null;
    /**
     * Null until first parsed; when built here it is a CopyOnWriteArrayList, so the main-looper
     * callbacks and the decrypt thread can iterate and edit it at the same time.
     */
    private List<Template> downloadTemplates = null;
    private Context context;
    /**
     * Copy of the provider's enable flag as of the last getInstance call; getAllTemplates merges
     * downloads only while it is true.
     */
    private boolean isSupportDownload = false;

    /**
     * Set only between registerObserver and unregisterObserver; while null, addDownloadTemplate
     * and parseDownloadTemplates skip scheduling decryption.
     */
    private Handler resourceDecryptHandler;

    private ContentObserver templateContentObserver;

    /**
     * The three callbacks are created in initOnTemplateChangeCallbacks and set to null on
     * unregister, which is why the observer null-checks each before use.
     */
    private ResourceChangeCallback deleteDownloadTemplates;
    private ResourceChangeCallback addDownloadTemplate;
    private ResourceChangeCallback updateDownloadTemplate;

    /**
     * Outside listeners, each called with an empty id after any provider change or forced pull;
     * copy-on-write lets a listener add or remove listeners while being notified.
     */
    private List<ResourceChangeCallback> resourceChangeCallbacks;

    private static final String TAG = TemplateParser.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TemplateParser singleton;

    /**
     * Only builds the observer and the listener list; nothing touches the provider until
     * getInstance calls registerObserver.
     */
    private TemplateParser(Context context) {
        // The observer runs on the main looper, so callback edits to downloadTemplates happen on
        // the main thread while decryption runs on the handler thread.
        templateContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                Log.info(TAG, "Theme resource database onChanged");
                if (uri == null) {
                    Log.info(TAG, "uri is null");
                    return;
                }
                // For a URI ending ".../insert/42" the case is "insert" and the id is "42"; the id
                // is matched against each record's uniqueId in the callbacks.
                String embeddedOperation = getUriCase(uri);
                String resourceId = gerUriResourceId(uri);
                switch (embeddedOperation) {
                case "insert":
                    if (addDownloadTemplate != null) {
                        addDownloadTemplate.onResourceChanged(resourceId);
                    }
                    break;
                case "update":
                    if (updateDownloadTemplate != null) {
                        updateDownloadTemplate.onResourceChanged(resourceId);
                    }
                    break;
                case "delete":
                    if (deleteDownloadTemplates != null) {
                        deleteDownloadTemplates.onResourceChanged(resourceId);
                    }
                    break;
                default:
                    Log.info(TAG, "unrecognized operation:" + embeddedOperation);
                }
                // Listeners are told after every notification, including an unrecognized
                // operation.
                resourceChanged();
            }
        };
        resourceChangeCallbacks = new CopyOnWriteArrayList<>();
        this.context = context;
    }

    /**
     * Runs on the decrypt handler thread. All stale cache folders for the given records are
     * removed first, then each record is decrypted and its linked template filled in and notified
     * of success or failure through onLoadingFinish.
     */
    private void decryptAndFulfillTemplates(List<Record> records) {
        Log decryptBuilder = Log.begin(TAG, " decrypt database resources");
        for (Record record : records) {
            String recordDir = templateDir(record);
            // The path check keeps a hitopId such as "../x" from deleting anything outside the
            // cache root.
            if (isInTemplatesDir(recordDir)) {
                FileUtil.deleteDirWithFile(new File(recordDir));
            }
        }
        for (int i = 0; i < records.size(); i++) {
            decryptResource(records.get(i));
            // Uses the template linked to the record; parseDownloadTemplates has already dropped
            // records with no template attached.
            if (!fulfillTemplate(templateDir(records.get(i)), records.get(i).template, true)) {
                Log.warn(TAG, "fulfill loading template failed");
            }
        }
        decryptBuilder.end();
    }

    /**
     * Turns one downloaded package into an unpacked script folder: the record's package file is
     * decrypted into templateDir(record), the preview folder of the output is removed, and the
     * inner archive is unzipped into the TEMPLATE_NAME subfolder. Each failure logs and returns
     * early, so fulfillTemplate later finds no script and fails.
     */
    private void decryptResource(Record record) {
        Log buider = Log.begin(TAG, "decrypt resource in " + Thread.currentThread().getName() + " thread");

        String packagePath = record.packagePath;
        if (packagePath == null) {
            Log.warn(TAG, "record package path is null, decrypt resource ignored");
            return;
        }

        String outputPath = templateDir(record);
        if (!isInTemplatesDir(outputPath)) {
            Log.warn(TAG, "record output path is outside the templates directory, decrypt resource ignored");
            return;
        }

        File inputFile = new File(packagePath);
        // A package path that no longer exists on disk ends the work here with no report.
        if (!inputFile.exists()) {
            try {
                Log.info(TAG, "Downloaded resource file: " + inputFile.getCanonicalPath() + " incorrect");
            } catch (IOException error) {
                Log.warn(TAG, "get canonical path failed");
            }
            return;
        }

        // Earlier output is wiped so mkdirs runs on a fresh folder; mkdirs returning false then
        // means the folder could not be created.
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            Log.info(TAG, "delete cached decrypted templates");
            FileUtil.deleteDirWithFile(outputFile);
        }
        if (!outputFile.mkdirs()) {
            Log.warn(TAG, "mkdir in output path failed");
            return;
        }
        Log buider1 = Log.begin(TAG, "decrypt and unzip resource");
        int decodeNumber = MovieTemplateManager.decryptAndUnzipResource(
                this.context, FileUtil.getAbsolutePath(inputFile),
                FileUtil.getAbsolutePath(outputFile), "com.huawei.camera");
        buider1.end();
        // The decrypt result is reported for every attempt; any nonzero value is treated as
        // failure and stops before unzipping.
        reportTemplateUsage(String.valueOf(decodeNumber), record.hitopId);
        if (decodeNumber != 0) {
            Log.info(TAG, "Decrypt " + FileUtil.getAbsolutePath(inputFile) + " into "
                    + outputPath + " failed!");
            return;
        }
        // The decrypted preview folder is removed; this is also why popCachedTemplates reads
        // cached folders without the preview check.
        File previewDirFile = new File(outputPath + File.separator + "preview");
        FileUtil.deleteDirWithFile(previewDirFile);
        Log.info(TAG, "Decrypt " + inputFile.getName() + " succeed");
        File decryptZipFile = new File(outputFile + File.separator + TEMPLATE_ZIP_DIR_NAME);
        File decryptStoryFile = new File(outputFile + File.separator + TEMPLATE_NAME);
        // A failure here is only logged; unzipping still proceeds.
        if (!decryptStoryFile.mkdirs()) {
            Log.warn(TAG, "make dirs failed");
        }
        ZipUtils.unZipFolder(FileUtil.getAbsolutePath(decryptZipFile)
                , FileUtil.getAbsolutePath(decryptStoryFile));
        buider.end();
    }

    /**
     * Completes a template from its CameraScript.json: built-ins read it from the
     * TEMPLATE_ZIP_DIR_NAME subfolder, downloads from TEMPLATE_NAME. Returns false on a null
     * template, a missing or unparsable file, no usable segments, wrong field types or a template
     * failing isValid; only that last case reports FILE_DAMAGED, using the template's record.
     */
    private boolean fulfillTemplate(String directory, Template loadingTemplate) {
        if (loadingTemplate == null) {
            Log.warn(TAG, "fulfillTemplate get null loading template");
            return false;
        }

        String templateDir;
        if (loadingTemplate.isBuiltIn()) {
            templateDir = directory + File.separator + TEMPLATE_ZIP_DIR_NAME;
        } else {
            templateDir = directory + File.separator + TEMPLATE_NAME;
        }

        String jsonPath = templateDir + File.separator + "CameraScript.json";
        Optional<Map<?, ?>> jsonMapOptional = getJsonMap(jsonPath);
        if (!jsonMapOptional.isPresent()) {
            return false;
        }

        Object id = jsonMapOptional.get().get("id");
        Object titleId = jsonMapOptional.get().get("title_id");
        Object musicPath = jsonMapOptional.get().get("music");
        Object templateDescId = jsonMapOptional.get().get("template_desc_id");

        // Gson parses every JSON number as Double, so resolution, camera ids and times arrive as
        // doubles and are narrowed further on.
        List<Double> resolution = ClassCastUtil.castList(jsonMapOptional.get().get("resolution"), Double.class);
        Object segments = jsonMapOptional.get().get("segments");

        List<Segment> segmentList = getSegments(ClassCastUtil.castList(segments, Map.class));
        if (segmentList.isEmpty()) {
            Log.warn(TAG, "Get empty segment list, parse failed");
            return false;
        }

        // camera script field check
        if (!(id instanceof String) || !((titleId == null) || (titleId instanceof String)) || !(musicPath instanceof String)) {
            Log.warn(TAG, "cameraScript in " + directory + " invalid, parse failed");
            return false;
        }

        loadingTemplate.setTemplateDirectory(templateDir)
                .setMusicPath((String) musicPath)
                .setSegments(segmentList)
                .setTitleId((String) titleId)
                .setTemplateDescriptionId((String) templateDescId);
        // Only a two-element list sets the resolution, truncating each double: [1920.0, 1080.0]
        // becomes {1920, 1080}; any other length leaves the template's existing value.
        if (resolution.size() == 2) {
            int width = (int) (double) resolution.get(0);
            int height = (int) (double) resolution.get(1);
            loadingTemplate.setResolution(new int[] { width, height });
        }

        if (loadingTemplate.isValid()) {
            Log.info(TAG, "Parse template " + loadingTemplate.getId() + " succeed");
            return true;
        } else {
            Log.warn(TAG, "Template invalid/missing fields, parse failed" + loadingTemplate.getId());
            reportTemplateUsage(FILE_DAMAGED, loadingTemplate.getRecord().hitopId);
            return false;
        }
    }

    /**
     * Returns the text after the last slash: ".../filmtmpl/delete/abc" gives "abc", and a URI
     * ending in "/" gives "".
     */
    private String gerUriResourceId(Uri uri) {
        String uriPath = uri.toString();
        if (uriPath == null) {
            return "";
        }
        return uriPath.substring(uriPath.lastIndexOf("/") + 1);
    }

    /**
     * The first call parses; later calls reparse only when forced, first calling onReleased on
     * each old template; otherwise the cached list is kept as is.
     */
    private void getDownloadTemplates(boolean forcePull) {
        if (downloadTemplates == null) {
            downloadTemplates = parseDownloadTemplates();
        } else if (forcePull) {
            for (Template item : downloadTemplates) {
                item.onReleased();
            }
            downloadTemplates = parseDownloadTemplates();
        } else {
            Log.pass();
        }
    }

    /**
     * The context of the first call is kept for the singleton's whole life. Every call rereads the
     * enable flag through a provider call and registers or unregisters the observer when it
     * differs from the stored value; since isSupportDownload starts false, a disabled provider
     * never triggers unregister on the first call.
     */
    public static TemplateParser getInstance(Context context) {
        if (singleton == null) {
            synchronized (TemplateParser.class) {
                if (singleton == null) {
                    singleton = new TemplateParser(context);
                }
            }
        }
        // When the flag differs the provider is asked a second time, and that second answer is
        // what gets stored.
        if (singleton.isSupportDownload != isThemeTemplateEnabled(context)) {
            singleton.isSupportDownload = isThemeTemplateEnabled(context);
            if (singleton.isSupportDownload) {
                singleton.registerObserver();
            } else {
                singleton.unregisterObserver();
            }
        }
        return singleton;
    }

    @SuppressWarnings("unchecked")
    private static Optional<Map<?, ?>> getJsonMap(String jsonPath) {
        if (!new File(jsonPath).exists()) {
            Log.info(TAG, "File does not exist:" + jsonPath);
            return Optional.empty();
        }
        Map<?, ?> jsonMap;

        try (Reader reader = Files.newBufferedReader(Paths.get(jsonPath))) {
            Gson gson = new Gson();
            jsonMap = gson.fromJson(reader, Map.class);
        } catch (JsonSyntaxException | JsonIOException | IOException ex) {
            Log.info(TAG, "Parse json file " + jsonPath + " failed!");
            return Optional.empty();
        }
        return Optional.ofNullable(jsonMap);
    }

    /**
     * Builds a template shell from the tag and text pairs of description.xml in the folder; an
     * empty map, from a missing file or a format error, gives empty. The title tag serves both as
     * the constructor argument and as the English title. With checkPreviewValid set, a shell whose
     * preview fails isPreviewValid is rejected too.
     */
    private static Optional<Template> getLoadingTemplate(String templateDir, boolean checkPreviewValid) {
        String descriptionDir = templateDir + File.separator + "description.xml";

        Map<String, String> templateProperty = parseXml(descriptionDir);
        if (templateProperty.isEmpty()) {
            return Optional.empty();
        }

        Template loadingTemplate = new Template(templateProperty.get(TITLE));
        loadingTemplate.setAuthor(templateProperty.get("author"))
                .setDesigner(templateProperty.get("designer"))
                .setDescription(templateProperty.get("briefinfo"))
                .setType(templateProperty.get("templateType"))
                .setVersion(templateProperty.get("version"))
                .setTitleCn(templateProperty.get("title-cn"))
                .setLayout(templateProperty.get("layout"))
                .setTitleEn(templateProperty.get(TITLE))
                .setPreviewDirectory(templateDir)
                .setShotsCount(templateProperty.get("shots"))
                .setDuration(templateProperty.get("duration"));

        if (checkPreviewValid && !loadingTemplate.isPreviewValid()) {
            return Optional.empty();
        }
        return Optional.of(loadingTemplate);
    }

    /**
     * A missing column yields 0, so a record without modify_time sorts before any record with a
     * positive time.
     */
    private long getLongFromColumn(Cursor cursor, String columnTitle) {
        int columnIndex = cursor.getColumnIndex(columnTitle);
        if (columnIndex >= 0) {
            return cursor.getLong(columnIndex);
        } else {
            Log.warn(TAG, "column title:" + columnTitle + " not found in the cursor");
            return 0;
        }
    }

    /**
     * Looks up one record by id and returns the folder holding its previewPath file. Empty when
     * the query is refused, returns no cursor, matches other than exactly one row, lacks the
     * column or names a file that does not exist; the cursor is closed on each path once obtained.
     */
    private Optional<String> getPreviewDir(String resourceNo) {
        Uri tempUri = Uri.parse(TEMPLATE_URI + "/0/" + resourceNo);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(tempUri, null, null, null, null);
        } catch (SecurityException ex) {
            Log.warn(TAG, "query preview dir get security exception, check whether permission is granted");
            return Optional.empty();
        }
        if (cursor == null) {
            Log.warn(TAG, "get cursor error of the resource id=" + resourceNo);
            return Optional.empty();
        }
        if (cursor.getCount() != 1) {
            Log.warn(TAG, "get cursor count=" + cursor.getCount() + " is not 1 for id=" + resourceNo);
            cursor.close();
            return Optional.empty();
        }
        cursor.moveToFirst();
        Optional<String> previewDir = getStringFromColumn(cursor, "previewPath");
        cursor.close();

        if (!previewDir.isPresent()) {
            Log.warn(TAG, "previewPath not exist in the cursor column");
            return Optional.empty();
        }
        File previewFile = new File(previewDir.get());
        if (!previewFile.exists()) {
            Log.warn(TAG, "database return preview file dose not exist");
            return Optional.empty();
        }
        // A previewPath of "/a/b/preview/cover.jpg" yields "/a/b/preview", the folder then
        // searched for description.xml.
        return Optional.of(previewFile.getParent());
    }

    /**
     * Same single-row query as getPreviewDir, but maps the row into a Record; empty unless exactly
     * one row matches.
     */
    private Optional<Record> getRecord(String resourceNo) {
        Uri tempUri = Uri.parse(TEMPLATE_URI + "/0/" + resourceNo);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(tempUri, null, null, null, null);
        } catch (SecurityException ex) {
            Log.warn(TAG, "query record get security exception, check whether permission is granted");
            return Optional.empty();
        }
        if (cursor == null) {
            Log.warn(TAG, "getRecord cursor error of the resource id=" + resourceNo);
            return Optional.empty();
        }
        if (cursor.getCount() != 1) {
            Log.warn(TAG, "getRecord cursor count=" + cursor.getCount() + " is not 1 for id=" + resourceNo);
            cursor.close();
            return Optional.empty();
        }
        cursor.moveToFirst();
        Record record = getRecord(cursor);
        cursor.close();

        return Optional.of(record);
    }

    /**
     * Converts each segment map into a Segment, turning second values into milliseconds, so a
     * duration of 2.5 becomes 2500. A null entry stops the loop and returns the segments built so
     * far, while a non-number camera_id, duration or audio_offset, or fewer than two demo_offset
     * values, discards every segment; fulfillTemplate treats an empty result as a parse failure.
     */
    private static List<Segment> getSegments(List<Map> segmentList) {
        List<Segment> segments = new ArrayList<>(segmentList.size());

        for (int i = 0; i < segmentList.size(); ++i) {
            Map segmentMap = segmentList.get(i);
            if (segmentMap == null) {
                Log.warn(TAG, "segment map of " + i + " is null");
                return segments;
            }

            Object cameraId = segmentMap.get("camera_id");
            Object shotMode = segmentMap.get("shot_mode");
            Object duration = segmentMap.get("duration");
            Object clipDescriptionId = segmentMap.get("clip_desc_id");
            Object audioOffset = segmentMap.get("audio_offset");
            // demo_offset holds the begin and end of the demo clip; only its first two values are
            // used.
            List<Double> demoOffsets = ClassCastUtil.castList(segmentMap.get("demo_offset"), Double.class);
            Map<String, String> cameraEffects = ClassCastUtil.castMap(segmentMap.get("camera_effects"), String.class, String.class);
            Map<String, String> algoScripts = ClassCastUtil.castMap(segmentMap.get("algo_scripts"), String.class, String.class);
            Map<String, Object> holderScripts = ClassCastUtil.castMap(segmentMap.get("holder_scripts"), String.class, Object.class);

            if (!(cameraId instanceof Double)) {
                Log.warn(TAG, "currentId is invalid");
                return Collections.emptyList();
            }
            if (demoOffsets.size() < 2) {
                Log.warn(TAG, "demoOffsets is empty");
                return Collections.emptyList();
            }
            if (!(duration instanceof Double)) {
                Log.warn(TAG, "duration is invalid");
                return Collections.emptyList();
            }
            if (!(audioOffset instanceof Double)) {
                Log.warn(TAG, "audioOffset is invalid");
                return Collections.emptyList();
            }
            Segment segment = new Segment((int) (double) cameraId);
            // Casting truncates toward zero: 1.2345 seconds becomes 1234 ms.
            segment.setDuration((long) ((double) duration * 1000)).setDemoBeginOffset((long) ((double) demoOffsets.get(0) * 1000)).setDemoEndOffset((long) ((double) demoOffsets.get(1) * 1000)).setAudioOffset((long) ((double) audioOffset * 1000)).setCameraEffectMap(cameraEffects).setClipDescriptionId((String) clipDescriptionId);
            segment.setOperationConfig(new Segment.OperationConfig(algoScripts));
            segment.setGimbalConfig(new Segment.GimbalConfig(holderScripts));
            // shot_mode is optional; a missing or non-string value leaves the segment's default.
            if (shotMode instanceof String) {
                segment.setShotMode((String) shotMode);
            }
            segments.add(segment);
        }

        return segments;
    }

    /**
     * Empty when the column is absent or its value is null, so the matching Record field keeps its
     * default in either case.
     */
    private Optional<String> getStringFromColumn(Cursor cursor, String columnTitle) {
        int columnIndex = cursor.getColumnIndex(columnTitle);
        if (columnIndex >= 0) {
            return Optional.ofNullable(cursor.getString(columnIndex));
        } else {
            Log.warn(TAG, "column title:" + columnTitle + " not found in the cursor");
            return Optional.empty();
        }
    }

    private String getUriCase(Uri uri) {
        String uriFullString = uri.toString();
        if (uriFullString == null) {
            return "";
        }
        String[] cases = uriFullString.split("/");
        return cases[cases.length - 2];
    }

    /**
     * When online templates are enabled, opens the theme manager at once if the user already
     * accepted the tip, otherwise asks first; when not enabled, offers to get the theme app from
     * the app market instead.
     */
    public static void gotoThemeMarket(Context context) {
        if (isThemeTemplateEnabled(context)) {
            String spName = PreferencesUtil.readString(
                    "persist_never_restore", themeManagerTipKey,
                    null);
            if ("true".equals(spName)) {
                AppUtil.gotoThemeManager(context);
            } else {
                showGotoThemeMarketDialog(context);
            }
        } else {
            showGotoAppMarketDialog(context);
        }
    }

    /**
     * Creates the three observer callbacks, each keyed by a record's uniqueId. Update runs delete
     * then add, and that order matters: add ignores a template the list already contains, so the
     * old entry must be gone first. Called on each registerObserver, replacing any earlier
     * callbacks.
     */
    private void initOnTemplateChangeCallbacks() {
        // delete the specific templates folder
        deleteDownloadTemplates = (ResourceChangeCallback) resourceId -> {
            Log.info(TAG, "delete download templates:" + resourceId);
            if (StringUtil.isEmptyString(resourceId)) {
                return;
            }
            if (downloadTemplates == null) {
                return;
            }
            for (Template item : downloadTemplates) {
                // Only the first match is removed, and the loop returns at once; removing while
                // iterating works because the list copies on write.
                if (item.getRecord().uniqueId.equals(resourceId)) {
                    Log.info(TAG, "delete template:" + item.getId());
                    String templateDirectory = templateDir(item.getRecord());

                    if (isInTemplatesDir(templateDirectory)) {
                        FileUtil.deleteDirWithFile(new File(templateDirectory));
                    }
                    downloadTemplates.remove(item);
                    return;
                }
            }
        };

        // add the specific templates
        addDownloadTemplate = (ResourceChangeCallback) resourceId -> {
            // With no decrypt handler the observer is unregistered, so nothing is added.
            if (StringUtil.isEmptyString(resourceId) || resourceDecryptHandler == null) {
                return;
            }
            Log.info(TAG, "add download templates:" + resourceId);
            if (downloadTemplates == null) {
                downloadTemplates = new CopyOnWriteArrayList<>();
            }
            Optional<String> previewDir = getPreviewDir(resourceId);
            // A missing preview folder becomes "", where no description.xml is found, so no
            // template is added.
            Optional<Template> optionalTemplate = getLoadingTemplate(previewDir.orElse(""));
            optionalTemplate.ifPresent(template -> {
                Optional<Record> optionalRecord = getRecord(resourceId);
                // The record is attached only when the second query finds it; the template is
                // still added without one.
                optionalRecord.ifPresent(record -> template.setRecord(record));
                template.setBuiltIn(false);
                if (downloadTemplates.contains(template)) {
                    Log.warn(TAG, template.getId() + " already contains, add ignored");
                    return;
                }
                // The shell joins the list at once and the handler thread later decrypts the
                // package and fills it in, so callers can see it before loading finishes.
                downloadTemplates.add(template);
                Message msg = Message.obtain();
                msg.what = INVOKE_SINGLETON_DECRYPTION;
                msg.obj = resourceId;
                resourceDecryptHandler.sendMessage(msg);
            });
        };

        // re add the specific templates
        updateDownloadTemplate = (ResourceChangeCallback) resourceId -> {
            Log.info(TAG, "update download templates:" + resourceId);
            deleteDownloadTemplates.onResourceChanged(resourceId);
            addDownloadTemplate.onResourceChanged(resourceId);
        };
    }

    /**
     * Starts a dedicated HandlerThread so decryption and unzipping stay off the main looper. Each
     * accepted message carries a uniqueId: the record is queried again, its package decrypted, and
     * the first listed template with that id filled in and notified. Each registerObserver call
     * starts a new thread.
     */
    private Handler initResourceDecryptHandler() {
        HandlerThread handlerThread = new HandlerThread("decrypt resource thread");
        handlerThread.start();
        return new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != INVOKE_SINGLETON_DECRYPTION) {
                    return;
                }
                if (!(msg.obj instanceof String)) {
                    return;
                }
                Object bizObject = msg.obj;
                Log.info(TAG, "start singleton decryption:" + bizObject + " in "
                        + Thread.currentThread().getName() + " thread");
                // The record is read again here rather than passed in, so the package path is the
                // provider's current one.
                Optional<Record> optionalRecord = getRecord(bizObject.toString());
                if (!optionalRecord.isPresent()) {
                    Log.warn(TAG, "resource " + bizObject + " has no record queried");
                    return;
                }
                decryptResource(optionalRecord.get());
                // If the template was deleted in the meantime no match is found and the decrypted
                // folder stays on disk.
                for (Template item : downloadTemplates) {
                    if (item.getRecord().uniqueId.equals(bizObject.toString())) {
                        if (!fulfillTemplate(templateDir(optionalRecord.get()), item, true)) {
                            Log.warn(TAG, "fulfill single loading template failed");
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * True only when the theme app is a system app and its provider call returns a bundle whose
     * filmtmpl_enable equals 1; a null bundle, a missing key (read as 0), a SecurityException or
     * an IllegalArgumentException all give false.
     */
    private static boolean isThemeTemplateEnabled(@NonNull Context context) {
        if (!AppUtil.isSystemApplication("com.huawei.android.thememanager")) {
            return false;
        }
        Uri uri = Uri.parse(THEME_CONTENT_PROVIDER_REPORT_URI);
        int enable = 0;
        try {
            Bundle result = context.getContentResolver().call(uri, "theme_filmtmpl_online_enable",
                    null, null);
            if (result == null) {
                Log.error(TAG, "bundle=null");
                return false;
            }
            enable = result.getInt("filmtmpl_enable", 0);
            Log.info(TAG, "enable:" + enable);
        } catch (SecurityException error) {
            Log.warn(TAG, "get SecurityException");
        } catch (IllegalArgumentException error) {
            Log.warn(TAG, "get IllegalArgument exception");
        }
        return enable == 1;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    private List<Template> parseBuiltinTemplates() {
        Log.info(TAG, "Parse local templates");
        File templateFile = new File("/hw_product/etc/camera/storytemplate");

        List<Template> templateInfoList = new ArrayList<>();

        if (!templateFile.exists() || !templateFile.isDirectory()) {
            try {
                Log.info(TAG, "Templates file directory: " + templateFile.getCanonicalPath() + " incorrect");
            } catch (IOException error) {
                Log.warn(TAG, CameraUtil.getExceptionMessage(error));
            }
        }

        File[] fileList = templateFile.listFiles();
        if (fileList == null) {
            Log.info(TAG, "Templates file directory is empty");
            return templateInfoList;
        }

        for (File file : fileList) {
            String templateDir = file.getPath();
            Optional<Template> loadingTemplate = getLoadingTemplate(templateDir);
            if (loadingTemplate.isPresent()) {
                templateInfoList.add(loadingTemplate.get());
            } else {
                Log.info(TAG, "Template in " + file.getPath() + " invalid, template ignored");
            }
        }

        templateInfoList.removeIf(template -> {
            // The preview folder is passed as the base because built-in folders hold description
            // and script side by side.
            if (!fulfillTemplate(template.getPreviewDirectory(), template, false)) {
                Log.warn(TAG, "built in template fulfill error");
                return true;
            }
            return false;
        });
        return templateInfoList;
    }

    /**
     * Lists every record from the provider, builds a shell from each record's preview folder and
     * links record and template. Records whose templates are already cached and fill in are
     * dropped from the work list; the rest are decrypted later on the handler thread, so shells
     * are returned at once and finish loading asynchronously.
     */
    private List<Template> parseDownloadTemplates() {
        Log builder = Log.begin(TAG, "Parse download templates from: " + DECRYPTED_TEMPLATES_DIR);
        List<Record> recordList = queryDownloadResource();

        List<Template> templateInfoList = new CopyOnWriteArrayList<>();
        for (Record record : recordList) {
            String previewPath = record.previewPath;
            if (previewPath == null) {
                Log.warn(TAG, "record:" + record.title + " is null");
                continue;
            }
            String templateDir = new File(previewPath).getParent();
            Optional<Template> loadingTemplate = getLoadingTemplate(templateDir);
            if (loadingTemplate.isPresent()) {
                loadingTemplate.get().setRecord(record);
                loadingTemplate.get().setBuiltIn(false);
                templateInfoList.add(loadingTemplate.get());
            } else {
                // A record whose description cannot be loaded is reported as damaged and left out
                // of the list.
                reportTemplateUsage(FILE_DAMAGED, record.hitopId);
            }
        }

        // Records with no template attached are dropped, so caching, decryption and fill-in only
        // handle records that have one.
        recordList.removeIf(record -> record.template == null);

        // load decrypted storyTemplate from cache, to template list
        popCachedTemplates(recordList, templateInfoList);

        if (resourceDecryptHandler != null) {
            // Posted rather than run inline so the list returns without waiting for decryption;
            // with no handler the templates stay unfilled.
            resourceDecryptHandler.post(() -> decryptAndFulfillTemplates(recordList));
        }
        builder.end();
        return templateInfoList;
    }

    @NonNull
    private static Map<String, String> parseXml(String descriptionFile) {
        Map<String, String> elementMap = new HashMap<>();

        XmlPullParserFactory factory;
        XmlPullParser pullParser;
        Log.info(TAG, "Parsing xml file");
        if (descriptionFile == null) {
            Log.warn(TAG, "xml file path is null");
            return Collections.emptyMap();
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(descriptionFile));
            factory = XmlPullParserFactory.newInstance();
            pullParser = factory.newPullParser();
            pullParser.setInput(fileInputStream, null);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String elementName;
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    elementName = pullParser.getName();
                    if (pullParser.next() != XmlPullParser.TEXT) {
                        Log.warn(TAG, "xml format error, parse " + descriptionFile + " failed");
                        return Collections.emptyMap();
                    }
                    elementMap.put(elementName, pullParser.getText());
                    break;
                default:
                    break;
                }
                eventType = pullParser.next();
            }
        } catch (FileNotFoundException ex) {
            Log.warn(TAG, "xml file:" + descriptionFile + " does not exist");
            return elementMap;
        } catch (XmlPullParserException | IOException ex) {
            Log.warn(TAG, "parse " + descriptionFile + " failed");
            return elementMap;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException error) {
                    Log.warn(TAG, "file stream close failed");
                }
            }
        }
        return elementMap;
    }

    /**
     * Reuses decrypted folders from earlier runs. Each cache folder whose description equals a
     * listed template is filled in from the cache, notified as loaded and its record removed from
     * the pending work list; a cached folder that fails to fill in is deleted so its record is
     * decrypted again.
     */
    private void popCachedTemplates(List<Record> recordList, List<Template> templateList) {
        File decryptTemplateDir = new File(DECRYPTED_TEMPLATES_DIR);
        File[] templateDirs = decryptTemplateDir.listFiles();
        if (templateDirs == null) {
            return;
        }
        for (File file : templateDirs) {
            if (!file.isDirectory()) {
                continue;
            }
            // The preview check is off because decryptResource deletes the preview folder from
            // cached output.
            Optional<Template> localTemplate = getLoadingTemplate(FileUtil.getAbsolutePath(file), false);
            if (!localTemplate.isPresent() || !templateList.contains(localTemplate.get())) {
                continue;
            }
            Log.info(TAG, localTemplate.get().getId() + " already cached, decrypt ignored");
            // Looks up the listed instance equal to the cached shell, so the list's own template,
            // not the throwaway shell, receives the script.
            Template replaceTemplate = templateList.get(templateList.indexOf(localTemplate.get()));
            Record replaceRecord = replaceTemplate.getRecord();
            if (fulfillTemplate(templateDir(replaceRecord), replaceRecord.template, false)) {
                replaceRecord.template.onLoadingFinish(true);
                Log.info(TAG, localTemplate.get().getTitleEn() + " cached and fulfill succeed");
                recordList.remove(replaceRecord);
            } else {
                // if already cached templates fulfill fails, delete and
                // re-fetch from database
                FileUtil.deleteDirWithFile(file);
                Log.warn(TAG, localTemplate.get().getTitleEn() + " cached failed, try re-fetch from database");
            }
        }
    }

    /**
     * Reads every row from the provider into a Record; a row repeating an earlier uniqueId is
     * skipped, keeping the first, and inserting at index 0 reverses cursor order. A refused query
     * or null cursor gives an empty list.
     */
    private List<Record> queryDownloadResource() {
        Log builder = Log.begin(TAG, "start query download resource");
        List<Record> recordList = new ArrayList<>();
        List<String> uniqueIdList = new ArrayList<>();
        Uri tempUri = Uri.parse(TEMPLATE_URI_ALL);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(tempUri, null, null, null, null);
        } catch (SecurityException ex) {
            Log.warn(TAG, "query records get security exception, check whether permission is granted");
            return recordList;
        }

        if (cursor == null) {
            Log.warn(TAG, "ContentResolver get null from the Theme app");
            return recordList;
        }
        Log.info(TAG, "records count=" + cursor.getCount() + " records columnNames length="
                + cursor.getColumnNames().length + " " + Arrays.toString(cursor.getColumnNames()));
        while (cursor.moveToNext()) {
            Record record = getRecord(cursor);
            if (uniqueIdList.contains(record.uniqueId)) {
                Log.warn(TAG, "repeating unique id found " + record.uniqueId);
                continue;
            }
            uniqueIdList.add(record.uniqueId);
            recordList.add(0, record);
            Log.info(TAG, "record added:" + record.title);
        }
        cursor.close();

        builder.end();
        return recordList;
    }

    /**
     * Creates the decrypt thread and the callbacks before observing, so a notification never finds
     * them missing; descendants are observed too, so ".../filmtmpl/insert/42" reaches onChange.
     */
    private void registerObserver() {
        Log.info(TAG, "register theme template content observer");
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.error(TAG, "content resolver is null");
            return;
        }

        resourceDecryptHandler = initResourceDecryptHandler();
        initOnTemplateChangeCallbacks();

        try {
            contentResolver.registerContentObserver(Uri.parse(TEMPLATE_URI), true, templateContentObserver);
        } catch (SecurityException ex) {
            Log.error(TAG, "register content observer found error, check whether permission is granted");
        }
    }

    /**
     * Listeners receive "" rather than a specific id, so each must reread the template list
     * itself.
     */
    private void resourceChanged() {
        for (ResourceChangeCallback item : resourceChangeCallbacks) {
            item.onResourceChanged("");
        }
    }

    /**
     * Shows a non-cancelable dialog whose confirm action opens the app market at the theme app and
     * whose cancel action does nothing; nothing is shown when another dialog is already up.
     */
    private static void showGotoAppMarketDialog(Context context) {
        if (context == null) {
            return;
        }
        Runnable confirmRunnable = () -> AppMarketUtil.goToAppMarket(context, "com.huawei.android.thememanager", false);
        if (DialogUtils.isAnyDialogShowing(context)) {
            return;
        }
        Dialog dialog = DialogUtil.initDialog(context,
                new DialogUtil.ResStringWrap(context.getString(R.string.update_theme_confirm),
                        context.getString(R.string.update_theme_cancel),
                        context.getString(R.string.update_theme_from_market)),
                0, new DialogUtil.DialogRunnableWrap(confirmRunnable, () -> { }, null, null, null), 0);
        Log.debug(TAG, Log.Domain.GUI, "show dialog go to app market");
        if (dialog != null) {
            dialog.setCancelable(false);
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            if (uiService != null) {
                uiService.getDialogWrapper().bind(dialog, null);
            }
        }
    }

    /**
     * Same flow as the app-market dialog, but confirm first stores the consent, so later
     * gotoThemeMarket calls open the theme manager directly and usage reports carry allowRecord.
     */
    private static void showGotoThemeMarketDialog(Context context) {
        if (context == null) {
            return;
        }
        // remember the user's consent, then open the theme manager
        Runnable confirmRunnable = () -> {
            PreferencesUtil.writeString("persist_never_restore", themeManagerTipKey, "true");
            AppUtil.gotoThemeManager(context);
        };
        if (DialogUtils.isAnyDialogShowing(context)) {
            return;
        }
        AlertDialog dialog = DialogUtil.initDialog(context,
                new DialogUtil.ResStringWrap(context.getString(R.string.allow_huaweiTheme_confirm),
                        context.getString(R.string.allow_use_huaweiTheme_cancel),
                        context.getString(R.string.allow_use_huaweiTheme)),
                0, new DialogUtil.DialogRunnableWrap(confirmRunnable, () -> { }, null, null, null), 0);
        Log.debug(TAG, Log.Domain.GUI, "show dialog go to theme market");
        if (dialog != null) {
            UiServiceInterface uiService = ActivityUtil.getUiService(context);
            if (uiService != null) {
                uiService.getDialogWrapper().bind(dialog, null);
            }
        }
    }

    /**
     * A hitopId of "123" maps to <files>/storyTemplates/123; a null hitopId is concatenated as the
     * text "null".
     */
    private static String templateDir(@NonNull Record record) {
        return DECRYPTED_TEMPLATES_DIR + File.separator + record.hitopId;
    }

    /**
     * Canonicalizes both paths so ".." parts and symlinks are resolved, then requires the target
     * to lie strictly below the root; the root itself, a sibling such as "storyTemplatesX" and any
     * path that cannot be resolved are rejected.
     */
    private static boolean isInTemplatesDir(String path) {
        try {
            String baseDir = new File(DECRYPTED_TEMPLATES_DIR).getCanonicalPath();
            String targetDir = new File(path).getCanonicalPath();
            return targetDir.startsWith(baseDir + File.separator);
        } catch (IOException error) {
            Log.warn(TAG, "get canonical path failed");
            return false;
        }
    }

    /**
     * Callbacks are cleared first so a notification arriving meanwhile is ignored; dropping the
     * handler last stops addDownloadTemplate and parseDownloadTemplates from posting more work.
     */
    private void unregisterObserver() {
        Log.info(TAG, "unregister theme template content observer");

        deleteDownloadTemplates = null;
        addDownloadTemplate = null;
        updateDownloadTemplate = null;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.error(TAG, "content resolver is null");
            return;
        }
        try {
            contentResolver.unregisterContentObserver(templateContentObserver);
        } catch (SecurityException ex) {
            Log.error(TAG, "unregister content observer found error, check whether permission is granted");
        }
        resourceDecryptHandler = null;
    }

    /**
     * Listeners stay until removed; one added twice is called twice per change.
     */
    public void addResourceChangeCallback(ResourceChangeCallback resourceChangeCallback) {
        resourceChangeCallbacks.add(resourceChangeCallback);
    }

    /**
     * Returns a new list on each call: built-ins first in TEMPLATE_ID_ORDER, with built-in ids
     * outside that order after known ones, then downloads by ascending modifyTime. A forced pull
     * reparses downloads and then notifies listeners.
     */
    public List<Template> getAllTemplates(boolean forcePull) {
        Log builder = Log.begin(TAG, "getAllTemplates");
        if (builtInTemplates == null) {
            Log builderBuiltIn = Log.begin(TAG, "get builtin template");
            builtInTemplates = parseBuiltinTemplates();
            builderBuiltIn.end();
        }
        // A copy is sorted so the cached lists keep their own order.
        List<Template> templates = new CopyOnWriteArrayList<>(builtInTemplates);
        if (isSupportDownload) {
            getDownloadTemplates(forcePull);
            templates.addAll(downloadTemplates);
            Log.info(TAG, "Get " + builtInTemplates.size() + " builtin templates, "
                    + downloadTemplates.size() + " download templates");
        }
        templates.sort((template1, template2) -> {
            if (template1.isBuiltIn() && !template2.isBuiltIn()) {
                return -1;
            } else if (!template1.isBuiltIn() && template2.isBuiltIn()) {
                return 1;
            } else if (template1.isBuiltIn() && template2.isBuiltIn()) {
                int index1 = TEMPLATE_ID_ORDER.indexOf(template1.getId());
                int index2 = TEMPLATE_ID_ORDER.indexOf(template2.getId());

                // "Tasty" at index 5 against "Pets" at index 8 gives -3, so Tasty comes first; an
                // id outside the list is placed after any listed id.
                if (index1 == INVALID_INDEX) {
                    return 1;
                }
                if (index2 == INVALID_INDEX) {
                    return -1;
                }
                return index1 - index2;
            }
            // Downloads compare by their record's time, so each needs a record attached; a later
            // time sorts after an earlier one.
            long timeDiff = template1.getRecord().modifyTime - template2.getRecord().modifyTime;
            if (timeDiff > 0) {
                return 1;
            } else if (timeDiff < 0) {
                return -1;
            } else {
                return 0;
            }
        });
        if (forcePull) {
            resourceChanged();
        }
        builder.end();
        return templates;
    }

    public boolean isSupportDownload() {
        return isSupportDownload;
    }

    public void removeResourceChangeCallback(ResourceChangeCallback resourceChangeCallback) {
        resourceChangeCallbacks.remove(resourceChangeCallback);
    }

    /**
     * Sends a result code and hitopId to the theme provider, adding allowRecord only after the
     * user's consent. The two caught exception types are only logged, so a failed report never
     * stops the caller.
     */
    public void reportTemplateUsage(String resultCode, String hitopId) {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", resultCode);
        bundle.putString("hitopid", hitopId);

        String spName = PreferencesUtil.readString(
                "persist_never_restore",
                themeManagerTipKey, null);
        if ("true".equals(spName)) { // user has confirmed
            bundle.putString("allowRecord", "true");
        }
        bundle.putString("packageName", "com.huawei.camera");
        Log.info(TAG, "report decrypt code:" + resultCode + " for id:" + hitopId);
        try {
            Uri uri = Uri.parse(THEME_CONTENT_PROVIDER_REPORT_URI);
            Bundle result = context.getContentResolver().call(uri, "movie_apply_report", null,
                bundle);
            if (result == null) {
                Log.info(TAG, "report content resolver return bundle is null");
            }
        } catch (IllegalArgumentException error) {
            Log.warn(TAG, "report uri get illegal argument exception");
        } catch (SecurityException error) {
            Log.warn(TAG, "report uri get security exception");
        }
    }

    /**
     * Parses on first use whatever the enable flag is, and returns the shared live list rather
     * than a copy.
     */
    public List<Template> getDownloadTemplates() {
        if (downloadTemplates == null) {
            downloadTemplates = parseDownloadTemplates();
        }
        return downloadTemplates;
    }

    /**
     * Uses the cached downloads without reparsing and notifies no listeners.
     */
    public List<Template> getAllTemplates() {
        return getAllTemplates(false);
    }

    /**
     * Reads the cursor's current row; each missing column or null value leaves its field unset,
     * and a missing modify_time gives 0.
     */
    private Record getRecord(Cursor cursor) {
        Record record = new Record();
        getStringFromColumn(cursor, "title").ifPresent(value -> record.title = value);
        record.modifyTime = getLongFromColumn(cursor, "modify_time");
        getStringFromColumn(cursor, "package_path").ifPresent(value -> record.packagePath = value);
        getStringFromColumn(cursor, "hitop_id").ifPresent(value -> record.hitopId = value);
        getStringFromColumn(cursor, "uniqueId").ifPresent(value -> record.uniqueId = value);
        getStringFromColumn(cursor, "previewPath").ifPresent(value -> record.previewPath = value);
        return record;
    }

    /**
     * Keeps the preview check on; only popCachedTemplates turns it off.
     */
    private static Optional<Template> getLoadingTemplate(String templateDir) {
        return getLoadingTemplate(templateDir, true);
    }

    /**
     * With notifyOnFinish set, a non-null template receives the result through onLoadingFinish
     * whether filling succeeded or not.
     */
    private boolean fulfillTemplate(String directory, Template loadingTemplate, boolean notifyOnFinish) {
        boolean fulFillResult = fulfillTemplate(directory, loadingTemplate);
        if (notifyOnFinish && loadingTemplate != null) {
            loadingTemplate.onLoadingFinish(fulFillResult);
        }
        return fulFillResult;
    }
}
