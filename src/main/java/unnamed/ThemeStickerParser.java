/*
 * Turns a theme's XML description into a StickerTheme and builds Sticker objects from it.
 * readTheme walks the document and hands each start tag to parseElement, which wraps parseTag.
 * parseTag fills theme fields by tag name, and some of those fields depend on values read earlier.
 * createTextSticker lays out an image background and an editable text box from these fields,
 * createImageSticker wraps a single image file, and scaleSticker converts the resulting sizes from
 * dp to pixels in place. parseThemeInfo reads only the version fields, from a stream the caller
 * supplies.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.himie.vision.sticker.stickerbean.BaseComponent;
import com.huawei.himie.vision.sticker.stickerbean.ImageComponent;
import com.huawei.himie.vision.sticker.stickerbean.StaticResource;
import com.huawei.himie.vision.sticker.stickerbean.Sticker;
import com.huawei.himie.vision.sticker.stickerbean.TextComponent;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import app.curved.CommonUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析主题水印贴纸
 */
public final class ThemeStickerParser {
    public static final String TAG = "WM_" + ThemeStickerParser.class.getSimpleName();

    /**
     * Builds a sticker centred in the frame, ignoring the theme's own centre. It holds one
     * full-size image component at zorder 0 and takes the theme's width and height.
     */
    public static Sticker createImageSticker(StickerTheme theme, String filePath) {
        Sticker sticker = new Sticker();
        sticker.setCenterX(0.5f);
        sticker.setCenterY(0.5f);
        sticker.setScale(1.0f);
        sticker.setAngle(0.0f);
        List<BaseComponent> baseComponents = new ArrayList<>();
        ImageComponent img1 = new ImageComponent();
        img1.setType("image");
        img1.setWidth(theme.stickerWidth);
        img1.setHeight(theme.stickerHeight);
        img1.setCenterX(0.5f);
        img1.setCenterY(0.5f);
        img1.setAngle(0.0f);
        img1.setZorder(0);
        StaticResource staticResource1 = new StaticResource();
        staticResource1.setType("static");
        // When hasPathTraversal flags the path, the resource is left without a path and the method
        // still returns the sticker.
        if (!WmCommonUtils.hasPathTraversal(filePath)) {
            staticResource1.setPath(filePath);
        }
        img1.setResource(staticResource1);
        baseComponents.add(img1);

        sticker.setContents(baseComponents);
        sticker.setWidth(theme.stickerWidth);
        sticker.setHeight(theme.stickerHeight);
        return sticker;
    }

