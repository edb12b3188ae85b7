package com.huawei.himie.vision.watermark.views;

import watermark2.StickerViewPredicate;
import watermark2.StickerBoundsConsumer;
import watermark2.StickerRotateConsumer;
import watermark2.StickerLiveBoardConsumer;

import app.animation.CaptureFilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.google.gson.GsonBuilder;
import com.huawei.camera.controller.ActionConsumer;
import com.huawei.camera2.function.resolution.uiservice.SupportPredicate;
import com.huawei.camera2.uiservice.renderer.PriceAndStickerConsumer;
import com.huawei.himie.vision.sticker.IStickViewOperationVerifyPolicy;
import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;
import com.huawei.himie.vision.sticker.stickerbean.BaseResource;
import com.huawei.himie.vision.sticker.stickerbean.DynamicResource;
import com.huawei.himie.vision.sticker.stickerbean.ImageComponent;
import com.huawei.himie.vision.sticker.stickerbean.StaticResource;
import com.huawei.himie.vision.sticker.stickerbean.Sticker;
import com.huawei.himie.vision.sticker.stickerbean.Template;
import com.huawei.himie.vision.sticker.stickerbean.TextComponent;
import com.huawei.himie.vision.sticker.view.BaseStickerView;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.interfaces.IRotatable;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;


import unnamed.BitmapComponent;
import unnamed.BitmapLoader;
import unnamed.BuiltinPluginsLoader;
import unnamed.CancelClickListener;
import unnamed.DialogMessages;
import unnamed.DensityUtils;
import unnamed.EditableTextComponent;
import unnamed.FileUtils;
import unnamed.KeyListProvider;
import unnamed.StickerComponent;
import unnamed.StickerInfoFormatter;
import unnamed.StickerJsonLoader;
import unnamed.StickerInfo;
import unnamed.StickerLayoutListenerImpl;
import unnamed.StickerTheme;
import unnamed.ThemeStickerParser;
import unnamed.VideoUriCallback;
import unnamed.WidgetContent;
import unnamed.WmCommonUtils;
import unnamed.WmTextStickerView;

import com.huawei.camera2.utils.FileUtil;

/**
 * 水印视图展示由多个StickerView对象组装成
 */
public class WmLayoutView extends View implements BaseStickerView.StickerCallback, BaseStickerView.OnStickerHandlerListener, IRotatable {
    public static final int DEFAULT_INT = 0;

    private static final int MSG_ID = 0x6f;

    private static final String TAG = "WM_WmLayoutView";

    public DialogMessages stickerList;

    public BaseStickerView focusedSticker;

    public int touchMode = 0;

    public PointF touchDownPoint = new PointF();

    public Context context;

    public IStickViewOperationVerifyPolicy verifyPolicy;

    public StickerLayoutListener listener;

    public LongPressRunnable longPressRunnable;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public SharedPreferences preferences;

    public int stickerIndex = 0;

    public int offsetX;

    public int offsetY;

    public int floatCount = 0;

    public int floatStep;

    public int lastLayoutWidth;

    public int lastLayoutHeight;

    public int orientation = 0;

    public int screenStatus = 0;

    public Template template;

    public HashMap pendingParams;

    public WmManager wmManager;

    public boolean longPressed;

    public Paint paint;

    public SparseArray<String> localizedTexts;

    public int languageType;

