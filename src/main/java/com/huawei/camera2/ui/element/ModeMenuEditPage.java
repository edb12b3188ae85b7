/*
 * Switches the mode menu between its normal view and an edit state, in which the grid becomes
 * editable and the user's reorders and deletions are collected. show() resets the pending order
 * and removal list, installs a modified listener on the grid that records them, and asks the
 * ModeModifier to refresh. Confirm hands the recorded changes to the ModeModifier and then hides,
 * while cancel only hides, so nothing reaches the modifier. A drag or scroll hides the sort tip;
 * this is wired once, in the constructor, for every session.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the edit page of the mode menu.
 *
 * @see ModeMenuGridView
 */

public class ModeMenuEditPage {
    private final ModeModifier modeModifier;
    private final Context context;
    private final View btnModeEdit;
    private final View btnModeEditConfirm;
    private final View btnModeEditCancel;
    private final View btnModeInformation;
    private final TextView tvModeSortTip;
    private final ModeMenuGridView modeGridView;
    private final TextView tvModeMenuTitle;
    /**
     * Last order reported by the adapter, or null when nothing has moved since show(); null makes
     * confirm leave the saved order alone.
     */
    private List<ModePluginWrap> modifiedModes;
    /**
     * Modes deleted since show(), in deletion order; show clears it so a cancelled session does
     * not carry over.
     */
    private List<ModePluginWrap> removedModes = new ArrayList<>();
    private boolean isShown;

    public ModeMenuEditPage(View root, ModeMenuGridView modeGridView, ModeModifier modeModifier) {
        this.modeGridView = modeGridView;
        this.modeModifier = modeModifier;

        context = root.getContext();

        btnModeEdit = root.findViewById(R.id.btn_mode_menu_edit);

        btnModeEditConfirm = root.findViewById(R.id.btn_mode_menu_edit_confirm);
        btnModeEditConfirm.setContentDescription(context.getString(R.string.accessibility_edit_comform));

        btnModeEditCancel = root.findViewById(R.id.btn_mode_menu_edit_cancel);
        btnModeEditCancel.setContentDescription(context.getString(R.string.accessibility_edit_cancel));

        btnModeInformation = root.findViewById(R.id.btn_mode_menu_information);
        tvModeSortTip = root.findViewById(R.id.tv_mode_menu_sort_tip);
        Util.setLKTypeFace(context, tvModeSortTip);
        tvModeMenuTitle = root.findViewById(R.id.mode_menu_title);

        modeGridView.setOnListOperationListener(new ModeMenuGridView.OnListOperationListener() {
            @Override
            public void onStartDrag() {
                if (tvModeSortTip.getVisibility() == View.VISIBLE) {
                    tvModeSortTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll() {
                if (tvModeSortTip.getVisibility() == View.VISIBLE) {
                    tvModeSortTip.setVisibility(View.GONE);
                }
            }
        });


        btnModeEditConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is saved only if a move happened, but removeModes is always called,
                // possibly with an empty list.
                if (modifiedModes != null) {
                    ModeMenuEditPage.this.modeModifier.saveModeOrder(modifiedModes);
                }
                ModeMenuEditPage.this.modeModifier.removeModes(removedModes);
                ReporterWrap.atEditAction(2);
                hide();
            }
        });

        btnModeEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReporterWrap.atEditAction(3);
                hide();
            }
        });
    }

    public void show() {
        isShown = true;
        btnModeEdit.setVisibility(View.GONE);
        btnModeInformation.setVisibility(View.GONE);

        tvModeMenuTitle.setText(context.getString(R.string.mode_menu_edit_title));

        btnModeEditConfirm.setVisibility(View.VISIBLE);
        btnModeEditCancel.setVisibility(View.VISIBLE);
        tvModeSortTip.setVisibility(View.VISIBLE);

        modeGridView.setEditable(true);
        modifiedModes = null;
        removedModes.clear();
        // The recording listener exists only for the edit session; hide() detaches it, so changes
        // made outside edit state never reach modifiedModes or removedModes.
        modeGridView.setOnModifiedListener(new ModeMenuAdapter.OnItemModifiedListener() {
            @Override
            public void onItemMoved(List<ModePluginWrap> modes) {
                modifiedModes = modes;
            }

            @Override
            public void onItemRemoved(ModePluginWrap removedMode) {
                removedModes.add(removedMode);
                ReporterWrap.atEditAction(0);
            }
        });
        // Returns to the top of the grid and asks the modifier to refresh the shown modes for the
        // new editable state.
        modeGridView.scrollToPosition(0);
        modeModifier.refreshShownModes();
    }

    public void hide() {
        isShown = false;
        btnModeEdit.setVisibility(View.VISIBLE);
        btnModeInformation.setVisibility(View.VISIBLE);

        tvModeMenuTitle.setText(context.getString(R.string.mode_menu_title_modes));

        btnModeEditConfirm.setVisibility(View.GONE);
        btnModeEditCancel.setVisibility(View.GONE);
        tvModeSortTip.setVisibility(View.GONE);

        modeGridView.setEnabled(false);
        modeGridView.setVisibility(View.GONE);

        modeGridView.setVisibility(View.VISIBLE);
        modeGridView.setEditable(false);
        // Detaching here ends recording before the final refresh, so that refresh cannot add
        // entries to the pending changes.
        modeGridView.setOnModifiedListener(null);
        modeGridView.scrollToPosition(0);
        modeModifier.refreshShownModes();
    }

    public boolean isShown() {
        return isShown;
    }

    public interface ModeModifier {
        void refreshShownModes();

        void saveModeOrder(List<ModePluginWrap> modes);

        void removeModes(List<ModePluginWrap> removedModes);
    }
}