    /**
     * Places the sticker at the theme's parsed centre and stacks two components: the background
     * image at zorder 0 and an editable text box at zorder 1, whose centre is stored as a fraction
     * of the sticker size.
     */
    public static Sticker createTextSticker(StickerTheme theme, String imgUrl, String font) {
        Sticker sticker = new Sticker();
        sticker.setCenterX(theme.centerX);
        sticker.setCenterY(theme.centerY);
        sticker.setScale(1.0f);
        sticker.setAngle(0.0f);

        List<BaseComponent> baseComponents = new ArrayList<>();

        ImageComponent img1 = new ImageComponent();
        img1.setType("image");
        img1.setWidth(theme.stickerWidth);
        img1.setHeight(theme.stickerHeight);
        img1.setCenterX(0.5f);
        img1.setCenterY(0.5f);
        img1.setAngle(0.0f);
        img1.setZorder(0);
        StaticResource staticResource1 = new StaticResource();
        staticResource1.setType("static");
        staticResource1.setPath(imgUrl);
        img1.setResource(staticResource1);
        baseComponents.add(img1);

        TextComponent text1 = new TextComponent();
        text1.setType("text");
        // The text box size is end minus start. With textposition x=20 y=30 and textscreen w=100
        // h=40, textEndX is 120 and textEndY is 70, giving a 100 by 40 box.
        text1.setWidth(theme.textEndX - theme.textStartX);
        text1.setHeight(theme.textEndY - theme.textStartY);
        text1.setFont(font);
        text1.setText(theme.text);
        text1.setColor(theme.textColor);
        text1.setEditable(true);

        //新建BigDecimal类
        BigDecimal b1 = new BigDecimal(theme.textStartX + theme.textEndX);
        // The midpoint is (start + end) / 2, and halving always gives a terminating decimal, so
        // divide without a scale cannot throw. In the example above, x = 140 / 2 = 70 and y = 100
        // / 2 = 50.
        BigDecimal b2 = new BigDecimal("2.0");
        //除法运算
        float x = b1.divide(b2).floatValue();
        float y = new BigDecimal(theme.textStartY + theme.textEndY).divide(b2).floatValue();

        // A zero side would make the centres infinite or NaN, so the method returns early. That
        // sticker has its centre, scale and angle set, but no contents, width or height.
        if (theme.stickerWidth == 0 || theme.stickerHeight == 0) {
            LogsUtil.f(TAG, "theme.getStickerWidth() is 0 or theme.getStickerHeight() is 0");
            return sticker;
        }
        // Normalises the midpoint to the sticker size: for a 200 by 100 sticker, 70 / 200 = 0.35
        // and 50 / 100 = 0.5.
        text1.setCenterX(x / theme.stickerWidth);
        text1.setCenterY(y / theme.stickerHeight);

        // A display attribute of "1" on the text tag turns on vertical text; any other value, or
        // none, leaves the default.
        if (TextUtils.equals(theme.display, "1")) {
            text1.setIsVertical(1);
        }

        text1.setZorder(1);
        baseComponents.add(text1);

        sticker.setContents(baseComponents);
        sticker.setWidth(theme.stickerWidth);
        sticker.setHeight(theme.stickerHeight);
        return sticker;
    }