    public int rotationAngle;

    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what != MSG_ID) {
                LogsUtil.d(TAG, "handleMessage default");
            } else {
                stickerList.stickers.forEach(new ActionConsumer(6));
                invalidate();
            }
            super.handleMessage(message);
        }
    };

    @Keep
    public WmLayoutView(Context context) {
        super(context);
        init(context);
    }

    @Keep
    public WmLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置自定义字体样式
     *
     * @param context  上下文
     * @param textView 当前TextView
     * @param fontPath 当前字体路径
     */
    public static void applyFont(Context context, AppCompatTextView textView, String root, String fontPath) {
        Typeface tf = null;
        if (!TextUtils.isEmpty(fontPath)) {
            if (fontPath.startsWith("res")) {
                File fontFile = FileUtils.getFile(root + File.separator + fontPath);
                if (fontFile.exists()) {
                    textView.setTypeface(Typeface.createFromFile(fontFile));
                }
            }
            switch (fontPath) {
                case "roboto":
                    tf = Typeface.create(Typeface.SANS_SERIF, 400, false);
                    break;
                case "robotobold":
                    tf = Typeface.create(Typeface.SANS_SERIF, 700, false);
                    break;
                case "robotolight":
                    tf = Typeface.create(Typeface.SANS_SERIF, 300, false);
                    break;
                case "robotoblack":
                    tf = Typeface.create(Typeface.SANS_SERIF, 900, false);
                    break;
                case "robotoblackitalic":
                    tf = Typeface.create(Typeface.SANS_SERIF, 900, true);
                    break;
                case "robotothin":
                    tf = Typeface.create(Typeface.SANS_SERIF, 100, false);
                    break;
                case "robotobolditalic":
                    tf = Typeface.create(Typeface.SANS_SERIF, 700, true);
                    break;
                case "robotoitalic":
                    tf = Typeface.create(Typeface.SANS_SERIF, 400, true);
                    break;
                case "robotolightitalic":
                    tf = Typeface.create(Typeface.SANS_SERIF, 300, true);
                    break;
                case "robotothinitalic":
                    tf = Typeface.create(Typeface.SANS_SERIF, 100, true);
                    break;
                default:
                    break;
            }
            if (null == tf) {
                String fontPathNew = context.getFilesDir() + File.separator + "fonts" + File.separator + fontPath;
                File fontFile = FileUtils.getFile(fontPathNew);
                if (!fontFile.exists()) {
                    try {
                        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
                    } catch (Exception e) {
                        LogsUtil.d(TAG, "setTypeface,fontPath not in res && system && asset");
                    }
                    return;
                } else {
                    tf = Typeface.createFromFile(fontFile);
                }
            }
            textView.setTypeface(tf);
        }
    }

    /**
     * @param str 标签
     * @return 本地化对应的索引标识
     */
    public static int getTagType(String tag) {
        int index = 0;
        if (TextUtils.isEmpty(tag)) {
            index = 0;
        } else {
            tag = tag.trim();
            if (tag.startsWith("{") && tag.endsWith("}")) {
                tag = SafeString.substring(tag, tag.indexOf("{") + 1, tag.lastIndexOf("}"));
                switch (tag) {
                    case "ALTITUDE":
                        index = 1;
                        break;
                    case "STEPS":
                        index = 3;
                        break;
                    case "CALORIE":
                        index = 4;
                        break;
                    case "LOCATION":
                    case "LOCATION1":
                        index = 5;
                        break;
                    case "USER_EDIT":
                        index = 2;
                        break;
                    default:
                        index = -1;
                        break;
                }
                switch (index) {
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 5;
                        break;
                    case 3:
                        index = 2;
                        break;
                    case 4:
                        index = 3;
                        break;
                    case 0:
                    case 5:
                        index = 4;
                        break;
                    default:
                        index = 6;
                        break;
                }
            }
        }
        return index;
    }

    /**
     * 设置焦点文本，将焦点文本移动到最上面
     *
     * @param focusedSticker 文本视图
     */
    public final void setStickerFocus(BaseStickerView focusedSticker) {
        int i = 0;
        int focusPosition = 0;
        while (i < stickerList.stickers.size()) {
            final BaseStickerView it = stickerList.stickers.get(i);
            if (it == focusedSticker) {
                it.setFocus(true);
                focusPosition = i;
            } else {
                it.setFocus(false);
            }
            i++;
        }

        final BaseStickerView temp = stickerList.stickers.get(focusPosition);
        stickerList.stickers.remove(focusPosition);
        stickerList.stickers.add(temp);
        LogsUtil.d(TAG, "setStickerFocus: ");
        scheduleDelayedUpdate();
        invalidate();
    }

    /**
     * 添加云下发水印
     *
     * @param params 参数列表
     * @return 执行结果
     */
    public final int addSticker(Map<String, String> params) {
        String root = params.get("rootPath");
        String fileName = params.get("fileName");
        if (root == null) {
            return 10005;
        }
        List<Sticker> list;
        FileInputStream stream = null;
        try {
            String assetId = params.get("assestId");
            String assetType = params.get("assetType");
            int id = Integer.parseInt(Objects.requireNonNull(params.get("id")));
            String title = params.get("title");
            List<Sticker> parsedList = new ArrayList<>();
            File[] files = FileUtils.getFile(root).listFiles();
            if (files == null || files.length == 0) {
                LogsUtil.d(ThemeStickerParser.TAG, "\u8d44\u6e90\u76ee\u5f55\u4e3a\u7a7a");
            } else {
                for (File file : files) {
                    if (file.isDirectory() || !TextUtils.equals(file.getName(), "description.xml")) {
                        continue;
                    }
                    stream = new FileInputStream(file.getCanonicalPath());
                    String formatVersion = ThemeStickerParser.parseThemeInfo(stream).protocolVersion;
                    File[] resFiles = FileUtils.getFile(root + File.separator + "res").listFiles();
                    if (resFiles == null) {
                        break;
                    }
                    if (TextUtils.isEmpty(formatVersion)) {
                        // 旧格式：解析theme.xml
                        for (File resFile : resFiles) {
                            if (resFile.isDirectory() || !TextUtils.equals(resFile.getName(), "theme.xml")) {
                                continue;
                            }
                            StickerTheme theme = ThemeStickerParser.readTheme(resFile.getCanonicalPath());
                            Sticker sticker;
                            if (TextUtils.equals(theme.stickerStyle, "flowertext")) {
                                String imagePath = "";
                                String fontPath = "";
                                for (File item : resFiles) {
                                    if (!item.isDirectory() && item.getName().endsWith(".png")) {
                                        imagePath = "res" + File.separator + item.getName();
                                    }
                                    if (!item.isDirectory() && item.getName().endsWith(".ttf")) {
                                        fontPath = "res" + File.separator + item.getName();
                                    }
                                }
                                sticker = ThemeStickerParser.createTextSticker(theme, imagePath, fontPath);
                                sticker.setStickerType(0);
                                sticker.setAssestId(assetId);
                            } else {
                                if (!TextUtils.equals(theme.stickerStyle, "sticker")) {
                                    break;
                                }
                                sticker = ThemeStickerParser.createImageSticker(theme, "res" + File.separator + fileName);
                                sticker.setStickerType(1);
                                sticker.setAssestId(assetId);
                            }
                            sticker.setAssetType(assetType);
                            sticker.setFileName(fileName);
                            sticker.setId(id);
                            sticker.setTitle(title);
                            parsedList.add(sticker);
                            break;
                        }
                    } else {
                        // 新格式：解析theme*.json
                        for (File resFile : resFiles) {
                            if (resFile != null && (!resFile.isDirectory()
                                    && (resFile.getName().startsWith("theme")
                                    && resFile.getName().endsWith(".json")))) {
                                Sticker sticker = StickerJsonLoader.loadSticker(resFile.getCanonicalPath());
                                ThemeStickerParser.scaleSticker(getContext(), sticker);
                                sticker.setStickerType(2);
                                sticker.setStickerType(1);
                                sticker.setAssestId(assetId);
                                sticker.setAssetType(assetType);
                                if (sticker.getFileName() == null) {
                                    sticker.setFileName(fileName);
                                }
                                sticker.setId(id);
                                sticker.setTitle(title);
                                parsedList.add(sticker);
                            }
                        }
                    }
                }
            }
            list = parsedList;
        } catch (NullPointerException e) {
            LogsUtil.f(ThemeStickerParser.TAG, "transToJsonBean NullPointerException:" + e.getMessage());
            list = null;
        } catch (IOException e) {
            LogsUtil.f(ThemeStickerParser.TAG, "transToJsonBean IOException:" + e.getMessage());
            list = null;
        } catch (Exception e) {
            LogsUtil.f(ThemeStickerParser.TAG, "transToJsonBean exception:" + e.getMessage());
            list = null;
        } finally {
            FileUtil.closeSilently(stream);
        }

        if (list != null && !list.isEmpty()) {
            for (final Sticker sticker : list) {
                if (sticker == null) {
                    LogsUtil.d(TAG, "sticker is null");
                    continue;
                }
                if (list.size() >= 2) {
                    int currentDegree = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
                    LogsUtil.d(TAG, "currentDegree:" + currentDegree);
                    float centerX = sticker.getCenterX();
                    float centerY = sticker.getCenterY();
                    if (currentDegree == 90) {
                        sticker.setCenterX(1.0F - centerY);
                        sticker.setCenterY(centerX);
                    } else if (currentDegree == 180) {
                        sticker.setCenterX(1.0F - centerX);
                        sticker.setCenterY(1.0F - centerY);
                    } else if (currentDegree == 270) {
                        sticker.setCenterX(centerY);
                        sticker.setCenterY(1.0F - centerX);
                    }
                }
                if (stickerList.stickers.size() < 5) {
                    getStickerFloat(sticker);
                }
                boolean isResMont = false;
                BaseStickerView baseStickerView = stickerList.getFocusedSticker();
                if (baseStickerView != null && baseStickerView.getSticker() != null
                        && ((baseStickerView.getSticker().getStickerType() == 0) &&
                        (sticker.getStickerType() == 0))) {
                    removeSticker(baseStickerView);
                    isResMont = true;
                }
                HashMap hashMap = new HashMap<String, Integer>();
                hashMap.put("stickerListSize", list.size());
                if (isResMont) {
                    syncStickerText(baseStickerView, sticker);
                    hashMap.put("isResMont", 1);
                } else {
                    hashMap.put("isResMont", 0);
                }
                WmTextStickerView imageStickerView = initSticker(root, fileName, sticker, isResMont, hashMap);
                if (imageStickerView == null) {
                    return 10003;
                }
                applyTexts(imageStickerView, isResMont);
                imageStickerView.setId(sticker.getId());
                imageStickerView.setTitle(sticker.getTitle());
                if (TextUtils.equals("altitude_montain", imageStickerView.getHintText())) {
                    String meter = "8848";
                    for (StickerComponent component : imageStickerView.getComponents()) {
                        if (component instanceof EditableTextComponent) {
                            EditableTextComponent editableTextComponent = (EditableTextComponent) component;
                            if (TextUtils.equals("altitude_montain", editableTextComponent.componentId)) {
                                meter = editableTextComponent.textView.getText().toString();
                            }
                        }
                    }
                    imageStickerView = rebuildAltitudeSticker(imageStickerView, meter);
                    if (imageStickerView == null) {
                        return 10003;
                    }
                    applyTexts(imageStickerView, isResMont);
                } else if (TextUtils.equals("calendar_sticker", sticker.getFileName())) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    imageStickerView = updateCalendarSticker(imageStickerView,
                            NumberFormat.getInstance().format(calendar.get(Calendar.DAY_OF_MONTH)));
                    if (imageStickerView == null) {
                        return 10003;
                    }
                    applyTexts(imageStickerView, isResMont);
                }
                if (stickerList.stickers.size() >= 5) {
                    LogsUtil.d(TAG, "addSticker ResultCode 10001");
                    return 10001;
                }
                addStickerView(imageStickerView, true);
            }
            LogsUtil.d(TAG, "addSticker ResultCode 10000");
            return 10000;
        }
        LogsUtil.d(TAG, "addSticker ResultCode 10003");
        return 10003;
    }

    public final WmTextStickerView rebuildAltitudeSticker(WmTextStickerView imageStickerView, String meter) {
        String valueOf = String.valueOf(meter);
        int altitude;
        try {
            altitude = Integer.parseInt(valueOf);
        } catch (Exception ignored) {
            LogsUtil.d(TAG, "meter parseInt error");
            altitude = 8848;
        }
        String valueOf2 = String.valueOf(altitude);
        if (valueOf2.length() > 5) {
            valueOf2 = SafeString.substring(valueOf2, 0, 5);
        }

        final ArrayList list = new ArrayList();
        final Sticker sticker = imageStickerView.getSticker();
        ImageComponent component = new ImageComponent();
        final Iterator iterator = sticker.getContents().iterator();

        while (iterator.hasNext()) {
            BaseComponent baseComponent = (BaseComponent) iterator.next();
            if (TextUtils.equals("resMont", baseComponent.getId())) {
                list.add(baseComponent);
            }
            if (TextUtils.equals("resM", baseComponent.getId())) {
                baseComponent.setCenterX((float) ((valueOf2.length() + 1) * 0.15));
                list.add(baseComponent);
            }
            if (TextUtils.equals("resNum", baseComponent.getId()) && baseComponent instanceof ImageComponent) {
                component = (ImageComponent) baseComponent;
            }
            if (TextUtils.equals("altitude_montain", baseComponent.getId()) && baseComponent instanceof TextComponent) {
                baseComponent.setWidth(DensityUtils.dpToPx(context, valueOf2.length() * 36));
                baseComponent.setCenterX((float) ((valueOf2.length() * 36 / 2 + 20) / 240.0));
                ((TextComponent) baseComponent).setText("{ALTITUDE}");
                list.add(baseComponent);
            }
        }
        for (int i = 0; i < valueOf2.length(); i++) {
            final String valueOf3 = String.valueOf(valueOf2.charAt(i));
            ImageComponent component2 = new ImageComponent();
            component2.setType(component.getType());
            component2.setWidth(component.getWidth());
            component2.setHeight(component.getHeight());
            component2.setCenterX(component.getCenterX());
            component2.setCenterY(component.getCenterY());
            component2.setAngle(component.getAngle());
            component2.setZorder(component.getZorder());
            component2.setId(component.getId());
            component2.setIndex(component.getIndex());
            component2.setScale(component.getScale());
            StaticResource staticResource = new StaticResource();
            BaseResource resource = component.getResource();
            if (resource instanceof StaticResource) {
                StaticResource resource2 = (StaticResource) resource;
                staticResource.setType(resource2.getType());
                staticResource.setPath(resource2.getPath());
            }
            component2.setResource(staticResource);
            final BaseResource baseResource = component2.getResource();
            switch (valueOf3) {
                case "0":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/0.png");
                        break;
                    }
                    break;
                case "1":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/1.png");
                        break;
                    }
                    break;
                case "2":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/2.png");
                        break;
                    }
                    break;
                case "3":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/3.png");
                        break;
                    }
                    break;
                case "4":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/4.png");
                        break;
                    }
                    break;
                case "5":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/5.png");
                        break;
                    }
                    break;
                case "6":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/6.png");
                        break;
                    }
                    break;
                case "7":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/7.png");
                        break;
                    }
                    break;
                case "8":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/8.png");
                        break;
                    }
                    break;
                case "9":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/9.png");
                        break;
                    }
                    break;
                case "-":
                    if (baseResource instanceof StaticResource) {
                        ((StaticResource) baseResource).setPath("res/-.png");
                        break;
                    }
                    break;
                default:
                    break;
            }
            component2.setCenterX((i + 1) * 0.15F);
            list.add(component2);
        }
        sticker.setContents(list);
        final HashMap hashMap = new HashMap();
        hashMap.put("stickerListSize", 1);
        hashMap.put("isResMont", 1);
        final WmTextStickerView imageStickerView2 = initSticker(imageStickerView.titleText, imageStickerView.hintText, sticker, true, hashMap);
        if (imageStickerView2 != null) {
            imageStickerView2.setId(sticker.getId());
            imageStickerView2.setTitle(sticker.getTitle());
        }
        return imageStickerView2;
    }

    public final WmTextStickerView initSticker(String root, String fileName, Sticker sticker, boolean isResMont, HashMap hashMap) {
        try {
            WmTextStickerView wmTextStickerView = new WmTextStickerView(getContext());
            int stickerListSize = (Integer) hashMap.get("stickerListSize");
            int resMontFlag = (Integer) hashMap.get("isResMont");
            wmTextStickerView.setTitleText(root);
            if (!TextUtils.isEmpty(fileName)) {
                wmTextStickerView.setHintText(fileName);
            }
            wmTextStickerView.setTextEditListener(this);
            wmTextStickerView.setOnStickerHandlerListener(this);
            int layoutWidth = getWidth();
            int layoutHeight = getHeight();
            if (layoutWidth != 0 && layoutHeight != 0) {
                boolean needOffset = !isResMont;
                LogsUtil.d(TAG, "needOffset:" + needOffset);
                if (stickerListSize > 1) {
                    needOffset = true;
                }
                float wmTextX = sticker.getCenterX() * layoutWidth + (needOffset ? offsetX : 0);
                float wmTextY = sticker.getCenterY() * layoutHeight + (needOffset ? offsetY : 0);
                resetFloatStateIfOutside(layoutWidth, wmTextX, wmTextY, layoutHeight);
                float displayX = sticker.getCenterX() * layoutWidth + (needOffset ? offsetX : 0);
                float displayY = sticker.getCenterY() * layoutHeight + (needOffset ? offsetY : 0);
                sticker.setCenterX((sticker.getCenterX() * layoutWidth + (needOffset ? offsetX : 0)) / layoutWidth);
                sticker.setCenterY((sticker.getCenterY() * layoutHeight + (needOffset ? offsetY : 0)) / layoutHeight);

                wmTextStickerView.setSticker(sticker);
                float maxLayout = (float) Math.sqrt(layoutWidth * layoutWidth + layoutHeight * layoutHeight);
                LogsUtil.d(TAG, "layoutWidth:" + layoutWidth + ",layoutHeight" + layoutHeight + ",maxLayout" + maxLayout);
                if (resMontFlag == 1) {
                    wmTextStickerView.setup(sticker.getWidth(), sticker.getHeight(), displayX, displayY, sticker.getScale(), sticker.getAngle(), maxLayout);
                } else {
                    wmTextStickerView.setup(sticker.getWidth(), sticker.getHeight(), displayX, displayY, sticker.getScale(), sticker.getAngle() + orientation, maxLayout);
                }
                // 文本和图片组件共用同一个序号
                int componentIndex = 0;

                for (int i = 0; i < sticker.getContents().size(); i++) {
                    BaseComponent component = sticker.getContents().get(i);
                    char type = '\uffff';
                    switch (component.getType()) {
                        case "image":
                            type = '\u0000';
                            break;
                        case "text":
                            type = '\u0001';
                            break;
                        default:
                            break;
                    }
                    switch (type) {
                        case 0:
                            if (component instanceof ImageComponent) {
                                ImageComponent imageComponent = (ImageComponent) component;
                                BaseResource resource = imageComponent.getResource();
                                if (TextUtils.equals("static", resource.getType())) {
                                    if (resource instanceof StaticResource) {
                                        StaticResource staticResource = (StaticResource) resource;
                                        Bitmap bitmap = BitmapLoader.loadBitmap(getContext(), root + File.separator + staticResource.getPath());
                                        float wmTextX2 = sticker.getWidth() * imageComponent.getCenterX() - imageComponent.getWidth() / 2.0f;
                                        float wmTextY2 = sticker.getHeight() * imageComponent.getCenterY() - imageComponent.getHeight() / 2.0f;
                                        if (bitmap.getWidth() == 0) {
                                            LogsUtil.f(TAG, "getWidth() is 0");
                                            return wmTextStickerView;
                                        }
                                        float scale = (float) imageComponent.getWidth() / bitmap.getWidth();
                                        imageComponent.setScale(scale);
                                        BitmapComponent bitmapComponent2 = new BitmapComponent(bitmap, wmTextX2, wmTextY2, scale, imageComponent.getAngle());
                                        bitmapComponent2.setDynamic(false);
                                        bitmapComponent2.setIndex(componentIndex);
                                        bitmapComponent2.setZorder(imageComponent.getZorder());
                                        wmTextStickerView.components.add(bitmapComponent2);
                                        componentIndex++;
                                    }
                                    break;
                                } else if (TextUtils.equals("dynamic", resource.getType()) && resource instanceof DynamicResource) {
                                    DynamicResource dynamicResource = (DynamicResource) resource;
                                    String resKey = dynamicResource.getResKey();
                                    String localizedKey = localizeText(resKey);
                                    HashMap pathMapCurr = new HashMap();

                                    for (int j = 0; j < dynamicResource.getResources().size(); ++j) {
                                        String key = dynamicResource.getResources().get(j).getKey();
                                        String path = root + File.separator + dynamicResource.getResources().get(j).getPath();
                                        pathMapCurr.put(key, path);
                                        if (TextUtils.equals(localizedKey, key)) {
                                            Bitmap bitmap2 = BitmapLoader.loadBitmap(getContext(), path);
                                            float wmTextX2 = sticker.getWidth() * imageComponent.getCenterX() - imageComponent.getWidth() / 2.0f;
                                            float wmTextY2 = sticker.getHeight() * imageComponent.getCenterY() - imageComponent.getHeight() / 2.0f;
                                            if (bitmap2.getWidth() == 0) {
                                                LogsUtil.f(TAG, "getWidth() is 0");
                                                return wmTextStickerView;
                                            }
                                            float scale = (float) imageComponent.getWidth() / bitmap2.getWidth();
                                            imageComponent.setScale(scale);
                                            BitmapComponent bitmapComponent3 = new BitmapComponent(bitmap2, wmTextX2, wmTextY2, scale, imageComponent.getAngle());
                                            bitmapComponent3.setDynamic(true);
                                            bitmapComponent3.setResKey(resKey);
                                            bitmapComponent3.setPathMap(pathMapCurr);
                                            bitmapComponent3.setKey(key);
                                            bitmapComponent3.setIndex(componentIndex);
                                            bitmapComponent3.setZorder(imageComponent.getZorder());
                                            wmTextStickerView.components.add(bitmapComponent3);
                                            componentIndex = componentIndex + 1;
                                        }
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        case 1:
                            if (component instanceof TextComponent) {
                                TextComponent textComponent2 = (TextComponent) component;
                                AppCompatTextView textView = new AppCompatTextView(getContext());
                                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                String text = textComponent2.getText();
                                if ((languageType == 1 || languageType == 2) && !TextUtils.isEmpty(textComponent2.getTextEn())) {
                                    text = textComponent2.getTextEn();
                                }
                                textView.setText(text);
                                textView.setBackgroundColor(Color.parseColor("#00000000"));

                                final int align;
                                if (textComponent2.getAlignment() == 1) {
                                    align = Gravity.START | Gravity.CENTER_VERTICAL;
                                } else if (textComponent2.getAlignment() == 2) {
                                    align = Gravity.END | Gravity.CENTER_VERTICAL;
                                } else {
                                    align = Gravity.CENTER;
                                }

                                String textColor = textComponent2.getColor();
                                int textColorValue = Color.WHITE;
                                if (!TextUtils.isEmpty(textColor)) {
                                    if (!textColor.startsWith("#")) {
                                        textColor = "#" + textColor;
                                    }
                                    try {
                                        textColorValue = Color.parseColor(textColor);
                                    } catch (IllegalArgumentException e) {
                                        textColorValue = Color.WHITE;
                                    }
                                }
                                textView.setTextColor(textColorValue);
                                textView.setGravity(align);
                                applyFont(context, textView, root, textComponent2.getFont());
                                RectF rectF = new RectF(sticker.getWidth() * textComponent2.getCenterX() - textComponent2.getWidth() / 2.0f, sticker.getHeight() * textComponent2.getCenterY() - textComponent2.getHeight() / 2.0f, textComponent2.getWidth() + (sticker.getWidth() * textComponent2.getCenterX() - textComponent2.getWidth() / 2.0f), textComponent2.getHeight() + (sticker.getHeight() * textComponent2.getCenterY() - textComponent2.getHeight() / 2.0f));
                                int textSize = 300;
                                if (textComponent2.getTextSize() > 0) {
                                    textSize = textComponent2.getTextSize();
                                }

                                float shadowHorizontal = textComponent2.getShadowx();
                                float shadowVertical = textComponent2.getShadowy();
                                float shadowBlur = textComponent2.getShadowr();

                                if ((shadowHorizontal > 0.001f || shadowVertical > 0.001f) && shadowBlur > 0.001f) {
                                    String shadowColor = textComponent2.getShadowcolor();
                                    if (shadowColor != null && !shadowColor.startsWith("#")) {
                                        shadowColor = "#" + shadowColor;
                                    }
                                    textView.setShadowLayer(shadowBlur, shadowHorizontal, shadowVertical, Color.parseColor(shadowColor));
                                } else {
                                    // 设置默认阴影
                                    textView.setShadowLayer(4.0f, 4.0f, 2.0f, Color.parseColor("#33000000"));
                                }

                                if (TextUtils.equals("altitude_montain", textComponent2.getId())) {
                                    int textColor2 = Color.WHITE;
                                    if (!TextUtils.isEmpty("#00ffffff")) {
                                        try {
                                            textColor2 = Color.parseColor("#00ffffff");
                                        } catch (IllegalArgumentException e) {
                                            textColor2 = Color.WHITE;
                                        }
                                    }
                                    textView.setTextColor(textColor2);
                                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.parseColor("#00ffffff"));
                                    wmTextStickerView.setHintText("altitude_montain");
                                }
                                if (textComponent2.isBold()) {
                                    textView.getPaint().setFakeBoldText(true);
                                }

                                RectF r = new RectF(rectF);
                                int right = (int) rectF.right;
                                int left = (int) rectF.left;
                                int w = right - left;
                                int b = (int) rectF.bottom;
                                int t1 = (int) rectF.top;
                                int h = b - t1;
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
                                EditableTextComponent editableTextComponent;
                                if (textComponent2.getIsVertical() != 1) {
                                    textView.setLayoutParams(layoutParams);
                                    TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, textSize, 1, android.util.TypedValue.COMPLEX_UNIT_PX);
                                    textView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                                    textView.layout(left, t1, right, b);
                                    editableTextComponent = new EditableTextComponent(textView, r, text);
                                    int i1 = componentIndex;
                                    componentIndex = componentIndex + 1;
                                    editableTextComponent.setIndex(i1);
                                    textComponent2.setIndex(i1);
                                    editableTextComponent.setZorder(textComponent2.getZorder());
                                    textComponent2.getAngle();
                                    editableTextComponent.setEditable(textComponent2.isEditable());
                                    if (textComponent2.getId() != null) {
                                        editableTextComponent.setComponentId(textComponent2.getId());
                                    }

                                    if (textComponent2.getTexttype() != null && TextUtils.equals("7", textComponent2.getTexttype())) {
                                        editableTextComponent.setTimeType();
                                    }
                                } else {
                                    VideoUriCallback vertical = new VideoUriCallback(context);
                                    vertical.setLayoutParams(layoutParams);
                                    vertical.layout(left, t1, right, b);
                                    vertical.setText(textView.getText());
                                    vertical.setTypeface(textView.getTypeface());
                                    vertical.setTextColor(textView.getTextColors());
                                    vertical.setVerticalTextSize(textSize);
                                    editableTextComponent = new EditableTextComponent(vertical, r, text);
                                    int i1 = componentIndex;
                                    componentIndex = componentIndex + 1;
                                    editableTextComponent.setIndex(i1);
                                    textComponent2.setIndex(i1);
                                    editableTextComponent.setZorder(textComponent2.getZorder());
                                    textComponent2.getAngle();
                                    editableTextComponent.setEditable(textComponent2.isEditable());
                                    if (textComponent2.getTexttype() != null && TextUtils.equals("7", textComponent2.getTexttype())) {
                                        editableTextComponent.setTimeType();
                                    }
                                    if (textComponent2.getId() != null) {
                                        editableTextComponent.setComponentId(textComponent2.getId());
                                    }
                                }

                                wmTextStickerView.addComponent(editableTextComponent);
                            }
                            break;
                        default:
                            LogsUtil.d(TAG, "initSticker default");
                            break;
                    }
                }

                wmTextStickerView.setStickerIndex(stickerIndex++);
                return wmTextStickerView;

            }
            LogsUtil.f(TAG, "layoutWidth is 0 or layoutHeight is 0");
        } catch (NullPointerException e) {
            LogsUtil.f(TAG, "initSticker NullPointerException:" + e.getMessage());
            return null;
        } catch (Exception e2) {
            LogsUtil.f(TAG, "initSticker exception:" + e2.getMessage());
            return null;
        }
        return null;
    }

    public final void resetFloatStateIfOutside(int layoutWidth, float absoluteX, float absoluteY, int layoutHeight) {
        if (absoluteX >= layoutWidth) {
            floatStep = 0;
            floatCount = 0;
        }
        if (absoluteY >= layoutHeight) {
            floatStep = 0;
            floatCount = 0;
        }
    }

    public final String toTemplateJson(int width, int height) {
        synchronized (this) {
            final CopyOnWriteArrayList arrayList = stickerList.stickers;
            if (arrayList == null || arrayList.isEmpty()) {
                return null;
            }
            final Template template = new Template();
            template.setVersion(0);
            template.setUpdateTime(System.currentTimeMillis());
            template.setWidth(width);
            template.setHeight(height);
            final ArrayList list = new ArrayList();
            CopyOnWriteArrayList<BaseStickerView> copyOnWriteArrayList = (CopyOnWriteArrayList<BaseStickerView>) arrayList;
            for (BaseStickerView baseStickerView : copyOnWriteArrayList) {
                list.add(baseStickerView.getSticker());
            }
            template.setContents(list);
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(new BuiltinPluginsLoader().getType(), new CancelClickListener());
            return gsonBuilder.create().toJson(template);
        }
    }

    /**
     * 使用缓存的参数添加下载的水印，并清除缓存的布局尺寸
     */
    public final void addFlowerSticker() {
        int addSticker = addSticker(pendingParams);
        LogsUtil.d(TAG, "addFlowerSticker");

        WmManager.OnInteractListener onInteractListener = wmManager.interactListener;
        if (onInteractListener != null) {
            onInteractListener.onWatermarkAdd("download", addSticker);
        }

        wmManager.reportEvent(2002, String.format(Locale.ENGLISH, "{WM:%s}", "download"));

        pendingParams = null;
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("mLayoutWidth", 0);
            edit.putInt("mLayoutHeight", 0);
            edit.apply();
        }
    }

    /**
     * 获取云下发水印位置
     *
     * @param sticker 水印
     */
    public final void getStickerFloat(Sticker sticker) {
        if (getStickerList().size() == 0) {
            floatCount = 0;
            floatStep = 0;
        }
        floatStep++;
        double moveX = getWidth() / 2.0 - sticker.getCenterX() * sticker.getWidth();
        double moveY = getHeight() / 2.0 - sticker.getCenterY() * sticker.getHeight() - 90.0;
        if (offsetX > moveX) {
            floatCount++;
            floatStep = 1;
        } else if (offsetY > moveY) {
            floatCount++;
            floatStep = 1;
        }

        offsetX = (floatStep * 10) - (floatCount * 120);
        offsetY = floatStep * 10;

        if (offsetX < -getWidth() / 2 || offsetY < -getHeight() / 2) {
            floatStep = 0;
            floatCount = 0;
        }

        LogsUtil.d(TAG, "getStickerFloat mLeftFloat:" + offsetX + ",mTopFloat:" + offsetY);
    }


    public final void addStickerByJson(final Sticker sticker, final String rootPath) {
        HashMap<String, Integer> paramMap = new HashMap<>();
        paramMap.put("stickerListSize", 1);
        paramMap.put("isResMont", 1);
        LogsUtil.d(TAG, "sticker angle is :" + sticker.getAngle());
        WmTextStickerView sticker2 = initSticker(rootPath, sticker.getFileName(), sticker, true, paramMap);
        if (sticker2 == null) {
            LogsUtil.d(TAG, "addStickerByJson imageStickerView is null");
        } else {
            applyTexts(sticker2, false);
            addStickerView(sticker2, false);
        }
    }

    /**
     * 折叠屏切换时按模板恢复水印
     *
     * @param template  水印模板
     * @param big2Small 是否由大屏切换到小屏
     */
    public final void recoverStickers(Template template, boolean big2Small) {
        LogsUtil.h(TAG, "recover stickers by template for foldable display, big2Small:" + big2Small);
        for (Sticker sticker : template.getContents()) {
            if (sticker == null) {
                continue;
            }
            float centerX = sticker.getCenterX();
            float centerY = sticker.getCenterY();
            if (big2Small) {
                sticker.setCenterX(centerY);
                sticker.setCenterY(1.0F - centerX);
            } else {
                sticker.setCenterX(1.0F - centerY);
                sticker.setCenterY(centerX);
            }
            addStickerByJson(sticker, sticker.getAssestId());
        }
    }

    public final void rotateStickers(int angle, boolean isViewRedraw) {
        LogsUtil.d(TAG, "angle is: " + angle);
        stickerList.stickers.forEach(new StickerLiveBoardConsumer(angle));
        if (isViewRedraw) {
            invalidate();
        }
    }

    public final void addStickerView(WmTextStickerView imageStickerView, boolean isAddToTop) {
        imageStickerView.setStickerLayoutBound(new RectF(0, 0, getWidth(), getHeight()));
        if (verifyPolicy != null) {
            imageStickerView.verifyPolicy = verifyPolicy;
        }
        stickerList.stickers.add(imageStickerView);
        if (isAddToTop) {
            setStickerFocus(imageStickerView);
        }
        invalidate();
    }

    /**
     * 配置变化时记录布局尺寸和屏幕状态，并保存当前水印模板
     *
     * @param newConfig newConfig
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float widthDpi = newConfig.screenWidthDp;
        int widthPixels = context == null ? -1
                : Math.round(context.getResources().getDisplayMetrics().density * widthDpi);
        float heightDpi = newConfig.screenHeightDp;
        int heightPixels = context == null ? -1
                : Math.round(context.getResources().getDisplayMetrics().density * heightDpi);
        LogsUtil.d(TAG, "width in px:" + widthPixels);
        LogsUtil.d(TAG, "height in px:" + heightPixels);
        lastLayoutWidth = getWidth();
        lastLayoutHeight = getHeight();
        screenStatus = (widthPixels > 1500) ? 2 : 3;
        String templateJson = toTemplateJson(lastLayoutWidth, lastLayoutHeight);
        template = null;
        if (!TextUtils.isEmpty(templateJson)) {
            template = StickerJsonLoader.parseTemplate(templateJson);
        }
        LogsUtil.d(TAG, "onConfigurationChanged mLayoutWidth:" + lastLayoutWidth + ","
                + "mLayoutHeight:" + lastLayoutHeight + ",screenStatus:" + screenStatus);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (stickerList == null) {
            return;
        }
        try {
            stickerList.stickers.stream()
                    .filter(Objects::nonNull).filter(new SupportPredicate(1))
                    .forEach(new PriceAndStickerConsumer(1, this, canvas));
        } catch (Exception e) {
            LogsUtil.d(TAG, "onDraw error:" + e.getMessage());
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogsUtil.d(TAG, "onLayout time" + System.currentTimeMillis());
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();
        LogsUtil.d(TAG, "onLayout layoutWidth:" + layoutWidth + ",onLayout layoutHeight:" + layoutHeight
            + ",onLayout changed:" + changed);
        LogsUtil.d(TAG, "mLayoutWidth:" + lastLayoutWidth + ",mLayoutHeight:" + lastLayoutHeight);
        if (layoutWidth != lastLayoutWidth && layoutHeight != lastLayoutHeight) {
            stickerList.stickers.forEach(new StickerBoundsConsumer(layoutWidth, layoutHeight));
        }
        if (template != null && (layoutWidth != template.getWidth() && layoutHeight != template.getHeight())) {
            LogsUtil.d(TAG, "onLayout null != template " + ",template.getWidth(): " + template.getWidth()
                    + ",template.getHeight():" + template.getHeight());
            if (template.getContents() == null || template.getContents().isEmpty()) {
                LogsUtil.f(TAG, "template.getContents() isEmpty");
                return;
            } else {
                stickerList.removeAllStickers();
            }
            boolean mIsOrientationChanged = false;
            if (screenStatus == 2) {
                LogsUtil.d(TAG, "onLayout null != template ,screenStatus == 2");
                if (layoutWidth < 2000) {
                    LogsUtil.d(TAG, "layoutWidth < 2000");
                    return;
                }
                mIsOrientationChanged = true;
                recoverStickers(template, false);
                screenStatus = 1;

            } else if (screenStatus == 3) {
                LogsUtil.d(TAG, "onLayout null != template ,screenStatus == 3");
                if (layoutWidth > 1500) {
                    LogsUtil.d(TAG, "layoutWidth > 1500");
                    return;
                }
                mIsOrientationChanged = true;
                recoverStickers(template, true);
                screenStatus = 0;

            }

            if (!mIsOrientationChanged) {
                if (template.getWidth() * template.getHeight() > layoutWidth * layoutHeight) {
                    recoverStickers(template, true);
                    screenStatus = 0;
                } else if (template.getWidth() * template.getHeight() < layoutWidth * layoutHeight) {
                    recoverStickers(template, false);
                    screenStatus = 1;
                }
            }
            LogsUtil.d(TAG, "onLayout template = " + template.getContents().size());
            template = null;
            return;
        }

        if (template != null && screenStatus < 1) {
            LogsUtil.d(TAG, "template != null && screenStatus < 1");
            template = null;
        }

        if (preferences != null && screenStatus < 1) {
            final String json = preferences.getString("template", null);
            if (!TextUtils.isEmpty(json)) {
                LogsUtil.d(TAG, "templateJson is not null");
                template = StickerJsonLoader.parseTemplate(json);
            } else {
                int mWidth = preferences.getInt("mLayoutWidth", 0);
                int mHeight = preferences.getInt("mLayoutHeight", 0);
                if (pendingParams != null) {
                    if (layoutWidth == mWidth && layoutHeight == mHeight) {
                        addFlowerSticker();
                    } else {
                        LogsUtil.d(TAG, "addFlowerSticker failed");
                    }
                }
            }

            if (template != null && layoutWidth == template.getWidth() && layoutHeight == template.getHeight()) {
                LogsUtil.d(TAG, "share onLayout null != template");
                stickerList.removeAllStickers();
                for (Sticker sticker : template.getContents()) {
                    addStickerByJson(sticker, sticker.getAssestId());
                    floatStep++;
                }
                if (pendingParams != null) {
                    addFlowerSticker();
                }
                if (preferences != null) {
                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("template", "");
                    edit.apply();
                }
            }
            template = null;
        }
    }

    /**
     * 用于水印恢复
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        long startTime = System.currentTimeMillis();
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("originState"));
        String templateJson = bundle.getString("templateJson");
        if (TextUtils.isEmpty(templateJson)) {
            template = null;
        } else {
            template = StickerJsonLoader.parseTemplate(templateJson);
        }
        LogsUtil.d(TAG, "onRestoreInstanceState cost:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 用于水印恢复
     *
     * @return Bundle
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        long startTime = System.currentTimeMillis();
        final Parcelable onSaveInstanceState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        final String json = toTemplateJson(lastLayoutWidth, lastLayoutHeight);
        if (!TextUtils.isEmpty(json)) {
            bundle.putString("templateJson", json);
        }
        bundle.putParcelable("originState", onSaveInstanceState);
        LogsUtil.d(TAG, "onSaveInstanceState cost:" + (System.currentTimeMillis() - startTime));
        return bundle;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(event.getX(), event.getY());
                longPressed = false;
                if (longPressRunnable == null) {
                    longPressRunnable = new LongPressRunnable();
                }
                mainHandler.postDelayed(longPressRunnable, 100L);
                // 查找删除按钮被点中的已聚焦贴纸
                float downX = event.getX();
                float downY = event.getY();
                boolean isRtl = WmCommonUtils.isRtlLayout(context);
                BaseStickerView sticker = null;
                for (int i = stickerList.stickers.size() - 1; i >= 0; i--) {
                    BaseStickerView item = stickerList.stickers.get(i);
                    float[] dstPoints = item.getDstPoints();
                    float deleteRadius = item.getDeleteRadius();
                    PointF deletePoint = isRtl ? new PointF(dstPoints[2], dstPoints[3])
                            : new PointF(dstPoints[0], dstPoints[1]);
                    if (DialogMessages.distance(new PointF(downX, downY), deletePoint) <= deleteRadius && item.focused) {
                        sticker = item;
                        break;
                    }
                }
                focusedSticker = sticker;
                if (sticker != null) {
                    removeSticker(sticker);
                    return true;
                }
                // 查找旋转按钮被点中的已聚焦贴纸
                float rotateX = event.getX();
                float rotateY = event.getY();
                boolean isRtlRotate = WmCommonUtils.isRtlLayout(context);
                sticker = null;
                for (int i = stickerList.stickers.size() - 1; i >= 0; i--) {
                    BaseStickerView item = stickerList.stickers.get(i);
                    float[] dstPoints = item.getDstPoints();
                    float rotateRadius = item.getRotateRadius();
                    PointF rotatePoint = isRtlRotate ? new PointF(dstPoints[0], dstPoints[1])
                            : new PointF(dstPoints[2], dstPoints[3]);
                    boolean isHit = DialogMessages.distance(new PointF(rotateX, rotateY), rotatePoint) <= rotateRadius
                            || DialogMessages.distance(new PointF(rotateX, rotateY), new PointF(dstPoints[4], dstPoints[5])) <= rotateRadius
                            || DialogMessages.distance(new PointF(rotateX, rotateY), new PointF(dstPoints[6], dstPoints[7])) <= rotateRadius;
                    if (isHit && item.focused) {
                        sticker = item;
                        break;
                    }
                }
                focusedSticker = sticker;
                if (sticker != null) {
                    touchMode = 1;
                } else {
                    sticker = this.stickerList.getStickerAt(event.getX(), event.getY());
                    focusedSticker = sticker;
                    touchMode = 0;
                    if (sticker == null) {
                        focusedSticker = this.stickerList.getFocusedSticker();
                        if (focusedSticker == null) {
                            return false;
                        } else {
                            focusedSticker = null;
                        }
                    } else {
                        sticker.setLastFocusState(sticker.focused);
                        if (!focusedSticker.focused) {
                            setStickerFocus(focusedSticker);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!longPressed) {
                    mainHandler.removeCallbacks(longPressRunnable);
                }
                if (listener != null) {
                    LogsUtil.d("WM_WmManager", "onStickerLayoutClick");
                }
                float moveX = touchDownPoint.x - event.getX();
                float moveY = touchDownPoint.y - event.getY();
                final boolean pointerClick = (float) Math.sqrt(moveY * moveY + moveX * moveX) < 10.0F;
                // 判断是否是点击并且不是长按事件，则需要重新找到对应的贴纸
                if (!longPressed && pointerClick) {
                    focusedSticker = this.stickerList.getStickerAt(event.getX(), event.getY());
                }
                // 如果点击到水印和贴纸则不聚焦此次的点击，只有在点击到空白处才聚焦此次点击
                if (focusedSticker == null) {
                    BaseStickerView baseStickerView = stickerList.getFocusedSticker();
                    if (baseStickerView != null) {
                        baseStickerView.handleTouch(event, touchMode, true);
                    }
                }
                break;
            default:
                break;
        }
        if (focusedSticker != null) {
            focusedSticker.handleTouch(event, touchMode, focusedSticker.getLastFocusState());
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                focusedSticker.setLastFocusState(true);
            }
        } else {
            stickerList.stickers.forEach(new ActionConsumer(6));
        }
        invalidate();
        return true;
    }


    /**
     * 更新当前实时水印本地化文本
     *
     * @param keyTime 时间
     * @param value   内容
     */
    public final void updateLocalizedText(String keyTime, String value) {
        for (WidgetContent item : KeyListProvider.widgetContents) {
            if (item.isRealtime()) {
                item.setValue(keyTime, value);
            }
        }
        boolean isStickerChange = false;
        for (BaseStickerView stickerView : getStickerList()) {
            if (!(stickerView instanceof WmTextStickerView)) {
                continue;
            }
            for (StickerComponent component : ((WmTextStickerView) stickerView).components) {
                if (component instanceof EditableTextComponent) {
                    EditableTextComponent textComponent = (EditableTextComponent) component;
                    TextView textView = textComponent.textView;
                    String textKey = textComponent.textKey;

                    updateTextView(textView, textKey);
                    textComponent.textView = textView;
                    isStickerChange = true;
                    continue;
                }

                if (!(component instanceof BitmapComponent)) {
                    continue;
                }

                BitmapComponent bitmapComponent = (BitmapComponent) component;
                if (!bitmapComponent.dynamic) {
                    continue;
                }
                String resKey = bitmapComponent.resKey;
                String localizedPath = WmCommonUtils.resolveTemplate(context, resKey);
                if (TextUtils.equals(localizedPath, bitmapComponent.currentPath)) {
                    continue;
                }
                Bitmap bitmap = BitmapLoader.loadBitmap(getContext(), bitmapComponent.pathMap.get(localizedPath));
                bitmapComponent.bitmap = bitmap;
                bitmapComponent.currentPath = localizedPath;
                isStickerChange = true;
            }
        }
        if (isStickerChange) {
            invalidate();
        }
    }

    public final void setImmersive(boolean isInit) {
        if (isInit) {
            cancelDelayedUpdate();
        } else {
            scheduleDelayedUpdate();
        }
        if (this.listener != null) {
            final WmManager.OnInteractListener onInteractListener =
                    ((StickerLayoutListenerImpl) this.listener).wmManager.interactListener;
            if (isInit) {
                if (onInteractListener != null) {
                    onInteractListener.enterImmersiveMode();
                }
            } else {
                if (onInteractListener != null) {
                    onInteractListener.exitImmersiveMode();
                }
            }
        }
    }

    @Keep
    public void removeAllSticker() {
        focusedSticker = null;
        template = null;
        stickerList.removeAllStickers();
        LogsUtil.d(TAG, "removeAllSticker");
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString("template", "");
            edit.apply();

        }
        invalidate();
    }

    public final WmTextStickerView updateCalendarSticker(WmTextStickerView sticker, String content) {
        final Sticker sticker2 = sticker.getSticker();
        float computeCenterX = 0.0f;
        float computeCenterY = 0.0f;
        String key = "";
        final Iterator iterator = sticker.components.iterator();
        while (iterator.hasNext()) {
            final StickerComponent component = (StickerComponent) iterator.next();
            if (component instanceof EditableTextComponent) {
                final EditableTextComponent component2 = (EditableTextComponent) component;
                if (TextUtils.equals(content, component2.textView.getText().toString())) {
                    key = component2.textKey;
                    break;
                }
            }
        }
        final Iterator iterator2 = sticker2.getContents().iterator();
        while (iterator2.hasNext()) {
            final BaseComponent baseComponent = (BaseComponent) iterator2.next();
            if (baseComponent instanceof TextComponent && TextUtils.equals(key, ((TextComponent) baseComponent).getText())) {
                computeCenterX = baseComponent.getCenterX();
                computeCenterY = baseComponent.getCenterY() - 0.05F;
                break;

            }
        }
        for (BaseComponent baseComponent2 : sticker2.getContents()) {
            if (baseComponent2 instanceof ImageComponent) {
                final ImageComponent imageComponent = (ImageComponent) baseComponent2;
                BaseResource resource = imageComponent.getResource();
                if (resource != null && resource instanceof StaticResource && TextUtils.equals("res/calendar_mark.png", ((StaticResource) resource).getPath()) && computeCenterX != 0.0f) {
                    imageComponent.setCenterX(computeCenterX);
                    imageComponent.setCenterY(computeCenterY);
                    break;
                }
            }
        }
        final HashMap hashMap = new HashMap();
        hashMap.put("stickerListSize", 1);
        hashMap.put("isResMont", 1);
        final WmTextStickerView initSticker = initSticker(sticker.titleText, sticker.hintText, sticker2, true, hashMap);
        if (initSticker != null) {
            initSticker.setId(sticker2.getId());
            initSticker.setTitle(sticker2.getTitle());
        }
        return initSticker;
    }

    @Keep
    public Bitmap saveToBitmap(Bitmap originBitmap, int orientation) {
        boolean isOrientationChanged = false;
        int oldOrientation = 0;
        LogsUtil.d(TAG, "saveToBitmap start screenStatus \uff1a" + screenStatus + ", orientation:" + orientation);
        try {
            List<BaseStickerView> currentStickLists = (List<BaseStickerView>) stickerList.stickers.stream()
                    .filter(new CaptureFilter(1)).collect(Collectors.toList());
            if (!currentStickLists.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                sb.append("{\"events\": [{\"eventID\": \"watermark_sticker_e\",\"eventType\": \"E\",\"data\": {\"tp_id\":\"100001\",\"tp_name\":\"\u76f8\u673a\u6c34\u5370\u9875\u9762\",\"stickerList\":[");
                for (int i = 0; i < currentStickLists.size(); i++) {
                    if (i == currentStickLists.size() - 1) {
                        sb.append("{\"c_id\":\"");
                        sb.append(currentStickLists.get(i).getId());
                        sb.append("\",\"c_name\":\"");
                        sb.append(currentStickLists.get(i).getTitle());
                        sb.append("\"}");
                    } else {
                        sb.append("{\"c_id\":\"");
                        sb.append(currentStickLists.get(i).getId());
                        sb.append("\",\"c_name\":\"");
                        sb.append(currentStickLists.get(i).getTitle());
                        sb.append("\"},");
                    }
                }
                sb.append("]}}]}");
                reportThemeApp(sb.toString());
            }
        } catch (Exception e) {
            LogsUtil.d(TAG, "saveToBitmap error:" + e.getMessage());
        }
        Bitmap bitmap = originBitmap.copy(originBitmap.getConfig(), true);
        int orientationNew = -orientation;
        final boolean synchronizedSticker = bitmap != null;
        if (synchronizedSticker) {
            if (orientationNew != this.orientation) {
                isOrientationChanged = true;
                oldOrientation = this.rotationAngle;
                LogsUtil.d(TAG, "start synchronized Bitmap saveToBitmap angle is:" + rotationAngle);
                rotateStickers(-oldOrientation, false);
            }
            final Canvas canvas = new Canvas(bitmap);
            canvas.save();
            canvas.translate(canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F);
            canvas.rotate((float) -orientationNew);
            float offsetX = 0.0f, offsetY = 0.0f;
            if (getWidth() == 0 || getHeight() == 0) {
                LogsUtil.f(TAG, "getWidth() is 0 or getHeight() is 0");
                if (isOrientationChanged) {
                    rotateStickers(oldOrientation, false);
                }
                return originBitmap;
            }
            LogsUtil.d(TAG, "saveToBitmap mOrientation:" + this.orientation +
                    ",orientationNew:" + orientationNew + ",orientation:" + orientation +
                    ",cv.getWidth():" + canvas.getWidth() + ",cv.getHeight():" +
                    canvas.getHeight() + ",getWidth():" + getWidth() + ",getHeight():" + getHeight());
            offsetX = canvas.getWidth() / (float) getWidth();
            offsetY = canvas.getHeight() / (float) getHeight();
            if (orientationNew % 180 == 0) {
                canvas.translate(-canvas.getWidth() / 2.0F, -canvas.getHeight() / 2.0F);
            } else {
                canvas.translate(-canvas.getHeight() / 2.0F, -canvas.getWidth() / 2.0F);
                offsetX = canvas.getHeight() / (float) getWidth();
                offsetY = canvas.getWidth() / (float) getHeight();
            }
            canvas.scale(offsetX, offsetY);
            this.stickerList.stickers.forEach(new ActionConsumer(6));
            boolean hasPickFocus = this.stickerList.stickers.stream().anyMatch(new StickerViewPredicate());
            if (hasPickFocus) {
                canvas.restore();
                if (isOrientationChanged) {
                    rotateStickers(oldOrientation, false);
                }
                LogsUtil.d(TAG, "checkResource failed");
                return originBitmap;
            }
            LogsUtil.d(TAG, "checkResource success");
            draw(canvas);
            canvas.restore();
            if (isOrientationChanged) {
                LogsUtil.d(TAG, "end synchronized Bitmap saveToBitmap angle is:" + rotationAngle);
                rotateStickers(oldOrientation, false);
            }
            return bitmap;
        }
        return originBitmap;
    }

    @Keep
    public void setOrientation(int orientation) {
        LogsUtil.d(TAG, "keep setOrientation: " + orientation);
        stickerList.stickers.forEach(new StickerRotateConsumer(orientation));
        invalidate();
    }

    @Keep
    public List<BaseStickerView> getStickerList() {
        for (BaseStickerView baseStickerView : stickerList.stickers) {
            if (baseStickerView.getTitle() == null && baseStickerView instanceof WmTextStickerView) {
                WmTextStickerView textStickerView = (WmTextStickerView) baseStickerView;
                String root = textStickerView.titleText;
                String title = textStickerView.getTitle();
                int id = textStickerView.getId();
                String temp = StickerInfoFormatter.format(id, root, title);
                baseStickerView.setTitle(temp);
            }
        }
        return this.stickerList.stickers;
    }

    @Override
    @Keep
    public void setOrientation(int orientation, boolean isRefreshView) {
        LogsUtil.d(TAG, "set layoutView orientation, screenStatus:" + screenStatus);
        rotationAngle = orientation - this.orientation;
        LogsUtil.d(TAG, "setOrientation angle is: " + this.rotationAngle + ",orientation:" + orientation);
        rotateStickers(rotationAngle, true);
        int i = rotationAngle;
        if (template != null) {
            for (Sticker sticker : template.getContents()) {
                if (sticker == null) {
                    continue;
                }
                sticker.setAngle(sticker.getAngle() + i);
            }
        }
        this.orientation = orientation;
    }

    /**
     * 更新显示的文本
     */
    public final void applyTexts(WmTextStickerView sticker, boolean isResetText) {
        if (sticker instanceof WmTextStickerView) {
            boolean isStickerChange = false;
            for (StickerComponent component : sticker.components) {
                if (component instanceof EditableTextComponent) {
                    EditableTextComponent textComponent = (EditableTextComponent) component;
                    TextView textView = textComponent.textView;
                    int tagType;
                    if (textComponent.tagType == 0) {
                        tagType = getTagType(textComponent.textKey);
                        textComponent.tagType = tagType;
                    } else {
                        tagType = 0;
                    }
                    String textKey = textComponent.textKey;
                    boolean sourceMark = sticker.getSticker() != null && sticker.getSticker().getStickerType() != 0;
                    if (isResetText && !isStickerChange && !TextUtils.isEmpty(localizedTexts.get(tagType)) && sourceMark) {
                        textView.setText(localizedTexts.get(tagType));
                        isStickerChange = true;
                    } else {
                        updateTextView(textView, textKey);
                    }
                    textComponent.textView = textView;
                }
            }
        }
    }

    /**
     * 文本转换成当前语言
     *
     * @param content 文本
     * @return 转换结果
     */
    public final String localizeText(String content) {
        return WmCommonUtils.resolveTemplate(context, content);
    }

    public final void reportThemeApp(String reportData) {
        Bundle bundle = new Bundle();
        LogsUtil.d(TAG, "save themeApp report");
        try {
            JSONObject jSONObject = new JSONObject(reportData);
            bundle.putString("reportData", jSONObject.toString());
            wmManager.reportTheme(bundle);
        } catch (JSONException e) {
            LogsUtil.f(TAG, "saveThemeAppReport JSONException:" + e.getMessage());
        }

    }

    public final void syncStickerText(BaseStickerView baseStickerView, Sticker sticker) {
        if (getWidth() != 0 && getHeight() != 0) {
            float firstCenterX = baseStickerView.getMidPointF().x / getWidth();
            float firstCenterY = baseStickerView.getMidPointF().y / getHeight();
            float scale = baseStickerView.getScaleNow();
            float angle = baseStickerView.getDegreesNow();
            sticker.setCenterX(firstCenterX);
            sticker.setCenterY(firstCenterY);
            sticker.setScale(scale);
            sticker.setAngle(angle);
            List<BaseComponent> contents = sticker.getContents();
            String titleTextContent = null;
            if (baseStickerView instanceof WmTextStickerView) {
                Iterator<StickerComponent> it = ((WmTextStickerView) baseStickerView).components.iterator();
                while (it.hasNext()) {
                    StickerComponent next = it.next();
                    if (next instanceof EditableTextComponent) {
                        titleTextContent = ((EditableTextComponent) next).textView.getText().toString();
                        break;
                    }
                }
            }
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i) instanceof TextComponent && titleTextContent != null) {
                    ((TextComponent) contents.get(i)).setText(titleTextContent);
                }
            }
            return;
        }
        LogsUtil.f(TAG, "getWidth() is 0 or getHeight() is 0");
    }

    public final void init(Context context) {
        this.context = context;
        stickerList = new DialogMessages();
        stickerIndex = 0;
        localizedTexts = new SparseArray<>();
        wmManager = WmManager.getInstance(this.context);
        if (context != null) {
            preferences = context.getSharedPreferences("wmlayoutviewsharepreferencename", Context.MODE_PRIVATE);
        }
    }

    /**
     * 更新指定水印的文本内容
     *
     * @param textView 输入的TextView对象
     * @param input    更新后显示的内容
     */
    public final void updateTextView(TextView textView, String input) {
        if (textView == null || input == null || getTagType(input) == 0) {
            return;
        }
        textView.setText(WmCommonUtils.resolveTemplate(context, input));
    }

    @Keep
    public void updateStickerOperationVerify(IStickViewOperationVerifyPolicy policy) {
        this.verifyPolicy = policy;
        if (policy == null) {
            return;
        }
        this.stickerList.stickers.forEach(new mivovia.material.ActionConsumer(policy, 2));
    }

    /**
     * 取消延时刷新时间消息
     */
    public final synchronized void cancelDelayedUpdate() {
        if (messageHandler.hasMessages(0x6f)) {
            messageHandler.removeMessages(0x6f);
        }
    }

    public final void removeSticker(BaseStickerView removeSticker) {
        if (removeSticker.focused) {
            stickerList.stickers.remove(removeSticker);
            if (removeSticker.handlerListener != null) {
                removeSticker.getStickerIndex();
            }
            removeSticker.release();
            focusedSticker = null;
            cancelDelayedUpdate();
            invalidate();
            String title = removeSticker.getTitle();
            String root = removeSticker instanceof WmTextStickerView ? ((WmTextStickerView) removeSticker).titleText : "";
            String key = "";
            if (!TextUtils.isEmpty(title) && !title.contains("wm_") && removeSticker.getId() != 0) {
                key = "download";
            } else if (!TextUtils.isEmpty(root)) {
                String[] parts = root.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
                if (parts.length >= 2) {
                    key = parts[parts.length - 1];
                }
            }
            wmManager.reportEvent(74, String.format(Locale.ENGLISH, "{WM:%s}", key));
        }
    }

    public final void scheduleDelayedUpdate() {
        cancelDelayedUpdate();
        Message message = messageHandler.obtainMessage(MSG_ID);
        Message obtainMsg = new Message();
        obtainMsg.copyFrom(message);
        messageHandler.sendMessageDelayed(obtainMsg, 3000L);
    }

    /**
     * 刷新实时本地文本
     */
    public final void refreshTimeText() {
        LogsUtil.d(TAG, "updateTime");
        List<BaseStickerView> stickerList = getStickerList();
        boolean isStickersChanged = false;
        for (BaseStickerView stickerView : stickerList) {
            if (!(stickerView instanceof WmTextStickerView)) {
                continue;
            }
            for (StickerComponent component : ((WmTextStickerView) stickerView).components) {
                if (!(component instanceof EditableTextComponent)) {
                    continue;
                }
                EditableTextComponent textComponent = (EditableTextComponent) component;
                if (6 != getTagType(textComponent.textKey)) {
                    continue;
                }
                TextView textView = textComponent.textView;
                String textKey = textComponent.textKey;
                updateTextView(textView, textKey);
                textComponent.textView = textView;
                isStickersChanged = true;
            }
            if (isStickersChanged) {
                invalidate();
            }
        }
    }

    /**
     * Sets the watermark manager this layout reports to.
     *
     * @param wmManager the manager
     */
    public void setWmManager(WmManager wmManager) {
        this.wmManager = wmManager;
    }

    /**
     * Sets the language group the template texts follow (see LanguageUtils.getLanguageType).
     *
     * @param languageType the language group
     */
    public void setSupportLanguage(int languageType) {
        this.languageType = languageType;
    }

    /**
     * Sets the listener that leads sticker events to the manager.
     *
     * @param listener the listener
     */
    public void setStickerLayoutListener(StickerLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Writes an edited text into the sticker it belongs to.
     *
     * @param info the sticker index, the text's component index and the new text
     */
    public void updateSticker(StickerInfo info) {
        for (BaseStickerView sticker : stickerList.stickers) {
            if (sticker.getStickerIndex() == info.stickerIndex) {
                sticker.onOperation(info.componentIndex, info.text);
            }
        }
    }

    /**
     * Redraws the stickers after a change and hides their controls after the usual delay.
     */
    public void refreshSticker() {
        scheduleDelayedUpdate();
        invalidate();
    }

    /**
     * On pause the pending update is dropped and the stickers lose their focus.
     */
    public void handlePause() {
        cancelDelayedUpdate();
        stickerList.stickers.forEach(new ActionConsumer(6));
        invalidate();
    }

    /**
     * Sets the language group and shows the template texts in it.
     *
     * @param languageType the language group
     */
    public void updateLanguage(int languageType) {
        this.languageType = languageType;
        refreshTagTexts();
    }

    /**
     * A shake of the device reads the tag texts (location, steps, weather...) again.
     */
    public void handleShake() {
        refreshTagTexts();
    }

    /**
     * After a configuration change the layout is measured and drawn again.
     */
    public void handleConfigurationChanged() {
        requestLayout();
        invalidate();
    }

    private void refreshTagTexts() {
        for (BaseStickerView sticker : stickerList.stickers) {
            if (sticker instanceof WmTextStickerView) {
                applyTexts((WmTextStickerView) sticker, false);
            }
        }
        invalidate();
    }

    public interface StickerLayoutListener {
    }

    public final class LongPressRunnable implements Runnable {
        @Override
        public final void run() {
            longPressed = true;
        }
    }
}
