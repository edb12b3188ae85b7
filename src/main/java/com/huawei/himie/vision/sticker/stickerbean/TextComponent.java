/*
 * Keep-annotated text component extending BaseComponent that carries text and its styling. This
 * includes alignment, bold and editable flags, colour and font strings, an isVertical flag,
 * shadowcolor with shadowr, shadowx and shadowy floats, an integer size, and a texttype string.
 * Every field is public, and each accessor reads or writes it directly with no checks.
 */
package com.huawei.himie.vision.sticker.stickerbean;

import androidx.annotation.Keep;

@Keep public class TextComponent extends BaseComponent {
    public int alignment;
    public boolean bold;
    /**
     * Colours are held as strings, and nothing in this class parses them.
     */
    public String color;
    public boolean editable;
    public String font;
    /**
     * isVertical is an int rather than a boolean, so its accessors are getIsVertical and
     * setIsVertical, unlike bold and editable, which use isBold and isEditable.
     */
    public int isVertical;
    public String shadowcolor;
    public float shadowr;
    public float shadowx;
    public float shadowy;
    /**
     * text and textEn are separate fields with independent setters, and nothing here falls back
     * from one to the other.
     */
    public String text;
    public String textEn;
    /**
     * textSize is an int, while the shadow values are floats.
     */
    public int textSize;
    public String texttype;

    public int getAlignment() {
        return this.alignment;
    }

    public String getColor() {
        return this.color;
    }

    public String getFont() {
        return this.font;
    }

    public int getIsVertical() {
        return this.isVertical;
    }

    public String getShadowcolor() {
        return this.shadowcolor;
    }

    public float getShadowr() {
        return this.shadowr;
    }

    public float getShadowx() {
        return this.shadowx;
    }

    public float getShadowy() {
        return this.shadowy;
    }

    public String getText() {
        return this.text;
    }

    public String getTextEn() {
        return this.textEn;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public String getTexttype() {
        return this.texttype;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setIsVertical(int isVertical) {
        this.isVertical = isVertical;
    }

    public void setShadowcolor(String shadowcolor) {
        this.shadowcolor = shadowcolor;
    }

    public void setShadowr(float shadowr) {
        this.shadowr = shadowr;
    }

    public void setShadowx(float shadowx) {
        this.shadowx = shadowx;
    }

    public void setShadowy(float shadowy) {
        this.shadowy = shadowy;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextEn(String textEn) {
        this.textEn = textEn;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTexttype(String texttype) {
        this.texttype = texttype;
    }
}
