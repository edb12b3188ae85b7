/*
 * A check box that resolves a themed context, then reads two styled attributes: a button tint at
 * index 0, applied at once, and a flag at index 1. When the view is attached, the flag is set and
 * no button tint exists, a four-state tint list is built from three theme colors, cached in
 * tintList and applied. An explicit tint is therefore kept.
 */
package material.checkable;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

import ui.theme.StyleContextWrapper;

public final class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * State sets are listed in the same order as the colors array built on attach; ColorStateList
     * takes the first set that matches, so enabled and checked is tested first.
     */
    private static final int[][] checkedStateList =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    private boolean useMaterialTint;

    @Nullable private ColorStateList tintList;

    public MaterialCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(StyleContextWrapper.resolveThemedContext(context, attrs, 2130969594, 2131952877), attrs);
        TypedArray attributes;
        attributes = ThemeEnforcement.obtainStyledAttributes(this.getContext(), attrs, R.styleable.MaterialCheckBox, 2130969594, 2131952877);

        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(this.getContext(), attributes, 0));
        }

        this.useMaterialTint = attributes.getBoolean(1, false);
        // The TypedArray is recycled only after both reads, since it cannot be read afterwards.
        attributes.recycle();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Apply the material tint only when no button tint has been set
        if (useMaterialTint && CompoundButtonCompat.getButtonTintList(this) == null) {
             useMaterialTint = true;
             // The list is built once and reused on later attaches.
             if (tintList == null) {
                 int disabledCtrlNormalColor = MaterialColors.getColor(this, 2130968783);
                 int ctrlActivatedColor = MaterialColors.getColor(this, 2130968797);
                 int ctrlHightLightColor = MaterialColors.getColor(this, 2130968812);
                 // Each color layers an overlay over ctrlHightLightColor at an alpha: full for
                 // enabled checked, 0.54 for enabled unchecked and 0.38 for both disabled states.
                 int[] colors = new int[] {
                         MaterialColors.layer(ctrlHightLightColor, disabledCtrlNormalColor, 1.0f),
                         MaterialColors.layer(ctrlHightLightColor, ctrlActivatedColor, 0.54f),
                         MaterialColors.layer(ctrlHightLightColor, ctrlActivatedColor, 0.38f),
                         MaterialColors.layer(ctrlHightLightColor, ctrlActivatedColor, 0.38f)
                 };
                 tintList = new ColorStateList(checkedStateList, colors);
             }
             CompoundButtonCompat.setButtonTintList(this, tintList);
        }
    }
}
