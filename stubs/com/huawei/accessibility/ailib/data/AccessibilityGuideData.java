/*
 * Stand-in for com.huawei.accessibility.ailib.data.AccessibilityGuideData of the maker's accessibility AI library: an
 * object seen in the preview, to be announced to a blind user.
 */
package com.huawei.accessibility.ailib.data;

import android.graphics.Rect;

/**
 * An object in the preview: its class, where it is and, for a face, how much it smiles.
 */
public class AccessibilityGuideData {
    private int classification;

    private Rect area;

    private int smileScore;

    /**
     * Creates an empty entry.
     */
    public AccessibilityGuideData() {
    }

    /**
     * Creates an entry.
     *
     * @param classification the object's class
     * @param area where it is in the preview
     * @param smileScore the smile score (faces), 0 for other objects
     */
    public AccessibilityGuideData(int classification, Rect area, int smileScore) {
        this.classification = classification;
        this.area = area;
        this.smileScore = smileScore;
    }

    /**
     * Returns the object's class.
     *
     * @return the class
     */
    public int getClassification() {
        return classification;
    }

    /**
     * Sets the object's class.
     *
     * @param classification the class
     */
    public void setClassification(int classification) {
        this.classification = classification;
    }

    /**
     * Returns where the object is.
     *
     * @return the area
     */
    public Rect getArea() {
        return area;
    }

    /**
     * Sets where the object is.
     *
     * @param area the area
     */
    public void setArea(Rect area) {
        this.area = area;
    }

    /**
     * Returns the smile score.
     *
     * @return the score
     */
    public int getSmileScore() {
        return smileScore;
    }

    /**
     * Sets the smile score.
     *
     * @param smileScore the score
     */
    public void setSmileScore(int smileScore) {
        this.smileScore = smileScore;
    }
}
