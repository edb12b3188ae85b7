package unnamed;

import android.util.Xml;

import com.huawei.secure.android.common.util.LogsUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the description.xml of a watermark resource package; only its version is kept.
 */
public final class DescriptionParser {
    private static final String TAG = "WM_DescriptionParser";

    /**
     * The text of the version element, "" when the file has none or cannot be read.
     */
    public String version = "";

    /**
     * Parses a description.xml stream. The stream is left open for the caller to close.
     *
     * @param inputStream the description.xml content
     * @return the parsed description
     */
    public static DescriptionParser parse(InputStream inputStream) {
        DescriptionParser description = new DescriptionParser();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded as UTF-8.
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
                    String text = parser.nextText();
                    // Surrounding whitespace is trimmed, so " 2.1 " becomes "2.1".
                    description.version = text == null ? "" : text.trim();
                    // Only the first version element counts, and parsing stops there.
                    break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error is logged, not thrown, and the version stays "".
            LogsUtil.d(TAG, "parse description exception:" + e.getMessage());
        }
        return description;
    }
}
