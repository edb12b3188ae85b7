/*
 * A single adapter that implements five listener interfaces and sends each callback to the one
 * target given at construction. The scroll-bar, rotation, user-guide and refresh callbacks each
 * forward to one method of the class the target is cast to. onCommitContent turns an input-method
 * commit into a ContentInfoCompat and hands it to the target as a View. Only the callbacks whose
 * cast matches the target's real type can be used with a given adapter.
 */
package androidx.core.view.inputmethod;

import android.content.ClipData;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.ui.element.CameraIconSwitchView;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarToggleHolder;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarTransientViewHolder;
import com.huawei.camera2.utils.RotateHelper;

/**
 * One adapter for several listener interfaces; each callback casts its target to the type it needs,
 * so a target of any other type throws ClassCastException.
 */
public final class TargetListenerAdapter implements InputConnectionCompat.OnCommitContentListener,
        UserGuideLayout.UserGuideStateChangedListener, RotateHelper.OnSetRotationListener,
        EffectBarTransientViewHolder.OnShownScrollBarChangedListener,
        EffectRotateOptionImageScrollBar.RefreshScrollBarListener {
    // Target of the callback; its concrete type depends on which listener is used.
    public final KeyEvent.Callback target;

    /**
     * The target is stored as given, and its type is not checked until a callback casts it.
     */
    public TargetListenerAdapter(KeyEvent.Callback target) {
        this.target = target;
    }

    @Override
    public final void onShownScrollBarChanged(View view) {
        EffectBarToggleHolder.updateArViews((EffectBarToggleHolder) this.target, view);
    }

    @Override
    public final void setRotation(int rotation) {
        ((CameraIconSwitchView) this.target).setRotation(rotation);
    }

    @Override
    public final void onUserGuideExit() {
        CameraActivity.finishUserGuide((CameraActivity) this.target);
    }

    @Override
    public final void onRefreshScrollBarListener() {
        ((XmageRotateOptionImageScrollBar) this.target).activateAdapter();
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // The cast runs before the permission request, so a target that is not a View throws
        // before any permission is asked for.
        View view = (View) this.target;
        // Flag bit 1 requests read permission on the content URI; if that fails, the commit is
        // rejected.
        if ((flags & 1) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // unwrap yields the platform InputContentInfo held by the compat object. It is stored
            // under the extra key, so it travels with the content to the view.
            InputContentInfo inputContentInfoFwk = (InputContentInfo) inputContentInfo.unwrap();
            // Copies any given bundle so that the caller's extras do not receive the added entry.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoFwk);
        }
        // The clip holds the content's description and one item with the content URI. The link URI
        // and the extras are set on the builder, not on the clip.
        ClipData clip = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        // Source 2 is the input-method source constant of ContentInfoCompat.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, 2);
        builder.setLinkUri(inputContentInfo.getLinkUri());
        // When flag bit 1 is clear, opts is passed through unchanged and may be null.
        builder.setExtras(opts);
        // performReceiveContent returns the part the view did not consume; null means it took
        // everything, so the commit counts as handled.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
