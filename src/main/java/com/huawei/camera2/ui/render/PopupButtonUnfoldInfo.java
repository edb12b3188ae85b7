package com.huawei.camera2.ui.render;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class holds the unfold information of the multi-function button.
 */
public class PopupButtonUnfoldInfo {
    private static final String TAG = "PopupButtonUnfoldInfo";
    /**
     * Every list starts as an empty copy-on-write list, so reads from other threads stay safe
     * while it is replaced. The setters swap in the caller's list as it is, which may be null or
     * of another list type.
     */
    private List<String> treasureBoxTitles = new CopyOnWriteArrayList<>();
    private List<String> values = new CopyOnWriteArrayList<>();
    private List<Drawable> drawables = new CopyOnWriteArrayList<>();
    private List<String> descriptions = new CopyOnWriteArrayList<>();
    private List<Integer> viewIds = new CopyOnWriteArrayList<>();
    private List<String> titles = new CopyOnWriteArrayList<>();
    private FeatureId featureId;

    /**
     * get description at the specific index
     * @param index the index
     * @return the description at the index
     */
    public String getDescriptionAt(int index) {
        // The index must be within the descriptions list, otherwise the list throws an index
        // exception.
        return descriptions.get(index);
    }

    /**
     * retrieve the size of the description
     * @return the size of the description
     */
    public int getDescriptionSize() {
        return descriptions.size();
    }

    /**
     * get drawable at the specify index
     * @param index the index
     * @return the drawable at the index
     */
    public Drawable getDrawableAt(int index) {
        return drawables.get(index);
    }

    /**
     * get the list of the drawables
     * @return the drawables
     */
    public List<Drawable> getDrawableList() {
        // The live list is returned rather than a copy, so changes made by the caller show up in
        // this object.
        return drawables;
    }

    /**
     * retrieve the size of the drawable
     * @return the size of the drawable
     */
    public int getDrawableSize() {
        // Unlike the other size getters, this one reports 0 when a null drawable list was set.
        return drawables == null ? 0 : drawables.size();
    }

    /**
     * get the current feature id
     * @return the current feature id
     */
    public FeatureId getFeatureId() {
        return featureId;
    }

    /**
     * get the current title
     * @param index the index
     * @return the current title
     */
    public String getTitleAt(int index) {
        // The titles list is separate from the treasure box titles, and each must be read with its
        // own index range.
        return titles.get(index);
    }

    /**
     * get the list of the treasure box titles
     * @return the treasure box titles
     */
    public List<String> getTreasureBoxTitle() {
        // The live list is returned, not a copy.
        return treasureBoxTitles;
    }

    /**
     * get the title at the specify index
     * @param index the index
     * @return the title at index
     */
    public String getTreasureBoxTitleAt(int index) {
        return treasureBoxTitles.get(index);
    }

    /**
     * get value at the specific index
     * @param index the index
     * @return the value at the index
     */
    public String getValueAt(int index) {
        return values.get(index);
    }

    /**
     * get the size of the value
     * @return the size of the value
     */
    public int getValueSize() {
        // This throws a NullPointerException if a null values list was set, for example by the
        // builder when setValues was never called.
        return values.size();
    }

    /**
     * get all the values
     * @return the values
     */
    public List<String> getValues() {
        // The live list is returned, not a copy.
        return values;
    }

    /**
     * get the view id at the specify index
     * @param index the index
     * @return the id of the view
     */
    public int getViewIdAt(int index) {
        // The Integer is auto-unboxed, so a null element throws a NullPointerException.
        return viewIds.get(index);
    }

    /**
     * customize the descriptions of the current menu
     * @param descriptions the descriptions
     */
    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    /**
     * customize the drawables of the current menu
     * @param drawables the drawables
     */
    public void setDrawables(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    /**
     * set the current feature id
     * @param featureId the current feature id
     */
    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    /**
     * customize the titles of the current menu
     * @param titles the titles
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * customize the treasure box titles of the current menu
     * @param titles the titles
     */
    public void setTreasureBoxTitles(List<String> titles) {
        this.treasureBoxTitles = titles;
    }

    /**
     * customize the values of the current menu
     * @param values the values
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * customize the view ids of the current view
     * @param viewIds the ids
     */
    public void setViewIds(List<Integer> viewIds) {
        this.viewIds = viewIds;
    }

    /**
     * This builder is recommended to create the PopupButtonUnfoldInfo object
     */
    public static class Builder {
        private List<String> descriptions;
        private List<Drawable> drawables;
        private FeatureId featureId;
        private List<String> titles;
        private List<String> treasureBoxTitles;
        private List<String> values;
        private List<Integer> viewIds;

        /**
         * build the PopupButtonUnfoldInfo object
         * @return the PopupButtonUnfoldInfo object
         */
        public PopupButtonUnfoldInfo build() {
            // Every field is copied by reference, so lists shared with the builder stay shared
            // with the built object.
            PopupButtonUnfoldInfo neededInfo = new PopupButtonUnfoldInfo();
            neededInfo.setDrawables(drawables);
            neededInfo.setValues(values);
            neededInfo.setDescriptions(descriptions);
            neededInfo.setViewIds(viewIds);
            neededInfo.setTitles(titles);
            neededInfo.setTreasureBoxTitles(treasureBoxTitles);
            neededInfo.setFeatureId(featureId);
            return neededInfo;
        }

        /**
         * get the value at the specify index
         * @param index the index
         * @return the value at the index
         */
        public String getValue(int index) {
            // This reads the builder's own values and throws if setValues has not been called yet.
            return values.get(index);
        }

        /**
         * customize the descriptions of the current menu
         * @param descriptions the current descriptions
         * @return the current builder object
         */
        public Builder setDescriptions(List<String> descriptions) {
            this.descriptions = descriptions;
            return this;
        }

        /**
         * customize the drawables of the current menu
         * @param drawables the current drawables
         * @return the current builder object
         */
        public Builder setDrawables(List<Drawable> drawables) {
            this.drawables = drawables;
            return this;
        }

        /**
         * set the current feature id
         * @param featureId current feature id
         * @return the current builder object
         */
        public Builder setFeatureId(FeatureId featureId) {
            this.featureId = featureId;
            return this;
        }

        /**
         * customize the titles of the current menu
         * @param titles the current titles
         * @return the current builder object
         */
        public Builder setTitles(List<String> titles) {
            this.titles = titles;
            return this;
        }

        /**
         * customize the treasure box titles of the current button
         * @param treasureBoxTitles the treasure box titles
         * @return the current builder object
         */
        public Builder setTreasureBoxTitles(List<String> treasureBoxTitles) {
            this.treasureBoxTitles = treasureBoxTitles;
            return this;
        }

        /**
         * customize the values of the current menu
         * @param values the current values
         * @return the current builder object
         */
        public Builder setValues(List<String> values) {
            this.values = values;
            return this;
        }

        /**
         * customize the view ids of the view
         * @param viewIds the view ids
         * @return the current builder object
         */
        public Builder setViewIds(List<Integer> viewIds) {
            this.viewIds = viewIds;
            return this;
        }
    }
}
