/*
 * Forwards a click to ClipsReviewPage.showRemakeDialog, passing the stored page, a String payload
 * and the stored Context. The kind is kept but does not change which call is made.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.shared.story.ui.ClipsReviewPage;

public final class DialogClickListener implements View.OnClickListener {
    public final Context context;
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * The parameter order differs from the field order: target, payload, context, then kind.
     */
    public DialogClickListener(Object target, Object payload, Context context, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Context context = this.context;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            // Every kind comes here, so payload must then be a String and target a
            // ClipsReviewPage.
            default:
                ClipsReviewPage.showRemakeDialog((ClipsReviewPage) target, (String) payload, context);
                return;
        }
    }
}
