package com.huawei.watermark.manager.parse;

import android.view.View;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

/**
 * A watermark element that shows a text, read from the "text" attribute of its xml tag.
 */
public class WMText extends WMElement {
    private static final String ATTR_TEXT = "text";

    protected String mText;

    private TextView mDecoratedView;

    /**
     * constructor method for WMText
     *
     * @param parser definition for watermark xml parser, positioned on the element's tag
     */
    public WMText(XmlPullParser parser) {
        // Null when the tag has no text attribute; setText then shows an empty text.
        mText = parser.getAttributeValue(null, ATTR_TEXT);
    }

    /**
     * Shows the element's text in the given view, which becomes the element's view.
     *
     * @param textView the view to decorate
     */
    public void decoratorText(TextView textView) {
        // Only the last view passed is kept and returned by getView.
        mDecoratedView = textView;
        textView.setText(mText);
    }

    /**
     * get the decorated view
     *
     * @return View, null before decoratorText
     */
    @Override
    public View getView() {
        return mDecoratedView;
    }
}
