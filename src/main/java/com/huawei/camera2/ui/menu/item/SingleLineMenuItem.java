/*
 * Builds a one-row menu entry with an icon, title, optional remark, value text and a trailing
 * indicator group, and serves as a MenuItem. The constructor inflates the car or regular layout
 * into this view, applies a foldable or default background, German hyphenation and an RTL-mirrored
 * arrow, then keeps the child views that the setters change. setCurrentValue posts its text update
 * to the main thread, where both beauty mode names are shown as one label. setEnabled and setGray
 * dim the row by alpha, and setTitle should run before setEnabled because the auxiliary line check
 * compares the stored title.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import device.FoldableUtil;

public class SingleLineMenuItem extends LinearLayout implements MenuItem {

    // default margin values for car product
    private static final int MARGIN_START_VALUE_LAYOUT = AppUtil.dpToPixel(24);
    /**
     * Together with the value line start margin above, these are car layout sizes used by
     * resetMenuItemLayoutParams: the gap above the value line and the start margin of the
     * indicator.
     */
    private static final int MARGIN_BOTTOM_TEXT_VALUE = AppUtil.dpToPixel(12);
    private static final int MARGIN_START_INDICATOR = AppUtil.dpToPixel(16);

    protected final LayoutInflater inflater;
    protected final Context context;

    protected LinearLayout indicator;
    protected TextView tvTitle;
    protected TextView tvRemark;
    protected TextView tvValue;
    protected ImageView icon;
    protected ImageView spacing;

    protected LinearLayout singleItem;

    protected LinearLayout valueLineLayout;
    protected LinearLayout titleLineLayout;
    /**
     * Kept for setEnabled, which compares it with the auxiliary line menu name.
     */
    private String title;

    public SingleLineMenuItem(Context context) {
        this(context, null);
    }

    public SingleLineMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SingleLineMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }
    /**
     * 初始化一行布局单子项
     */
    private void initView() {
        // Inflate menu item layout.
        View view;
        // Car products get their own layout, and the lookups below use the same ids for both
        // layouts.
        if (ProductTypeUtil.isCarProduct()) {//智能车机布局
            view = inflater.inflate(R.layout.single_line_menu_item_for_car, this);
        } else {
            view = inflater.inflate(R.layout.single_line_menu_item, this);
        }
        // inflate with this as root returns this view, so the branch always runs and
        // singleSlideCard is this item.
        if (view instanceof LinearLayout) {
            LinearLayout singleSlideCard = (LinearLayout) view;

            // The resource model is bound to the first inflated child, not to this item.
            UiModelManager.getInstance(getContext()).bindModel(singleSlideCard.getChildAt(0), HwResourceModel.class);
            singleItem = (LinearLayout) singleSlideCard.findViewById(R.id.single_item);
            if (FoldableUtil.isFoldable()) {
                singleItem.setBackgroundResource(R.drawable.foldable_item_background);
            } else {
                // Without a foldable, the title line gets the default background instead, and the
                // null check allows a layout without that id.
                View foldableItem = findViewById(R.id.title_line);
                if (foldableItem != null) {
                    foldableItem.setBackgroundResource(R.drawable.default_item_background);
                }
            }
            // Initialize views.
            icon = singleSlideCard.findViewById(R.id.slide_card_icon);
            tvTitle = singleSlideCard.findViewById(R.id.slide_card_title);//一行布局标题
            tvRemark = singleSlideCard.findViewById(R.id.slide_card_remark);//一行布局设置
            spacing = singleSlideCard.findViewById(R.id.remark_spacing);//一行布局设置距离标题的间距
            // The remark starts hidden; setRemark shows it only when given non-null text.
            tvRemark.setVisibility(View.GONE);
            tvValue = singleSlideCard.findViewById(R.id.slide_card_value);//一行布局值显示位置
            // 德语标题较长，需要断字换行
            if (LocalizeUtil.isGerman()) {
                tvTitle.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
                tvTitle.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                ViewGroup.LayoutParams layoutParams = tvValue.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    linearLayoutParams.setMarginStart(AppUtil.dpToPixel(1));
                    tvValue.setLayoutParams(linearLayoutParams);
                }
            }

            ImageView slideCardIndicator = singleSlideCard.findViewById(R.id.slide_card_indicator);//一行布局子菜单
            if (DevkitUiUtil.isLayoutDirectionRtl(getContext())) {
                // Mirrors the arrow for right-to-left layouts so that it points toward the end
                // side.
                slideCardIndicator.setRotation(180f);
            }
            indicator = (LinearLayout) singleSlideCard.findViewById(R.id.title_text_group);
            titleLineLayout = (LinearLayout) singleSlideCard.findViewById(R.id.title_line);
            valueLineLayout = (LinearLayout) singleSlideCard.findViewById(R.id.value_line);
        }
    }

    private void updateValueText(String value) {
        // Both beauty mode names, the OTA one and the plain one, are shown as the newer beauty
        // label; any other value is shown unchanged.
        if (!getResources().getString(R.string.mode_beauty_ota).equals(value)
                && !getResources().getString(R.string.mode_beauty).equals(value)) {
            tvValue.setText(value);
        } else {
            tvValue.setText(getResources().getString(R.string.mode_beauty_new));
        }
    }

    public View getSingleItem() {
        return singleItem;
    }
    /**
     * 设置一行布局的是否显示子菜单
     */
    public void isShowIndicator(boolean isShow) {
        // Nothing changes when the layout gave no indicator group.
        if (indicator == null) {
            return;
        }

        indicator.setVisibility(isShow ? VISIBLE : GONE);
    }
    /**
     * 一行布局变成车机模式，标题在上，值在下
     */
    @Override
    public void resetMenuItemLayoutParams() {
        // Stacks title and value vertically, stretches the value line to full width, then sets
        // margins and alignment to match.
        titleLineLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = valueLineLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.width = LayoutParams.MATCH_PARENT;
            linearLayoutParams.leftMargin = MARGIN_START_VALUE_LAYOUT;
            linearLayoutParams.topMargin = MARGIN_BOTTOM_TEXT_VALUE;
            valueLineLayout.setLayoutParams(linearLayoutParams);
        }
        layoutParams = indicator.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.setMarginStart(MARGIN_START_INDICATOR);
            indicator.setLayoutParams(linearLayoutParams);
        }
        tvValue.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }

    @Override
    public void resetTouchRectForCar() {
        //设置车机布局的TouchRect，目前无用
    }

    /**设置一行布局值*/
    public void setCurrentValue(String value) {
        // The text is set on the main thread through HandlerThreadUtil, so callers on other
        // threads can pass values; the update may happen after this method returns.
        HandlerThreadUtil.runOnMainThread(() -> updateValueText(value));
    }

    /**
     * 是否显示分割线，目前无用
     */
    @Override
    public void setDividerVisibility(boolean isShow) {
    }
    /**
     * 是否可选
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the auxiliary line item is made clickable when disabled and not clickable when
        // enabled; this depends on setTitle having stored the title.
        if (AppUtil.getString(R.string.menu_auxiliary_line).equals(title)) {
            //辅助线菜单项禁用时仍可点击
            setClickable(!enabled);
        }
        float alpha;
        if (!enabled) {
            // Disabled rows draw the icon and texts at 30 percent opacity; unlike setGray, the
            // indicator keeps its alpha here.
            alpha = 0.3f;
            icon.setAlpha(0.3f);
        } else {
            alpha = 1.0f;
            icon.setAlpha(1.0f);
        }
        tvTitle.setAlpha(alpha);
        tvRemark.setAlpha(alpha);
        tvValue.setAlpha(alpha);
    }

    /**
     * Dims the row like setEnabled but leaves the enabled and clickable state alone, and also dims
     * the indicator.
     */
    public void setGray(boolean isGray) {
        float alpha;
        if (isGray) {
            alpha = 0.3f;
        } else {
            alpha = 1.0f;
        }
        icon.setAlpha(alpha);
        tvTitle.setAlpha(alpha);
        indicator.setAlpha(alpha);
        tvValue.setAlpha(alpha);
        tvRemark.setAlpha(alpha);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setIndicator(View indicator1) {
        // Replaces whatever the indicator group held, so it ends up holding only the given view.
        indicator.removeAllViews();
        indicator.addView(indicator1);
    }

    public void setRemark(String remark) {
        // Null hides the remark; the spacing is shown with a remark, and its visibility is left as
        // it is when the remark is cleared.
        if (null != remark) {
            tvRemark.setText(remark);
            tvRemark.setVisibility(View.VISIBLE);
            spacing.setVisibility(View.VISIBLE);
        } else {
            tvRemark.setText(null);
            tvRemark.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // Stored as well as shown so that setEnabled can recognise the auxiliary line item.
        this.title = title;
        tvTitle.setText(title);
    }
}
