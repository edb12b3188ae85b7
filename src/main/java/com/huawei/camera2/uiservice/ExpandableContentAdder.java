/*
 * Runnable that builds a resolution description layout from the owner's context and the feature
 * environment, then appends it to a menu expandable view. All three references are fixed at
 * construction. The layout is only built when run is called, so building happens on whichever
 * thread executes the task.
 */
package com.huawei.camera2.uiservice;

import android.widget.LinearLayout;

import app.resolution.ResolutionDescriptionHelper;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.uiservice.widget.ex.MenuExpandableView;

/**
 * 为可展开菜单视图新增描述内容视图的任务
 */
final class ExpandableContentAdder implements Runnable {
    /**
     * The expandable view receiving the content
     */
    final MenuExpandableView contentView;

    /**
     * The reference to feature environment
     */
    final FunctionEnvironmentInterface environment;

    /**
     * The reference to UI service
     */
    final UiServiceImpl owner;

    ExpandableContentAdder(final UiServiceImpl owner, final MenuExpandableView contentView,
                           final FunctionEnvironmentInterface environment) {

        this.owner = owner;
        this.contentView = contentView;
        this.environment = environment;
    }

    @Override
    public final void run() {
        LinearLayout decV = ResolutionDescriptionHelper.createResolutionDescription(owner.context, environment);
        // A null second argument is passed with the new content view.
        contentView.addContentView(decV, null);
    }
}
