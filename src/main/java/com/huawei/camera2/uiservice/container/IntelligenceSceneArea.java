/*
 * Inflates the intelligence-scene layout from a view stub and places the views that other
 * components hand in into one of several holders, chosen by each view's string tag and the current
 * UI type. The constructor looks up the layout and its three sub-holders once. It also shows or
 * hides the layout when the smart-assistant service reports a scene position conflict, and it
 * registers the layout with the move manager. Every added view is remembered, so that onUiType can
 * detach all of them and place them again with fresh layout params, because the placement rules
 * differ between UI types. Orientation changes go to the layout and may shift or re-margin the
 * rotatable holders.
 */
package com.huawei.camera2.uiservice.container;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.IntelligenceCompositionTipsContainer;
import com.huawei.camera2.ui.container.IntelligenceSceneLayout;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.util.BalProductUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Intelligence scene area.
 */
public class IntelligenceSceneArea implements Container, ContainerAdapterInterface
{
    private static final String TAG = "IntelligenceSceneArea";

    private IntelligenceSceneLayout layout;
    private ViewGroup mRotatableContainer;
    private ViewGroup mRotateCompositionTipsContainer = null;
    private RelativeLayout intelligenceScrollBarLayoutContainer;
    /**
     * Views received through addExternalView, kept in insertion order without duplicates;
     * refreshUi places them again and the removal methods drop them.
     */
    private List<View> addedViews = new ArrayList(10);
    private UiType uiType;
    /**
     * Last orientation accepted by onOrientationChanged; it stays 0 until the first one arrives
     * and is read by updateRotatableContainerPos.
     */
    private int mOrientation;

    public IntelligenceSceneArea(@NonNull ViewGroup parentView, @NonNull PlatformService platformService, MoveManagerInterface moveManager)
    {
        ViewStub viewStub = (ViewStub) parentView.findViewById(R.id.intelligence_scene_layout_stub);
        // If no stub is found, none of the view fields are set and the area has no layout, so most
        // methods return early.
        if (viewStub != null)
        {
            viewStub.inflate();
            layout = (IntelligenceSceneLayout) parentView.findViewById(R.id.intelligence_scene);
            mRotatableContainer = (ViewGroup) parentView.findViewById(R.id.master_ai_tip_holder);
            intelligenceScrollBarLayoutContainer = (RelativeLayout) parentView.findViewById(R.id.intelligence_scroll_bar_layout_container);
            // Stored as a plain ViewGroup; the methods that need the tips-specific calls cast it
            // back to IntelligenceCompositionTipsContainer.
            mRotateCompositionTipsContainer = (IntelligenceCompositionTipsContainer) parentView.findViewById(R.id.intelligence_composition_tip_rotatable);
            ((IntelligenceCompositionTipsContainer) mRotateCompositionTipsContainer).init();
            SmartAssistantService smartAssistantService = platformService.getService(SmartAssistantService.class);
            if (smartAssistantService != null)
            {
                smartAssistantService.addSmartAssistantCallback(new SmartAssistantService.SmartAssistantCallback()
                {
                    @Override
                    public void onScenePositionConflict(boolean isUndetermined)
                    {
                        // A determined scene position shows the whole scene layout; an
                        // undetermined one hides it with GONE.
                        if (isUndetermined == false)
                        {
                            layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            layout.setVisibility(View.GONE);
                        }
                    }
                    
                    @Override
                    public void onAutoSwitchEnter(int sceneMode)
                    {
                    }
                    
                    @Override
                    public void onManualSwitchExit(int sceneMode)
                    {
                    }
                });
            }
            if (moveManager != null)
            {
                moveManager.addChildMoveable(layout);
            }
        }
    }
    
