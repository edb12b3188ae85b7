package com.huawei.camera2.modebase;

import android.app.AlertDialog;
import android.view.View;

import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;

/**
 * <br> Provides the data of UI elements.
 */
public class UiElementImpl extends UiElement {
    private final int rank;
    private final Location location;
    private final View view;
    private final String title;
    private final View childView;
    /**
     * Not set by the constructor; it stays null until setChildDialog is called.
     */
    private AlertDialog.Builder childDialog = null;

    /**
     * <br> Constructor.
     *
     * @param rank the UI rank, which stands for the display order of the view.
     * @param location the display location of the view.
     * @param view the view.
     * @param title the title of the view, or {@code null}.
     * @param childView the child view, or {@code null}.
     */
    public UiElementImpl(int rank, Location location, View view, String title, View childView) {
        this.rank = rank;
        this.location = location;
        this.view = view;
        this.title = title;
        this.childView = childView;
    }

    @Override
    public AlertDialog.Builder getChildDialog() {
        return childDialog;
    }

    @Override
    public View getChildView() {
        return childView;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setChildDialog(AlertDialog.Builder dialog) {
        childDialog = dialog;
    }
}
