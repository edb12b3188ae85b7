package com.huawei.camera.ui.page;

public interface TranslationPage extends Page {

    public void setX(float offsetX);

    /**
     * To get the current value of x
     * 
     * @return The value of x.
     */
    public float getX();

    public boolean isVisible();

    /**
     * Get the width of the view.
     * 
     * @return The width of the view.
     */
    public int getWidth();

    public void enable(boolean enabled);
}