    /**
     * Builds a new wrap-content params object for each remembered view, so rules added under the
     * previous UI type do not carry over. setLayoutParams only fills in a missing params object,
     * while addView in setViewParams always receives the new one.
     */
    private void refreshUi()
    {
        if (layout == null)
        {
            return;
        }

        for (View addedView : addedViews)
        {
            // A view that still has a parent cannot be added to another ViewGroup, so each view is
            // detached before it is placed again.
            UiUtil.removeParentView(addedView);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (addedView.getLayoutParams() == null)
            {
                addedView.setLayoutParams(layoutParams);
            }
            setViewParams(addedView, layoutParams);
        }
    }

    @Override
    public View getView()
    {
        return layout;
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> renders)
    {
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isMirror)
    {
        // An orientation of -1 is ignored, and so is any call when the stub was not inflated.
        if (orientation == -1 || mRotateCompositionTipsContainer == null)
        {
            return;
        }
        mOrientation = orientation;
        layout.setOrientation(orientation);
        // mOrientation is assigned first because updateRotatableContainerPos reads it.
        updateRotatableContainerPos();
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD)
        {
            ((IntelligenceCompositionTipsContainer) mRotateCompositionTipsContainer).updateMargin(mOrientation);
        }
        if (uiType == UiType.PHONE)
        {
            // On the phone UI type the composition tips holder is kept at zero rotation whatever
            // the orientation.
            mRotateCompositionTipsContainer.setRotation(0f);
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean isOpeningCamera)
    {
        // The type is stored before both calls because they branch on it.
        this.uiType = uiType;
        updateRotatableContainerPos();
        refreshUi();
    }


    @Override
    public void addExternalView(View view)
    {
        if (view == null)
        {
            return;
        }

        // With no layout, the view is neither attached nor remembered, so a later refreshUi will
        // not place it either.
        if (layout != null)
        {
            UiUtil.removeParentView(view);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (view.getLayoutParams() == null)
            {
                view.setLayoutParams(layoutParams);
            }

            // Add this to list, so when the ui type changes, the param can be set again. otherwise, the rule of param which set
            // previously may be invalid
            if (!addedViews.contains(view))
            {
                addedViews.add(view);
            }
            setViewParams(view, layoutParams);
        }
    }

    @Override
    public void removeExternalView(View view)
    {
        // The view may sit in any of the four holders, depending on its tag and the UI type, so it
        // is removed from all of them; removeView does nothing for a view that is not a child.
        removeViewFromLayout(view);
        addedViews.remove(view);
    }

    @Override
    public void removeAllExternalViews()
    {
        Log.debug(TAG, "removeAllExternalViews, do remove views");
        for (View v : addedViews)
        {
            removeViewFromLayout(v);
        }
        // The list is cleared only after the loop, so it is not changed while being iterated.
        addedViews.clear();
    }

    private void removeViewFromLayout(View view)
    {
        if (layout != null)
        {
            layout.removeView(view);
        }
        if (intelligenceScrollBarLayoutContainer != null)
        {
            intelligenceScrollBarLayoutContainer.removeView(view);
        }
        if (mRotatableContainer != null)
        {
            mRotatableContainer.removeView(view);
        }
        if (mRotateCompositionTipsContainer != null)
        {
            mRotateCompositionTipsContainer.removeView(view);
        }
    }

