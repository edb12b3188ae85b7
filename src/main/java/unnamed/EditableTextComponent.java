package unnamed;

import android.graphics.RectF;
import android.widget.TextView;

import com.huawei.himie.vision.watermark.views.WmLayoutView;

/**
 * Text part of a watermark sticker: a laid-out text view drawn inside bounds. textKey is the text
 * as the template gives it (a tag such as "{LOCATION}" or plain text); type is the tag's kind as
 * WmLayoutView.getTagType reads it, and tells the host which text an edit is about.
 */
public class EditableTextComponent extends StickerComponent {
    /**
     * Type of a text that shows the time.
     */
    public static final int TYPE_TIME = 7;

    public TextView textView;
    public RectF bounds;
    public String textKey;
    public int type;
    public int tagType;
    public boolean editable;
    public String componentId;

    /**
     * Creates the component.
     *
     * @param textView the laid-out view drawing the text
     * @param bounds the text's rectangle inside the sticker
     * @param textKey the template text
     */
    public EditableTextComponent(TextView textView, RectF bounds, String textKey) {
        this.textView = textView;
        this.bounds = bounds;
        this.textKey = textKey;
        // The type is read from the key only here. A later change to textKey leaves type as it
        // was.
        this.type = WmLayoutView.getTagType(textKey);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    /**
     * Marks the text as a time text.
     */
    public void setTimeType() {
        // This overrides the type read from the key, whatever the key was.
        this.type = TYPE_TIME;
    }
}
