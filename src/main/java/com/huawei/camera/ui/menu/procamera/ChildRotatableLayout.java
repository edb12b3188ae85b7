/*
 * Container that rotates each ArcMenuItemLayout child about its own centre by that item's arc
 * angle, using static child transformations. Other children keep the default transform. hide also
 * hides a linked menu view group, so ArcMenuGroup can close a submenu together with its group.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.huawei.camera.ui.menu.AbstractMenuViewGroup;

public class ChildRotatableLayout extends RelativeLayout {

    private Camera mCamera = new Camera();
    private AbstractMenuViewGroup mMenuViewGroup;

    public ChildRotatableLayout(Context context) {
        super(context);
    }

    public ChildRotatableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildRotatableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without this flag, getChildStaticTransformation is not consulted when children are
        // drawn.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (!(child instanceof ArcMenuItemLayout)) {
            return super.getChildStaticTransformation(child, t);
        }

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        float centerX = child.getWidth() / 2.0f;
        float centerY = child.getHeight() / 2.0f;

        // Saving and restoring keeps the camera's rotation from building up across children and
        // frames.
        mCamera.save();
        final Matrix matrix = t.getMatrix();

        ArcMenuItemLayout arcLayout = (ArcMenuItemLayout) child;
        mCamera.rotateZ(-arcLayout.getAngle());

        mCamera.getMatrix(matrix);

        // Moving the pivot to the child's centre before the rotation and back after it makes the
        // item turn in place rather than about its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        mCamera.restore();
        return true;
    }

    public void setMenuViewGroup(AbstractMenuViewGroup mMenuViewGroup) {
        this.mMenuViewGroup = mMenuViewGroup;
    }

    public void hide() {
        if (mMenuViewGroup != null) {
            mMenuViewGroup.hide();
        }
        this.setVisibility(View.GONE);
    }
}