    private void setViewParams(View view, LayoutParams layoutParams)
    {
        // The scene icon goes to the bottom centre of the scene layout, with a left margin of
        // scene_area_padding and a bottom margin of scene_area_padding_bottom.
        if ("view_tag_intelligence_scene_icon".equals(view.getTag()))
        {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(layout.getResources().getDimensionPixelSize(R.dimen.scene_area_padding), 0, 0,
                    layout.getResources().getDimensionPixelSize(R.dimen.scene_area_padding_bottom));
            layout.addView(view,layoutParams);
        }
        else if ("view_tag_intelligence_scene_tips".equals(view.getTag()))
        {
            // The scene tips also go to the bottom centre of the scene layout, with a start margin
            // and the 16:9 bottom margin.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMarginStart(layout.getResources().getDimensionPixelSize(R.dimen.scene_tips_padding));
            layoutParams.bottomMargin = layout.getResources().getDimensionPixelSize(R.dimen.scene_tips_margin_bottom_16_9);
            layout.addView(view,layoutParams);
        }
        else if ("view_tag_intelligence_smart_assistant_indicatorbar".equals(view.getTag())
                || "view_tag_intelligence_smart_assistant_tips".equals(view.getTag()))
        {
            layoutParams.bottomMargin = getMasterAiBottomMargin();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Only the view whose id is mode_indicator_bar moves into the rotatable holder, and
            // only on TAH_FULL or LAND_PAD; the assistant tips view always stays in the scene
            // layout.
            if (R.id.mode_indicator_bar == view.getId() && ((uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD)))
            {
                addViewToContainer(view,layoutParams);
            }
            else
            {
                layout.addView(view,layoutParams);
            }

        }
        else if ("view_tag_intelligence_smart_assistant_composition_tip".equals(view.getTag()))
        {
            //Tah LandPad adjust the ai tips based on the layout orientation
            if (uiType == UiType.LAND_PAD || uiType == UiType.TAH_FULL)
            {
                // On other UI types the view is passed to the composition tips holder through
                // addContent, which receives none of the layout params built here.
                addViewToContainer(view, layoutParams);
            }
            else
            {
                ((IntelligenceCompositionTipsContainer) mRotateCompositionTipsContainer).addContent(view);
            }
        }
        else if ("view_tag_intelligence_smart_assistant_scroll_bar".equals(view.getTag()))
        {
            layoutParams.bottomMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Without a scroll-bar holder the view stays remembered in addedViews but is not
            // attached anywhere.
            if (intelligenceScrollBarLayoutContainer != null)
            {
                intelligenceScrollBarLayoutContainer.addView(view,layoutParams);
            }
        }
        else
        {
            // Any other tag, including a view with no tag, goes to the rotatable holder.
            addViewToContainer(view, layoutParams);
        }
    }

    /**
     * Returns the bottom margin for the master AI views, or 0 without a layout.
     */
    private int getMasterAiBottomMargin()
    {
        if (layout == null)
        {
            return 0;
        }

        int iconMargin = layout.getResources().getDimensionPixelSize(R.dimen.scene_area_icon_margin_bottom);
        if (uiType == UiType.BAL_FOLD)
        {
            Rect fixedRect = BaseUiModel.from(layout.getContext()).getFixedPreviewPlaceHolderRect().get();
            // On BAL_FOLD the margin moves with the fixed preview rectangle. For example, a base
            // of 40, a rect bottom of 1200, a toggle holder height of 80 and a half height of 1000
            // give 40 + 1200 - 80 - 1000 = 160.
            iconMargin = iconMargin + fixedRect.bottom - AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height) - BalProductUtil.getHalfHeight(layout.getContext());
        }
        return iconMargin;
    }

    private void addViewToContainer(View view, LayoutParams layoutParams)
    {
        if (mRotatableContainer == null)
        {
            // Without the rotatable holder the view is logged and dropped, though it stays in
            // addedViews.
            Log.info(TAG, "mRotatableContainer == null");
            return;
        }
        mRotatableContainer.addView(view, layoutParams);
    }

    /**
     * to change master ai views move up based on different ui type
     */
    private void updateRotatableContainerPos()
    {
        // Only LAND_PAD changes the translation, so on other UI types the holder keeps whatever
        // translation it last had.
        if (mRotatableContainer == null)
        {
            return;
        }

        if (uiType == UiType.LAND_PAD)
        {
            // At 0 or 180 degrees the holder is lifted by the toggle holder height; at 90 or 270
            // it goes back to 0. For example, 180 % 180 = 0 lifts it, while 90 % 180 = 90 resets
            // it.
            mRotatableContainer.setTranslationY(mOrientation % 180 == 0 ? -AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height) : 0);
        }
    }
}