    // 读取主题的版本与协议版本信息
    public static StickerTheme parseThemeInfo(FileInputStream fileInputStream) {
        // The caller opens the stream and must close it. On an XML or I/O error, the theme keeps
        // whatever version fields were read before the error.
        StickerTheme theme = new StickerTheme();
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(fileInputStream, "utf-8");
            for (int eventType = pullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = pullParser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    // 获取标签
                    String name = pullParser.getName();
                    // 如果为空
                    if (name == null) {
                        continue;
                    }
                    if (TextUtils.equals(pullParser.getName(), "title") || TextUtils.equals(pullParser.getName(), "title-cn")
                            || TextUtils.equals(pullParser.getName(), "author") || TextUtils.equals(pullParser.getName(), "briefinfo-cn")
                            || TextUtils.equals(pullParser.getName(), "briefinfo-en")) {
                        // nextText reads and discards the text of these elements, moving the
                        // parser to their end tag.
                        pullParser.nextText();
                    } else if (TextUtils.equals(pullParser.getName(), "version")) {
                        theme.version = pullParser.nextText();
                    } else if (TextUtils.equals(pullParser.getName(), "protocolVersion")) {
                        theme.protocolVersion = pullParser.nextText();
                    } else {
                        // Other tags are passed over.
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogsUtil.f(TAG, "getTitle:" + e.getMessage());
        }
        return theme;
    }

    /**
     * Reads the theme XML file at the given path and sends every start tag to parseElement in
     * document order; the order matters because textscreen uses the start values set by
     * textposition. On an I/O or XML error the partly filled theme is still returned, and the
     * stream is closed either way.
     */
    public static StickerTheme readTheme(String dir) {
        FileInputStream fileInputStream = null;
        StickerTheme theme = new StickerTheme();
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            fileInputStream = new FileInputStream(dir);
            pullParser.setInput(fileInputStream, "utf-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    parseElement(pullParser, theme);
                }
                eventType = pullParser.next();
            }
        } catch (IOException e) {
            LogsUtil.f(TAG, "IOException" + e.getMessage());
        } catch (XmlPullParserException e) {
            LogsUtil.f(TAG, "XmlPullParserException" + e.getMessage());
        } finally {
            CommonUtil.close(fileInputStream);
        }
        return theme;
    }

    /**
     * 将贴纸及其组件的宽高转换为像素
     *
     * @param context 上下文
     * @param sticker 贴纸
     */
    public static void scaleSticker(Context context, Sticker sticker) {
        // Converts the values in place, so a second call on the same sticker would convert the
        // already converted sizes again.
        sticker.setWidth(DensityUtils.dpToPx(context, sticker.getWidth()));
        sticker.setHeight(DensityUtils.dpToPx(context, sticker.getHeight()));
        for (BaseComponent content : sticker.getContents()) {
            content.setWidth(DensityUtils.dpToPx(context, content.getWidth()));
            content.setHeight(DensityUtils.dpToPx(context, content.getHeight()));
            if (content instanceof TextComponent) {
                String text = ((TextComponent) content).getText();
                // A text component containing WeekDay_SUN gives the whole sticker the file name
                // calendar_sticker; the sizes of every component are still converted.
                if (text.contains("WeekDay_SUN")) {
                    sticker.setFileName("calendar_sticker");
                }
            }
        }
    }

    public static void parseElement(XmlPullParser pullParser, StickerTheme theme) {
        try {
            // Any exception from one tag is logged and swallowed, so readTheme carries on with the
            // next parser event.
            parseTag(pullParser, theme);
        } catch (Exception e) {
            LogsUtil.f(TAG, "startParser" + e.getMessage());
        }

    }

    /**
     * Updates the theme from the current start tag according to its name. Tags it does not
     * recognise are left unread, so readTheme still visits their children.
     */
    public static void parseTag(XmlPullParser pullParser, StickerTheme theme) throws IOException, XmlPullParserException {
        String tagStyle;
        String tagColor;

        String name;
        if (TextUtils.equals(pullParser.getName(), "item")) {
            tagStyle = pullParser.getAttributeValue("", "style");
            tagColor = pullParser.getAttributeValue("", "fontcolor");
            // Style takes precedence: fontcolor is stored only when the same item has no style.
            if (!TextUtils.isEmpty(tagStyle)) {
                theme.stickerStyle = tagStyle;
            } else if (!TextUtils.isEmpty(tagColor)) {
                theme.textColor = tagColor;
            }
        } else if (TextUtils.equals(pullParser.getName(), "stickerposition")) {
            // The element text is split on whitespace into tokens such as x="0.3" y="0.7".
            String[] stickerPositions = pullParser.nextText().split("\\s+");
            // Fewer than two tokens fall back to the centre, 0.5 by 0.5.
            if (stickerPositions.length < 2) {
                theme.centerX = 0.5f;
                theme.centerY = 0.5f;
            } else {
                String strX = "";
                String strY = "";
                for (String stickerPosition : stickerPositions) {
                    if (stickerPosition.startsWith("x=")) {
                        // substring from index 2 to length - 1 drops the x= prefix and the last
                        // character, and the remaining quotes are then removed; for example,
                        // x="0.3" gives "0.3 and then 0.3.
                        name = SafeString.substring(stickerPosition, 2, stickerPosition.length()
                                - 1);
                        strX = SafeString.replace(name, "\"", "");
                    }
                    if (stickerPosition.startsWith("y=")) {
                        name = SafeString.substring(stickerPosition, 2, stickerPosition.length() - 1);
                        strY = SafeString.replace(name, "\"", "");
                    }
                }
                // A missing x or y leaves an empty string, which fails to parse and sends both
                // axes back to 0.5 in the catch, even when x had already parsed.
                try {
                    theme.centerX = Float.parseFloat(strX);
                    theme.centerY = Float.parseFloat(strY);
                    // Each axis is checked on its own against the range 0 to 1, so x=1.5 y=0.2
                    // gives 0.5 and 0.2.
                    if (theme.centerX > 1 || theme.centerX < 0) {
                        theme.centerX = 0.5f;
                    }
                    if (theme.centerY > 1 || theme.centerY < 0) {
                        theme.centerY = 0.5f;
                    }
                } catch (NumberFormatException e) {
                    theme.centerX = 0.5f;
                    theme.centerY = 0.5f;
                    LogsUtil.f("WM_u", ": " + e.getMessage());
                }
            }
        } else if (TextUtils.equals(pullParser.getName(), "stickerscreen")) {
            // Width and height are read from the w= and h= tokens in the same way. Width is
            // assigned first, so a bad h leaves the new width paired with the previous height.
            String[] stickerScreen = pullParser.nextText().split("\\s+");
            String strWidth = "";
            String strHeight = "";
            for (String screen : stickerScreen) {
                if (screen.startsWith("w=")) {
                    name = SafeString.substring(screen, 2, screen.length() - 1);
                    strWidth = SafeString.replace(name, "\"", "");
                }
                if (screen.startsWith("h=")) {
                    name = SafeString.substring(screen, 2, screen.length() - 1);
                    strHeight = SafeString.replace(name, "\"", "");
                }
            }
            try {
                theme.stickerWidth = Integer.parseInt(strWidth);
                theme.stickerHeight = Integer.parseInt(strHeight);
            } catch (NumberFormatException e) {
                LogsUtil.f("WM_u", ": " + e.getMessage());
            }
        } else if (TextUtils.equals(pullParser.getName(), "textposition")) {
            // Gives the top-left start of the text box. y is parsed before x, so a bad x leaves
            // the new y paired with the previous x.
            String[] textPositions = pullParser.nextText().split("\\s+");
            String strX = "";
            String strY = "";
            for (String textPosition : textPositions) {
                if (textPosition.startsWith("x=")) {
                    name = SafeString.substring(textPosition, 2, textPosition.length() - 1);
                    strX = SafeString.replace(name, "\"", "");
                }
                if (textPosition.startsWith("y=")) {
                    name = SafeString.substring(textPosition, 2, textPosition.length() - 1);
                    strY = SafeString.replace(name, "\"", "");
                }
            }
            try {
                theme.textStartY = Integer.parseInt(strY);
                theme.textStartX = Integer.parseInt(strX);
            } catch (NumberFormatException e) {
                LogsUtil.f("WM_u", ": " + e.getMessage());
            }
        } else if (TextUtils.equals(pullParser.getName(), "textscreen")) {
            // Stores the end coordinates as start plus size, so this tag must come after
            // textposition in the document; otherwise the end is measured from whatever start the
            // theme already held.
            String[] textScreen = pullParser.nextText().split("\\s+");
            String strWidth = "";
            String strHeight = "";
            for (String screen : textScreen) {
                if (screen.startsWith("w=")) {
                    name = SafeString.substring(screen, 2, screen.length() - 1);
                    strWidth = SafeString.replace(name, "\"", "");
                }
                if (screen.startsWith("h=")) {
                    name = SafeString.substring(screen, 2, screen.length() - 1);
                    strHeight = SafeString.replace(name, "\"", "");
                }
            }
            try {
                theme.textEndX = Integer.parseInt(strWidth) + theme.textStartX;
                theme.textEndY = Integer.parseInt(strHeight) + theme.textStartY;
            } catch (NumberFormatException e) {
                LogsUtil.f("WM_u", ": " + e.getMessage());
            }
        } else if (TextUtils.equals(pullParser.getName(), "text")) {
            String strMaxNumber = pullParser.getAttributeValue("", "maxnumber");
            TextUtils.isEmpty(strMaxNumber);
            // Only a non-empty display value replaces the stored one; createTextSticker treats "1"
            // as vertical.
            String strDisPlay = pullParser.getAttributeValue("", "display");
            if (!TextUtils.isEmpty(strDisPlay)) {
                theme.display = strDisPlay;
            }
        } else if (TextUtils.equals(pullParser.getName(), "font")) {
            pullParser.nextText();
        } else if (TextUtils.equals(pullParser.getName(), "font-cn")) {
            // The font-cn text becomes the sticker text that createTextSticker places in the text
            // component.
            String strCnText = pullParser.nextText();
            theme.text = strCnText;
        } else {
            return;
        }
    }

}
