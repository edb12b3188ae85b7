/*
 * Drives a RecyclerView strip of image options: each item has an icon, an optional title and a
 * value, and the strip shows one selected item and turns every item view with the device
 * orientation. setData supplies the items, and onBindViewHolder renders each one. Binding also
 * records the holder in viewHolderMap (keyed by value) and in viewHolders, so later selection and
 * rotation changes can restyle views without a rebind. A click runs handleClick, then
 * performItemClick, then setValue, then updateCurrentItem, which moves the highlight and tells the
 * OnScrollBarChangedListener. Bus orientation events reach applyRotation through a RotateHelper.
 * For COSPLAY_TEMPLATE, EffectBarDataController callbacks and long presses drive per-item
 * download, delete and failure icons through each Item's itemState.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import app.beauty.FeatureViewUtil;

import logging.StringLogUtil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.extra.Persistent;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.RotatableImageView;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.ui.utils.resource.EffectBarDataController;
import com.huawei.camera2.ui.utils.resource.ResourceChangeCallback;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import app.shortcut.AltProductUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the ResourceChangeCallback for EffectBarDataController. Selection is tracked two
 * ways: by value in currentItemValue and by index in mCurrentPosition. The two must be kept in
 * step whenever the list changes.
 */
public class RotateOptionImageScrollBarAdapter extends RecyclerView.Adapter<RotateOptionImageScrollBarAdapter.ViewHolder> implements ResourceChangeCallback {
    private static final int INDEX_2 = 2;
    private static final int MARQUEE_LIMIT = -1;
    private static final int MIRROR_INVERSION = -1;
    private static final String TAG = "RotateOptionImageScrollBarAdapter";
    /**
     * Each bind appends its holder here, and applyRotation and itemFocus walk the whole list.
     * Rotation sets absolute values, so a holder listed more than once just gets the same result
     * again.
     */
    List<ViewHolder> viewHolders = new ArrayList(10);
    private boolean isAntiColorBlackBg;
    /**
     * Replaced as a whole by setData. Entries can be null, which is why most callbacks check the
     * item before using it.
     */
    private List<Item> itemList = new ArrayList(10);
    /**
     * Value of the selected item, empty until setValue first runs. It is the key used to find the
     * highlighted holder in viewHolderMap, and binds compare each item's value to it to decide the
     * selected look.
     */
    private String currentItemValue = "";
    private ColorStateList currentItemColor;
    /**
     * Maps each item value to the holder last bound for it. The download, delete and selection
     * callbacks use it to restyle a visible view in place.
     */
    private Map<String, ViewHolder> viewHolderMap = new HashMap(30);
    private OnScrollBarChangedListener mOnScrollBarChangeListener;
    private Context mContext;
    /**
     * Index of the selected item in itemList. It is recomputed by setData, reverseData, setValue,
     * a click and any bind of the selected item.
     */
    private int mCurrentPosition = 0;
    /**
     * Last angle applied by applyRotation, kept so that holders bound afterwards are turned to the
     * same angle.
     */
    private int degree = 0;
    /**
     * True while the COSPLAY_TEMPLATE strip is in delete mode. A long press sets it and
     * exitEditMode clears it; download completion and state-icon clicks read it.
     */
    private boolean isDeletedState = false;
    /**
     * How long, in milliseconds, the barrier inserted on a click stays before the handler removes
     * it.
     */
    private final Long dalayTime = 1200L;
    private UserActionBarrier barrierAllExceptShutter = new UserActionBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER);
    /**
     * Reverses the item order only on products for which
     * ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() holds, and only when the UI type
     * really changed. A repeated notification with isChanged false therefore cannot flip the list
     * back.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = (uiType, isChanged) -> {
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && isChanged) {
            reverseData();
        }
    };
    /**
     * Main-looper handler, used both to remove the click barrier after the delay and to run
     * setMarquee's view changes on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered on the camera preview. A finger going down on the preview leaves delete mode;
     * returning false lets the preview go on handling the touch.
     */
    private View.OnTouchListener touchStateCallBack = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            RotateOptionImageScrollBarAdapter.this.handlePreviewAreaTouch();
            return false;
        }
    };
    /**
     * Created lazily by onOrientationChanged, which the constructor triggers. Methods that read
     * getTargetDegree depend on that first event having arrived.
     */
    private RotateHelper rotateHelper;
    private EffectBarDataController effectBarDataController;
    private FeatureId featureId;
    private UserActionService userActionService;

    /**
     * The order matters here: the orientation is applied before bus registration so rotateHelper
     * exists by the time any holder is bound.
     */
    public RotateOptionImageScrollBarAdapter(Context context, @NonNull Bus bus, FeatureId featureId2, @NonNull UserActionService userActionService2) {
        Log.debug(TAG, "Init OptionImageScrollBarAdapter ...");
        this.mContext = context;
        this.featureId = featureId2;
        this.userActionService = userActionService2;
        // Text colour used for the selected item's title in every selection path.
        this.currentItemColor = AppUtil.getThemeContext().getColorStateList(2131101090);
        // Reads the sticky orientation event from the bus and feeds it straight into
        // onOrientationChanged, creating rotateHelper and setting the starting angle.
        HandlerThreadUtil.runOnMainThread(true, () -> onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus)));
        // Registers the @Subscribe methods, onOrientationChanged and onAntiColorEvent. Being
        // sticky, the anti-colour handler gets the last posted event right away.
        bus.register(this);
        this.effectBarDataController = EffectBarDataController.getInstance(context);
        // Only the COSPLAY_TEMPLATE strip listens for resource download and delete callbacks.
        if (isHwCosplayMode()) {
            this.effectBarDataController.addResourceChangeCallback(this, "RotateOptionImageScrollBarAdapter");
        }
        // The preview touch listener is added only when the context is a CameraActivity with a
        // real UiController. In every other context the preview-touch exit from delete mode does
        // not exist.
        if (this.mContext instanceof CameraActivity) {
            UiController mUiController = ((CameraActivity) this.mContext).getUiController();
            if (!(mUiController == null || mUiController == EmptyUIController.getInstance())) {
                ((CameraApi2Module) mUiController).addPreviewTouchListener(this.touchStateCallBack, null);
            }
        }
        // Lets UI type changes reach uiTypeChangedCallback.
        ActivityUtil.getUiService(this.mContext).addUiTypeCallback(this.uiTypeChangedCallback);
    }

    /**
     * Runs after the selection styling in onBindViewHolder. An untitled item never gets the
     * selected look, so this themed border is what it ends up showing.
     */
    private void addBorderForNoTitle(ViewHolder viewHolder, String title) {
        if (title == null) {
            Log.debug(TAG, "addBorderForNoTitle!");
            FeatureViewUtil.setImageDrawableFromTheme(2131230999, viewHolder.maskImageViewBorder);
        }
    }

    /**
     * Picks the icon source in order: a Drawable, then a non-empty URI loaded through Glide. With
     * neither, nothing is loaded into the image.
     */
    private void drawableSet(Item option, ViewHolder viewHolder) {
        Drawable modeImageIcon = option.icon;
        String modeImageIconUri = option.iconUri;
        if (modeImageIcon != null) {
            Log.debug(TAG, "drawableSet : load image Drawable");
            // The portrait Drawable and the optional landscape resource are stored on the holder,
            // so updateImageToRotate can swap them when the orientation changes.
            viewHolder.saveIcon(modeImageIcon, option.landscapeIconId);
            updateImageToRotate(viewHolder);
        } else if (modeImageIconUri == null || StringUtil.isEmptyString(modeImageIconUri)) {
            Log.debug(TAG, "drawableSet : Drawable and uri null, no iamge to load");
        } else {
            Log.debug(TAG, "drawableSet : modeImage null, use Glide load image");
            // COSPLAY_TEMPLATE shows a placeholder right away, because the Glide load finishes
            // later.
            if (isHwCosplayMode()) {
                viewHolder.imageView.setImageDrawable(AppUtil.getDrawable(2131231738));
            }
            loadItemIcons(modeImageIconUri, viewHolder.imageView);
        }
    }

    /**
     * Leaves delete mode in COSPLAY_TEMPLATE. Items that are downloading or not selectable keep
     * their state, and items still needing a download keep DOWNLOAD_ICON instead of going back to
     * INIT. The walk stops at the first null entry, and no redraw is requested here;
     * handlePreviewAreaTouch does that.
     */
    private void exitEditMode() {
        if (isHwCosplayMode()) {
            this.isDeletedState = false;
            for (Item option : this.itemList) {
                if (option == null) {
                    return;
                }
                if (option.itemState != ItemStateType.DOWNLOADING && option.isSelectable == true) {
                    option.isShowingDeleteIcon = false;
                    if (!option.isNeedToDownload) {
                        option.itemState = ItemStateType.INIT;
                    }
                }
            }
        }
    }

    /**
     * Finds the first selectable item whose value equals currentItemValue and falls back to 0 when
     * none matches. Example: values [a, b, c] with "b" current give 1; if b is not selectable the
     * result is 0. Every value must be non-null, since equals is called on it.
     */
    private int getSelectItemPosition(List<Item> itemList2) {
        int size = itemList2.size();
        for (int i = 0; i < size; i++) {
            if (itemList2.get(i).value.equals(this.currentItemValue) && itemList2.get(i).isSelectable) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On a folded Alta device with an anti-colour black background, the border is tinted with
     * DevkitUiUtil's anti-colour. Everywhere else the themed drawable is returned unchanged.
     */
    private Drawable getSelectedBorder() {
        Drawable drawable = AppUtil.getThemeContext().getDrawable(getSelectedBorderDrawable());
        if (AltProductUtil.isAltaFolded() && this.isAntiColorBlackBg) {
            drawable.setColorFilter(DevkitUiUtil.getAntiColor(), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * VLOG_TEMPLATE uses its own border resource; every other feature shares one.
     */
    private int getSelectedBorderDrawable() {
        return this.featureId == FeatureId.VLOG_TEMPLATE ? 2131231005 : 2131231752;
    }

    /**
     * Ignores holders without an adapter position (-1). A second click on the current item is
     * dropped, except for FREEDOM_CREATION_VIDEO_MUSIC and COSPLAY_TEMPLATE, where it goes through
     * so handleItemClick can toggle the highlight.
     */
    private void handleClick(ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        if (this.mCurrentPosition != position || this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC || this.featureId == FeatureId.COSPLAY_TEMPLATE) {
            Item option = this.itemList.get(position);
            if (option == null) {
                IntLog.debugInt("OnCreateViewHolder,position = ", position, TAG);
                return;
            }
            // The item being left is the one at mCurrentPosition, not the clicked one.
            Item curOption = this.itemList.get(this.mCurrentPosition);
            // When the current item carries a Persistent draft, giveUpDraftCheck receives the
            // click as a callback. If a draft was saved, the method returns, and the click happens
            // only if that callback runs.
            if (curOption.persistentItem != null && option.isSelectable) {
                curOption.persistentItem.giveUpDraftCheck(((ContextWrapper) viewHolder.parent.getContext()).getBaseContext(), () -> performItemClick(position, option), null);
                if (curOption.persistentItem.hasBeenSaveAsDraft()) {
                    String tag = TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("current item is at draft state");
                    androidx.constraintlayout.solver.MessageJoin.debugInt(sb, this.mCurrentPosition, tag);
                    return;
                }
            }
            performItemClick(position, option);
            return;
        }
        Log.debug(TAG, "onClick mCurrentPosition == position ,return");
    }

    private void handleVelsaLiaMode(ViewHolder viewHolder) {
        // For FREEDOM_CREATION_VIDEO_MUSIC the selected look follows the stored pause state. Only
        // the string "false" gives the highlighted, scrolling look. Any other value, including the
        // default "true", gives the plain look.
        if (this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC) {
            String musicOptionPressed = PreferencesUtil.readString("persist_on_awhile", "freedom_creation_music_pause_state", "true");
            boolean marquee = false;
            if ("false".equals(musicOptionPressed)) {
                UiUtil.setOptionImageScrollBarTextSelect(viewHolder.textView, this.currentItemColor);
                viewHolder.maskImageViewBorder.setImageDrawable(AppUtil.getThemeContext().getDrawable(getSelectedBorderDrawable()));
                marquee = true;
            } else {
                UiUtil.setOptionImageScrollBarTextNormal(viewHolder.textView);
                viewHolder.maskImageViewBorder.setImageDrawable(null);
            }
            setMarquee(viewHolder, marquee);
        }
    }

    /**
     * Used when the music selection is set by code, not by a click. It reads the same pause-state
     * preference as handleVelsaLiaMode, but uses getSelectedBorder, so the anti-colour tint also
     * applies here. A null holder just means the item is not on screen.
     */
    private void handleFromAttach(ViewHolder previewHolder) {
        Log.debug(TAG, "handleFromAttach: " + previewHolder);
        String result = PreferencesUtil.readString("persist_on_awhile", "freedom_creation_music_pause_state", "true");
        boolean marquee = false;
        if ("true".equals(result)) {
            if (previewHolder == null) {
                return;
            }
            previewHolder.maskImageViewBorder.setImageDrawable(null);
            UiUtil.setOptionImageScrollBarTextNormal(previewHolder.textView);
        } else if (previewHolder == null) {
            return;
        } else {
            UiUtil.setOptionImageScrollBarTextSelect(previewHolder.textView, this.currentItemColor);
            previewHolder.maskImageViewBorder.setImageDrawable(getSelectedBorder());
            marquee = true;
        }
        setMarquee(previewHolder, marquee);
    }

    /**
     * In the music strip, clicking the current value toggles its highlight: the presence of a
     * border drawable is taken as "currently shown". A different value moves the highlight from
     * the old holder to the new one. Either holder may be null when its item is not bound.
     */
    private void handleItemClick(Item option, String desValue, ViewHolder previewHolder, ViewHolder newViewHolder) {
        Log.debug(TAG, "handleClick: " + desValue + ", previewHolder = " + previewHolder + ", newViewHolder = " + newViewHolder);
        if (desValue.equals(this.currentItemValue)) {
            if (previewHolder != null) {
                if (previewHolder.maskImageViewBorder.getDrawable() != null) {
                    previewHolder.maskImageViewBorder.setImageDrawable(null);
                    UiUtil.setOptionImageScrollBarTextNormal(previewHolder.textView);
                    setMarquee(previewHolder, false);
                } else {
                    previewHolder.maskImageViewBorder.setImageDrawable(getSelectedBorder());
                    UiUtil.setOptionImageScrollBarTextSelect(previewHolder.textView, this.currentItemColor);
                    setMarquee(previewHolder, true);
                }
            }
        } else {
            if (previewHolder != null) {
                UiUtil.setOptionImageScrollBarTextNormal(previewHolder.textView);
                previewHolder.maskImageViewBorder.setImageDrawable(null);
                setMarquee(previewHolder, false);
            }
            if (newViewHolder != null && option != null) {
                UiUtil.setOptionImageScrollBarTextSelect(newViewHolder.textView, this.currentItemColor);
                newViewHolder.maskImageViewBorder.setImageDrawable(getSelectedBorder());
                setMarquee(newViewHolder, true);
            }
        }
    }

    /**
     * Enters delete mode in COSPLAY_TEMPLATE. Every selectable item that is not downloading and
     * not already marked gets DELETE_ICON. The walk stops at the first null entry.
     */
    private void handleLongClick() {
        if (isHwCosplayMode()) {
            this.isDeletedState = true;
            for (Item option : this.itemList) {
                if (option != null) {
                    if (option.isSelectable == true) {
                        if (!(option.itemState == ItemStateType.DOWNLOADING || option.isShowingDeleteIcon)) {
                            option.itemState = ItemStateType.DELETE_ICON;
                            option.isShowingDeleteIcon = true;
                        }
                        notifyDataSetChanged();
                    }
                } else {
                    return;
                }
            }
        }
    }

    private void handlePreviewAreaTouch() {
        exitEditMode();
        notifyDataSetChanged();
    }

    /**
     * On a first finger down, grabs the current preview frame for a blur, unwrapping a
     * ContextWrapper to reach its base context. Returning false leaves click and long-click
     * handling to run as usual.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            Log.error(TAG, "touch event is ignored");
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Log.debug(TAG, "on ACTION_DOWN");
            Context context = view.getContext();
            CapturePreviewUtil.obtainCurrentFrameForBlur(context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context);
        }
        return false;
    }

    /**
     * The state icon acts only in delete mode; it then asks EffectBarDataController to delete the
     * item at this adapter position. The controller later reports back through
     * onItemDeletedCompleted.
     */
    private void handleItemStateIconClick(ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        String tag = TAG;
        androidx.activity.result.MessageLog.debugInt("current position:", position, tag);
        if (position < 0) {
            return;
        }
        if (this.itemList.get(position) == null) {
            IntLog.debugInt("itemStateIcon,position = ", position, tag);
            return;
        }
        if (this.isDeletedState) {
            this.effectBarDataController.onItemDeleted(position);
        }
    }

    /**
     * Wires the image's click, touch and long-press listeners and the state icon's click for a
     * newly created holder. Handlers look up the holder's adapter position when they run, so the
     * same listeners stay correct after the holder is rebound.
     */
    private void initLister(ViewHolder viewHolder) {
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In video mode on ProductTypeUtil.isGFProduct() devices, a click blocks every
                // user action but the shutter for dalayTime (1200 ms) before the click is handled.
                if (ModeUtil.isVideoMode(currentmode.CurrentModeHolder.getCurrentMode()) && ProductTypeUtil.isGFProduct() && RotateOptionImageScrollBarAdapter.this.userActionService != null) {
                    RotateOptionImageScrollBarAdapter.this.userActionService.insertBarrier(RotateOptionImageScrollBarAdapter.this.barrierAllExceptShutter);
                    // Lift the barrier again after the delay
                    RotateOptionImageScrollBarAdapter.this.handler.postDelayed(() -> RotateOptionImageScrollBarAdapter.this.userActionService.removeBarrier(RotateOptionImageScrollBarAdapter.this.barrierAllExceptShutter), RotateOptionImageScrollBarAdapter.this.dalayTime.longValue());
                }
                RotateOptionImageScrollBarAdapter.this.handleClick(viewHolder);
            }
        });
        viewHolder.imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return RotateOptionImageScrollBarAdapter.this.handleTouch(v, event);
            }
        });
        // The long-press handler returns false, so the long press is not consumed.
        viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                RotateOptionImageScrollBarAdapter.this.handleLongClick();
                return false;
            }
        });
        viewHolder.itemStateIcon.setOnClickListener(view -> handleItemStateIconClick(viewHolder));
    }

    /**
     * Rotates the item's relative layout, then in FREEDOM_CREATION_VIDEO_MUSIC handles icons by
     * list size. With 4 items, position 3 loses its music and play icons. With 5 items, position 4
     * loses them, and position 3 gets a colour filter on the music icon and a visible play icon.
     * Other sizes and positions are left as setItemIconByItemState drew them.
     */
    private void initSpecialMusicImageView(ViewHolder hwCosplayViewHolder, int position) {
        hwCosplayViewHolder.relativeLayout.setRotation((float) this.degree);
        if (this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC) {
            if (this.itemList.size() != 4) {
                if (this.itemList.size() != 5) {
                    Log.pass();
                    return;
                }
                if (position != 4) {
                    if (position == 3) {
                        hwCosplayViewHolder.musicIcon.setColorFilter(android.R.color.holo_red_dark);
                        FeatureViewUtil.setImageDrawableFromTheme(2131231003, hwCosplayViewHolder.playIcon);
                        hwCosplayViewHolder.playIcon.setVisibility(View.VISIBLE);
                        return;
                    }
                    Log.pass();
                    return;
                }
            } else if (position != 3) {
                return;
            }
            hwCosplayViewHolder.musicIcon.setImageDrawable(null);
            hwCosplayViewHolder.playIcon.setImageDrawable(null);
        }
    }

    private boolean isHwCosplayMode() {
        return FeatureId.COSPLAY_TEMPLATE.equals(this.featureId);
    }

    private boolean isPortraitEffect() {
        return FeatureId.FAIR_LIGHT_LIGHTSPOT.equals(this.featureId);
    }

    /**
     * Glide skips the disk cache here, so each load reads the URI again. The placeholder and the
     * error image are the same drawable, and fading is turned off.
     */
    private void loadItemIcons(String imageUri, ImageView holder) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(2131231738).error(2131231738).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        Glide.with(this.mContext).load(imageUri).apply(options).into(holder);
    }

    /**
     * Runs last in onBindViewHolder, so for COSPLAY_TEMPLATE the state icon it draws wins over
     * earlier steps. It first clears the spinner and icon. DELETE_ICON then gets a clickable icon
     * with a description, and both download states get a non-clickable icon. DOWNLOADING shows the
     * spinner, and INIT ends with nothing.
     */
    private void onBindViewHolderSwitchExtend(ItemStateType type, ViewHolder viewHolder, int position) {
        String tag = TAG;
        Log.debug(tag, "onBindViewHolderSwitchExtend : itemState = " + type.name() + " " + position);
        if (isHwCosplayMode()) {
            viewHolder.loadingMask.setVisibility(View.GONE);
            viewHolder.itemStateIcon.setImageDrawable(null);
            switch (type) {
                case DELETE_ICON:
                    FeatureViewUtil.setImageDrawableFromTheme(2131230996, viewHolder.itemStateIcon);
                    viewHolder.itemStateIcon.setContentDescription(AppUtil.getContext().getString(2131886172));
                    viewHolder.itemStateIcon.setClickable(true);
                    return;
                case DOWNLOAD_ICON:
                case FAILUER_ICON:
                    FeatureViewUtil.setImageDrawableFromTheme(2131230997, viewHolder.itemStateIcon);
                    viewHolder.itemStateIcon.setContentDescription("");
                    viewHolder.itemStateIcon.setClickable(false);
                    return;
                case DOWNLOADING:
                    viewHolder.loadingMask.setVisibility(View.VISIBLE);
                    viewHolder.itemStateIcon.setImageDrawable(null);
                    return;
                default:
                    Log.debug(tag, "onBindViewHolderSwitchExtend : the type is not defined");
                    return;
            }
        }
    }

    /**
     * Performs the click on an item, as the draft check's callback does.
     *
     * @param adapter the adapter
     * @param position the item's position
     * @param option the item
     */
    public static void clickItemAt(RotateOptionImageScrollBarAdapter adapter, int position, Item option) {
        adapter.performItemClick(position, option);
    }

    /**
     * An item that is not selectable leaves mCurrentPosition alone, but its value still goes
     * through setValue. The listener also hears of it, with isSelectable false, so callers can act
     * on items that cannot be highlighted.
     */
    private void performItemClick(int position, Item option) {
        if (option.isSelectable) {
            this.mCurrentPosition = position;
        }
        setValue(option.value, true);
        OnScrollBarChangedListener onScrollBarChangedListener = this.mOnScrollBarChangeListener;
        if (onScrollBarChangedListener != null) {
            onScrollBarChangedListener.onScrollBarValueChanged(option.value, option.isSelectable);
        }
        VibrateUtil.doMaterialSelectVibrator();
    }

    /**
     * Reverses the list in place and keeps the same value selected. Example: [a, b, c] with c
     * selected at index 2 becomes [c, b, a], and getSelectItemPosition returns 0.
     */
    private void reverseData() {
        if (!CollectionUtil.isEmptyCollection(this.itemList)) {
            Collections.reverse(this.itemList);
            this.mCurrentPosition = getSelectItemPosition(this.itemList);
            notifyDataSetChanged();
        }
    }

    /**
     * Titles turn with the device except in FREEDOM_CREATION_VIDEO_MUSIC and VLOG_TEMPLATE. The
     * mask image follows degree, except in VLOG_TEMPLATE, where it turns only when the target
     * degree is 180 modulo 360 and is set to 0 otherwise. Example: a target of 540 gives 180
     * modulo 360, so the mask is set to 540.
     */
    private void rotateText(ViewHolder holder) {
        if (this.featureId != FeatureId.FREEDOM_CREATION_VIDEO_MUSIC && this.featureId != FeatureId.VLOG_TEMPLATE) {
            holder.textView.setRotation((float) this.degree);
        }
        float rotation = (float) this.degree;
        if (this.featureId == FeatureId.VLOG_TEMPLATE) {
            if (this.rotateHelper.getTargetDegree() % 360 != 180) {
                holder.maskImageView.setRotation(0.0f);
                return;
            }
            rotation = (float) this.rotateHelper.getTargetDegree();
        }
        holder.maskImageView.setRotation(rotation);
    }

    /**
     * Used for VLOG_TEMPLATE, where the text turns without animation to the helper's target
     * degree. At 90 or 270 the frame's width and height are swapped onto the text so the turned
     * text fills the frame; a 100×60 frame gives 60×100 text. requestLayout makes the new sizes
     * take effect.
     */
    private void rotateTextWithoutAnim(ViewHolder holder) {
        if (this.rotateHelper.getTargetDegree() % 360 == 90) {
            holder.textView.setGravity(85);
        } else if (this.rotateHelper.getTargetDegree() % 360 == 270) {
            holder.textView.setGravity(83);
        } else {
            holder.textView.setGravity(8388691);
        }
        if (this.rotateHelper.getTargetDegree() % 180 == 90) {
            holder.textView.getLayoutParams().width = holder.frameLayout.getLayoutParams().height;
            holder.textView.getLayoutParams().height = holder.frameLayout.getLayoutParams().width;
        } else {
            holder.textView.getLayoutParams().width = holder.frameLayout.getLayoutParams().width;
            holder.textView.getLayoutParams().height = holder.frameLayout.getLayoutParams().height;
        }
        holder.textView.requestLayout();
        holder.textView.setRotation((float) this.rotateHelper.getTargetDegree());
    }

    /**
     * Formats a one-based index into one of two strings for COSPLAY_TEMPLATE: the first when state
     * is true, the second when false. Position 0 is announced as 1.
     */
    private void setContentDesHwCosplay(ViewHolder viewHolder, int position, boolean state) {
        if (isHwCosplayMode() && viewHolder != null) {
            viewHolder.imageView.setContentDescription(state ? String.format(Locale.ENGLISH, AppUtil.getContext().getString(2131886491), Integer.valueOf(position + 1)) : String.format(Locale.ENGLISH, AppUtil.getContext().getString(2131886492), Integer.valueOf(position + 1)));
        }
    }

    /**
     * COSPLAY_TEMPLATE sets its description in setContentDesHwCosplay, so here only other features
     * use the item's description, with the title as fallback.
     */
    private void setContentDescription(ViewHolder viewHolder, Item option) {
        if (!isHwCosplayMode()) {
            viewHolder.imageView.setContentDescription(option.getContentDescription() != null ? option.getContentDescription() : option.title);
        }
    }

    /**
     * Turns the icon and its parent to degree. A RotatableImageView gets the angle as an
     * orientation instead of a view rotation.
     */
    private void setItemIconByItemState(Item option, ViewHolder hwCosplayViewHolder, int position) {
        View view = hwCosplayViewHolder.imageView;
        if (view instanceof RotatableImageView) {
            ((RotatableImageView) view).setOrientation(this.degree);
        } else {
            view.setRotation((float) this.degree);
        }
        hwCosplayViewHolder.parent.setRotation((float) this.degree);
        if (this.featureId == FeatureId.VLOG_TEMPLATE) {
            rotateTextWithoutAnim(hwCosplayViewHolder);
        }
        rotateText(hwCosplayViewHolder);
        // An item flagged for download is moved to DOWNLOAD_ICON here, so
        // onBindViewHolderSwitchExtend, which runs next, draws that state.
        if (option.isNeedToDownload) {
            option.itemState = ItemStateType.DOWNLOAD_ICON;
            FeatureViewUtil.setImageDrawableFromTheme(2131230997, hwCosplayViewHolder.itemStateIcon);
            hwCosplayViewHolder.itemStateIcon.setContentDescription("");
            hwCosplayViewHolder.itemStateIcon.setClickable(false);
            setContentDesHwCosplay(hwCosplayViewHolder, position, false);
        } else {
            hwCosplayViewHolder.itemStateIcon.setImageDrawable(null);
            setContentDesHwCosplay(hwCosplayViewHolder, position, true);
        }
        if (option.isHasMusic) {
            FeatureViewUtil.setImageDrawableFromTheme(2131231000, hwCosplayViewHolder.musicIcon);
            hwCosplayViewHolder.musicIcon.setVisibility(View.VISIBLE);
        } else {
            hwCosplayViewHolder.musicIcon.setImageDrawable(null);
        }
        // The play icon appears only when ModeUtil.isVelsaLia() holds and the item has music.
        // Otherwise both the play icon and its animation are cleared.
        if (ModeUtil.isVelsaLia() && option.isHasMusic) {
            FeatureViewUtil.setImageDrawableFromTheme(2131231003, hwCosplayViewHolder.playIcon);
            hwCosplayViewHolder.playIcon.setVisibility(View.VISIBLE);
            return;
        }
        hwCosplayViewHolder.playIcon.setImageDrawable(null);
        hwCosplayViewHolder.playingIcon.setVisibility(View.GONE);
    }

    /**
     * timePxMarginTop shrinks a dimension by the gap between the item width and 72 dp. For
     * example, a width of 80 px, a height of 72 px and a dimension of 70 px give 62 px. For
     * FAIR_LIGHT_LIGHTSPOT with the main view turned 90° anticlockwise or an ALT_FOLD UI, the
     * frame becomes a 72 dp square with the images at that smaller size. BEAUTY_PORTRAIT only
     * makes its image square.
     */
    private void setLandViewWidth(ViewHolder hwCosplayViewHolder) {
        int timePxWidth = AppUtil.getDimensionPixelSize(2131167145);
        int timePxHeight = AppUtil.dpToPixel(72);
        int timePxMarginTop = AppUtil.getDimensionPixelSize(2131167147) - (timePxWidth - timePxHeight);
        if (Objects.equals(this.featureId, FeatureId.FAIR_LIGHT_LIGHTSPOT)) {
            UiType type = ActivityUtil.getUiService(this.mContext).getUiType();
            if (LandscapeUtil.isMainViewRotate90Acw() || type == UiType.ALT_FOLD) {
                hwCosplayViewHolder.frameLayout.getLayoutParams().height = timePxHeight;
                hwCosplayViewHolder.frameLayout.getLayoutParams().width = timePxHeight;
                hwCosplayViewHolder.imageView.getLayoutParams().height = timePxMarginTop;
                hwCosplayViewHolder.imageView.getLayoutParams().width = timePxMarginTop;
                hwCosplayViewHolder.maskImageView.getLayoutParams().height = timePxMarginTop;
                hwCosplayViewHolder.maskImageView.getLayoutParams().width = timePxMarginTop;
            }
        } else if (Objects.equals(this.featureId, FeatureId.BEAUTY_PORTRAIT)) {
            hwCosplayViewHolder.imageView.getLayoutParams().height = timePxWidth;
            hwCosplayViewHolder.imageView.getLayoutParams().width = timePxWidth;
        }
    }

    /**
     * A loading item is dimmed with a tint and shows the spinner until Item.setLoadingFinish calls
     * the listener. The listener may run off the UI thread, so it posts its view changes; on
     * failure the tint stays. An item not loading is cleared on the main thread.
     */
    private void setLoadingState(ViewHolder hwCosplayViewHolder, Item item) {
        if (item.isLoading) {
            hwCosplayViewHolder.imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#80000000")));
            hwCosplayViewHolder.imageView.setImageTintMode(PorterDuff.Mode.XOR);
            hwCosplayViewHolder.loadingMask.setVisibility(View.VISIBLE);
            item.setLoadingFinishListener(isSuccess -> {
                hwCosplayViewHolder.loadingMask.post(() -> hwCosplayViewHolder.loadingMask.setVisibility(View.GONE));
                if (isSuccess) {
                    hwCosplayViewHolder.imageView.post(() -> hwCosplayViewHolder.imageView.setImageTintMode(null));
                }
            });
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            hwCosplayViewHolder.loadingMask.setVisibility(View.GONE);
            hwCosplayViewHolder.imageView.setImageTintMode(null);
        });
    }

    /**
     * All view changes are posted to the main handler, so callers on any thread can use this. In
     * right-to-left layouts both play icons are flipped with a -1 scale. Selecting the frame also
     * selects its children, which a marquee needs in order to scroll, and a repeat limit of -1
     * keeps it going forever.
     */
    private void setMarquee(ViewHolder holder, boolean isMarquee) {
        String tag = TAG;
        Log.debug(tag, "setMarquee: " + holder + ", isMarquee" + isMarquee);
        if (holder == null) {
            Log.error(tag, "setMarquee: holder is null!");
            return;
        }
        TextView textView = holder.textView;
        ImageView play = holder.playIcon;
        LottieAnimationView playing = holder.playingIcon;
        if (textView == null) {
            Log.error(tag, "setMarquee: textView is null!");
        } else {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    textView.setSingleLine();
                    if (AppUtil.isLayoutDirectionRtl()) {
                        play.setScaleX(-1.0f);
                        play.setScaleY(-1.0f);
                        playing.setScaleX(-1.0f);
                        playing.setScaleY(-1.0f);
                    }
                    if (isMarquee) {
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        // The play and playing icons swap only when a play drawable was set, which
                        // setItemIconByItemState does for music items.
                        if (play.getDrawable() != null) {
                            play.setVisibility(View.GONE);
                            playing.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        if (play.getDrawable() != null) {
                            play.setVisibility(View.VISIBLE);
                            playing.setVisibility(View.GONE);
                        }
                    }
                    holder.frameLayout.setSelected(isMarquee);
                    textView.setMarqueeRepeatLimit(-1);
                    holder.frameLayout.setFocusableInTouchMode(isMarquee);
                }
            });
        }
    }

    /**
     * COSPLAY_TEMPLATE items get no mask at all, other titled items get the themed mask, and
     * untitled items get none.
     */
    private void setMask(ViewHolder holder, String title) {
        Drawable maskDrawable = isHwCosplayMode() ? null : AppUtil.getThemeContext().getDrawable(2131230890);
        if (title != null) {
            holder.maskImageView.setImageDrawable(maskDrawable);
            return;
        }
        holder.maskImageView.setImageDrawable(null);
        Log.debug(TAG, "onBindViewHolder: No tile, ignore mask!");
    }

    /**
     * Rotates the items to the orientation of the given change event.
     */
    public void setRotationFromChange(int orientation, GlobalChangeEvent.OrientationChanged event) {
        // The second argument is true for a real orientation change and false for the event
        // replayed when the subscriber registered.
        this.rotateHelper.setRotation(orientation, !event.isProducedByRegisterCall());
    }

    /**
     * RotateHelper's callback. It records the angle for holders bound later and turns every
     * recorded holder. VLOG_TEMPLATE holders also swap between portrait and landscape icons and
     * lay out their text again.
     */
    public void applyRotation(int degree) {
        this.degree = degree;
        for (ViewHolder holder : this.viewHolders) {
            View view = holder.imageView;
            if (view instanceof RotatableImageView) {
                ((RotatableImageView) view).setOrientation(this.degree);
            } else {
                view.setRotation((float) this.degree);
            }
            if (this.featureId == FeatureId.VLOG_TEMPLATE) {
                updateImageToRotate(holder);
                rotateTextWithoutAnim(holder);
            }
            rotateText(holder);
            holder.parent.setRotation((float) this.degree);
            holder.relativeLayout.setRotation((float) this.degree);
        }
    }

    private void setSelect(ViewHolder holder, boolean isSelect) {
        holder.imageView.setSelected(isSelect);
    }

    /**
     * In FREEDOM_CREATION_VIDEO_MUSIC a click toggles or moves the highlight, while a call from
     * code restyles only the new holder. For other features the old holder is always cleared, but
     * the new one is highlighted only for a click on a selectable item. After a call from code,
     * the new look appears at its next bind, which compares values with currentItemValue.
     */
    private void updateCurrentItem(boolean isFromClick, String itemValue, Item newItem) {
        ViewHolder currentViewHolder = this.viewHolderMap.get(this.currentItemValue);
        ViewHolder newViewHolder = this.viewHolderMap.get(itemValue);
        if (this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC) {
            if (isFromClick) {
                handleItemClick(newItem, itemValue, currentViewHolder, newViewHolder);
            } else {
                handleFromAttach(newViewHolder);
            }
            this.currentItemValue = itemValue;
            return;
        }
        this.currentItemValue = itemValue;
        if (currentViewHolder != null) {
            UiUtil.setOptionImageScrollBarTextNormal(currentViewHolder.textView);
            currentViewHolder.maskImageViewBorder.setImageDrawable(null);
            setSelect(currentViewHolder, false);
        }
        if (newViewHolder != null && newItem != null && newItem.isSelectable && isFromClick) {
            UiUtil.setOptionImageScrollBarTextSelect(newViewHolder.textView, this.currentItemColor);
            Drawable selectedBorder = getSelectedBorder();
            newViewHolder.maskImageViewBorder.setImageDrawable(selectedBorder);
            setSelect(newViewHolder, true);
        }
    }

    /**
     * A landscape id of 0 means the item has a single icon. Otherwise the landscape resource is
     * shown when the target degree is 90 or 270 modulo 180.
     */
    private void updateImageToRotate(ViewHolder viewHolder) {
        if (viewHolder.landIconId == 0) {
            viewHolder.imageView.setImageDrawable(viewHolder.portIcon);
        } else if (this.rotateHelper.getTargetDegree() % 180 == 90) {
            viewHolder.imageView.setImageResource(viewHolder.landIconId);
        } else {
            viewHolder.imageView.setImageDrawable(viewHolder.portIcon);
        }
    }

    int getCurrentPosition() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("getCurrentPosition mCurrentPosition = "), this.mCurrentPosition, TAG);
        return this.mCurrentPosition;
    }

    @Override
    public int getItemCount() {
        return this.itemList == null ? 0 : this.itemList.size();
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView never reuses
     * a holder from one position at another. onCreateViewHolder receives the position as its
     * viewType argument.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * With a screen reader active, moves accessibility focus to the image that is marked selected.
     */
    public void itemFocus() {
        if (AppUtil.isInScreenReadMode() && this.viewHolders.size() >= this.mCurrentPosition) {
            for (ViewHolder holder : this.viewHolders) {
                if (holder.imageView != null && holder.imageView.isSelected()) {
                    AccessibilityUtil.obtainFocusActively(holder.imageView);
                }
            }
        }
    }

    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        this.isAntiColorBlackBg = event.isAntiBackground();
        if (AltProductUtil.isAltaFolded()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String tag = TAG;
        IntLog.debugInt("onBindViewHolder...", position, tag);
        // Binding follows a fixed order: text and icon, map and list records, selection look, then
        // size, loading, rotation and state icons. Each step may overwrite views set by an earlier
        // one.
        Item option = this.itemList.get(position);
        if (option == null) {
            IntLog.debugInt("option is null, position = ", position, tag);
            return;
        }
        String title = option.title;
        viewHolder.textView.setText(title);
        drawableSet(option, viewHolder);
        setContentDescription(viewHolder, option);
        setMask(viewHolder, title);
        String value = option.value;
        this.viewHolderMap.put(value, viewHolder);
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(this.mContext, viewHolder.imageView, null, title, null));
        // Untitled items never take the selected look, even when their value is current.
        if (title == null || !value.equals(this.currentItemValue)) {
            UiUtil.setOptionImageScrollBarTextNormal(viewHolder.textView);
            viewHolder.maskImageViewBorder.setImageDrawable(null);
            setSelect(viewHolder, false);
            if (this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC) {
                setMarquee(viewHolder, false);
            }
        } else {
            // Binding the current item corrects mCurrentPosition, so the index follows wherever
            // that value actually sits in the list.
            this.mCurrentPosition = position;
            // A COSPLAY_TEMPLATE item still waiting for download is shown unselected even when its
            // value is current.
            if (!isHwCosplayMode() || option.itemState != ItemStateType.DOWNLOAD_ICON) {
                UiUtil.setOptionImageScrollBarTextSelect(viewHolder.textView, this.currentItemColor);
                viewHolder.maskImageViewBorder.setImageDrawable(getSelectedBorder());
                setSelect(viewHolder, true);
                if (isPortraitEffect()) {
                    AccessibilityUtil.obtainFocusActively(viewHolder.imageView);
                }
            } else {
                UiUtil.setOptionImageScrollBarTextNormal(viewHolder.textView);
                viewHolder.maskImageViewBorder.setImageDrawable(null);
                setSelect(viewHolder, false);
            }
            handleVelsaLiaMode(viewHolder);
        }
        addBorderForNoTitle(viewHolder, title);
        setLandViewWidth(viewHolder);
        this.viewHolders.add(viewHolder);
        setLoadingState(viewHolder, option);
        setItemIconByItemState(option, viewHolder, position);
        onBindViewHolderSwitchExtend(option.itemState, viewHolder, position);
        initSpecialMusicImageView(viewHolder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Log.debug(TAG, "onCreateViewHolder...");
        if (parent == null) {
            Log.error(TAG, "onCreateViewHolder: parent is null！");
            return null;
        }
        // Every holder comes from the same layout; the ViewHolder constructor then adapts it to
        // the feature.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558737, parent, false));
        initLister(viewHolder);
        return viewHolder;
    }

    @Override
    public void onExitEditMode() {
        exitEditMode();
    }

    /**
     * Called when a delete finishes. The item goes back to needing a download and, if it is bound,
     * gets a download icon. In COSPLAY_TEMPLATE it is also deselected and its description
     * switched. The view work runs on the UI thread, and mContext is cast to Activity for that.
     */
    @Override
    public void onItemDeletedCompleted(int index) {
        if (index >= 0 && index < this.itemList.size()) {
            Item option = this.itemList.get(index);
            if (option != null) {
                final int i = index;
                option.isNeedToDownload = true;
                option.itemState = ItemStateType.DOWNLOAD_ICON;
                final ViewHolder viewHolder = this.viewHolderMap.get(option.getValue());
                if (viewHolder != null) {
                    ActivityUtil.runOnUiThread((Activity) this.mContext, new Runnable() {

                        @Override
                        public void run() {
                            FeatureViewUtil.setImageDrawableFromTheme(2131230997, viewHolder.itemStateIcon);
                            viewHolder.itemStateIcon.setContentDescription("");
                            viewHolder.itemStateIcon.setClickable(false);
                            if (RotateOptionImageScrollBarAdapter.this.isHwCosplayMode()) {
                                viewHolder.maskImageViewBorder.setImageDrawable(null);
                                UiUtil.setOptionImageScrollBarTextNormal(viewHolder.textView);
                                RotateOptionImageScrollBarAdapter.this.setMarquee(viewHolder, false);
                                RotateOptionImageScrollBarAdapter.this.setContentDesHwCosplay(viewHolder, i, false);
                                RotateOptionImageScrollBarAdapter.this.setSelect(viewHolder, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * After a download, the item goes to DELETE_ICON if COSPLAY_TEMPLATE is in delete mode, and to
     * INIT otherwise. Clearing isNeedToDownload stops setItemIconByItemState from setting
     * DOWNLOAD_ICON again at the next bind. A visible holder is updated on the UI thread.
     */
    @Override
    public void onItemDownloadCompleted(int index) {
        if (index >= 0 && index < this.itemList.size()) {
            Item option = this.itemList.get(index);
            if (option == null) {
                return;
            }
            if (!isHwCosplayMode() || !this.isDeletedState) {
                option.itemState = ItemStateType.INIT;
            } else {
                option.itemState = ItemStateType.DELETE_ICON;
            }
            option.isNeedToDownload = false;
            final ViewHolder viewHolder = this.viewHolderMap.get(option.getValue());
            if (viewHolder != null) {
                ActivityUtil.runOnUiThread((Activity) this.mContext, new Runnable() {

                    @Override
                    public void run() {
                        viewHolder.loadingMask.setVisibility(View.GONE);
                        if (RotateOptionImageScrollBarAdapter.this.isHwCosplayMode() && RotateOptionImageScrollBarAdapter.this.isDeletedState) {
                            FeatureViewUtil.setImageDrawableFromTheme(2131230996, viewHolder.itemStateIcon);
                            viewHolder.itemStateIcon.setContentDescription(AppUtil.getContext().getString(2131886172));
                            viewHolder.itemStateIcon.setClickable(true);
                            return;
                        }
                        viewHolder.itemStateIcon.setImageDrawable(null);
                    }
                });
            }
        }
    }

    /**
     * A failed download shows the download icon again. isNeedToDownload stays false, so the
     * itemState alone carries DOWNLOAD_ICON into later binds. The UI update runs only when
     * mContext is an Activity.
     */
    @Override
    public void onItemDownloadFailed(int index) {
        if (index >= 0 && index < this.itemList.size()) {
            Item option = this.itemList.get(index);
            if (option == null) {
                return;
            }
            option.itemState = ItemStateType.DOWNLOAD_ICON;
            option.isNeedToDownload = false;
            final ViewHolder viewHolder = this.viewHolderMap.get(option.getValue());
            if (viewHolder != null && (this.mContext instanceof Activity)) {
                ActivityUtil.runOnUiThread((Activity) this.mContext, new Runnable() {

                    @Override
                    public void run() {
                        viewHolder.imageView.setImageTintMode(null);
                        viewHolder.loadingMask.setVisibility(View.GONE);
                        FeatureViewUtil.setImageDrawableFromTheme(2131230997, viewHolder.itemStateIcon);
                        viewHolder.itemStateIcon.setContentDescription("");
                        viewHolder.itemStateIcon.setClickable(false);
                    }
                });
            }
        }
    }

    /**
     * Marks the item DOWNLOADING and redraws the list, so onBindViewHolderSwitchExtend shows the
     * spinner. In this state exitEditMode and handleLongClick skip the item.
     */
    @Override
    public void onItemDownloading(int index) {
        if (index >= 0 && index < this.itemList.size()) {
            Item option = this.itemList.get(index);
            if (option == null) {
                return;
            }
            option.itemState = ItemStateType.DOWNLOADING;
            option.isNeedToDownload = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles a ui type change: reverses the items when needed.
     *
     * @param uiType the new ui type
     * @param isChanged whether the ui type changed
     */
    public void handleUiTypeChanged(UiType uiType, boolean isChanged) {
        uiTypeChangedCallback.onUiType(uiType, isChanged);
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        int orientation = event.getOrientationChanged();
        if (this.rotateHelper == null) {
            this.rotateHelper = new RotateHelper(rotation -> applyRotation(rotation));
        }
        HandlerThreadUtil.runOnMainThread(() -> setRotationFromChange(orientation, event));
    }

    /**
     * Marks the item as failed and shows a distinct icon on its visible holder, using the UI
     * thread.
     */
    @Override
    public void onResourceDisable(int position) {
        if (position >= 0 && position < this.itemList.size()) {
            Item curOption = this.itemList.get(position);
            if (curOption != null) {
                curOption.itemState = ItemStateType.FAILUER_ICON;
                final ViewHolder curViewHolder = this.viewHolderMap.get(curOption.getValue());
                if (curViewHolder != null) {
                    ActivityUtil.runOnUiThread((Activity) this.mContext, () -> FeatureViewUtil.setImageDrawableFromTheme(2131231001, curViewHolder.itemStateIcon));
                }
            }
        }
    }

    /**
     * The list is taken by reference. For an ALT_FOLD UI the caller's list is reversed in place,
     * to match reverseData. The selected index is recomputed from currentItemValue, but nothing is
     * redrawn here, so the caller must notify the adapter.
     */
    public void setData(List<Item> dataList) {
        if (this.itemList != null) {
            if (ActivityUtil.getUiService(this.mContext).getUiType() == UiType.ALT_FOLD) {
                Collections.reverse(dataList);
            }
            this.itemList = dataList;
            this.mCurrentPosition = getSelectItemPosition(dataList);
        }
    }

    public void setOnScrollBarChangedListener(OnScrollBarChangedListener listener) {
        this.mOnScrollBarChangeListener = listener;
    }

    /**
     * When the current item holds a saved draft, the change is refused: with a value already
     * current, itemValue becomes null and the call returns. With none, the old item's value is
     * applied again. The scan stops at the first selectable match. Unselectable matches leave
     * mCurrentPosition unchanged, and in STORY_TEMPLATE they end the call.
     */
    public void setValue(String itemValue, boolean isFromClick) {
        Item newItem = null;
        if (this.mCurrentPosition < this.itemList.size()) {
            Item oldOpt = this.itemList.get(this.mCurrentPosition);
            if (oldOpt.persistentItem != null && oldOpt.persistentItem.hasBeenSaveAsDraft()) {
                Log.info(TAG, " current item is has been persisted, set value fail");
                if (!StringUtil.isEmptyString(this.currentItemValue)) {
                    itemValue = null;
                } else {
                    itemValue = oldOpt.value;
                }
            }
        }
        StringLogUtil.appendAndLog(new StringBuilder("setValue = ").append(itemValue).append(", isFromClick = ").append(isFromClick).append(",currentItemValue = "), this.currentItemValue, TAG);
        if (itemValue == null) {
            Log.debug(TAG, "setValue name is null ,return .");
            return;
        }
        for (int i = 0; i < this.itemList.size(); i++) {
            if (this.itemList.get(i).value != null && this.itemList.get(i).value.equals(itemValue)) {
                newItem = this.itemList.get(i);
                if (newItem.isSelectable) {
                    this.mCurrentPosition = i;
                    break;
                }
                if (this.featureId == FeatureId.STORY_TEMPLATE) {
                    return;
                }
                Log.pass();
            }
        }
        updateCurrentItem(isFromClick, itemValue, newItem);
    }

    public void show() {
        if (isPortraitEffect()) {
            itemFocus();
        }
    }

    /**
     * Per-item display state that onBindViewHolderSwitchExtend turns into the state icon or the
     * spinner.
     */
    enum ItemStateType {
        INIT,
        DELETE_ICON,
        DOWNLOAD_ICON,
        FAILUER_ICON,
        DOWNLOADING
    }

    /**
     * One option in the strip. The adapter changes itemState, isNeedToDownload and
     * isShowingDeleteIcon directly while rendering, so these fields hold display state as well as
     * data.
     */
    public static class Item {
        Drawable icon;
        String iconUri;
        String value;
        String title;
        boolean isSelectable = true;
        LoadingFinishListener loadingFinishListener;
        boolean isLoading = false;
        ItemStateType itemState;
        boolean isShowingDeleteIcon = false;
        boolean isNeedToDownload = false;
        boolean isHasMusic = false;
        /**
         * 0 means the item has no landscape icon.
         */
        int landscapeIconId;
        String contentDescription;
        Persistent persistentItem;

        public Item(String optionValue, String optionTitle, Drawable modeImage, String modeImageIconUri) {
            this.value = optionValue;
            this.title = optionTitle;
            this.icon = modeImage;
            this.iconUri = modeImageIconUri;
            this.itemState = ItemStateType.INIT;
        }

        public String getContentDescription() {
            return this.contentDescription;
        }

        public ItemStateType getItemState() {
            return this.itemState;
        }

        public Persistent getPersistentItem() {
            return this.persistentItem;
        }

        public String getTitle() {
            return this.title;
        }

        public String getValue() {
            return this.value;
        }

        public void setContentDescription(String contentDescription2) {
            this.contentDescription = contentDescription2;
        }

        public void setHasMusic(boolean hasMusic) {
            this.isHasMusic = hasMusic;
        }

        public void setIsLoading() {
            this.isLoading = true;
        }

        public void setItemState(ItemStateType itemState2) {
            this.itemState = itemState2;
        }

        public void setLandscapeIconId(int landIconId) {
            this.landscapeIconId = landIconId;
        }

        /**
         * Calls the listener first, then clears isLoading, so a rebind after this no longer shows
         * the spinner.
         */
        public void setLoadingFinish(boolean isSuccess) {
            if (this.loadingFinishListener != null) {
                this.loadingFinishListener.onloadingFinish(isSuccess);
            }
            this.isLoading = false;
        }

        public void setLoadingFinishListener(LoadingFinishListener loadingFinishListener2) {
            this.loadingFinishListener = loadingFinishListener2;
        }

        public void setNeedToDownload(boolean needToDownload) {
            this.isNeedToDownload = needToDownload;
        }

        public void setPersistentItem(Persistent persistentObject) {
            this.persistentItem = persistentObject;
        }

        public void setSelectable(boolean selectable) {
            this.isSelectable = selectable;
        }

        public interface LoadingFinishListener {
            void onloadingFinish(boolean isSuccess);
        }
    }

    /**
     * Holds the views of one item layout. The layout has two title views, and the constructor
     * shows the one this feature uses and hides the other.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private static final int ITEM_TEXTVIEW_MAX_WIDTH = 52;
        private Drawable portIcon;
        private int landIconId = 0;
        TextView textView;
        ImageView imageView;
        RelativeLayout parent;
        ImageView maskImageView;
        private ImageView maskImageViewBorder;
        ProgressBar loadingMask;
        ImageView itemStateIcon;
        ImageView musicIcon;
        ImageView playIcon;
        LottieAnimationView playingIcon;
        RelativeLayout relativeLayout;
        FrameLayout frameLayout;

        ViewHolder(View itemView) {
            super(itemView);
            View view;
            if (RotateOptionImageScrollBarAdapter.this.featureId == FeatureId.FREEDOM_CREATION_VIDEO_MUSIC) {
                this.textView = (TextView) itemView.findViewById(2131363006);
                this.textView.setVisibility(View.VISIBLE);
                view = itemView.findViewById(2131363003);
            } else {
                this.textView = (TextView) itemView.findViewById(2131363003);
                this.textView.setVisibility(View.VISIBLE);
                view = itemView.findViewById(2131363006);
            }
            view.setVisibility(View.GONE);
            // The title is hidden from accessibility, because the image carries the item's
            // description.
            this.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            this.imageView = (ImageView) itemView.findViewById(2131362996);
            if (!RotateOptionImageScrollBarAdapter.this.isHwCosplayMode()) {
                AccessibilityUtil.removeLongPressAccessibility(this.imageView);
            }
            this.parent = (RelativeLayout) itemView.findViewById(2131362998);
            this.maskImageView = (ImageView) itemView.findViewById(2131363001);
            this.maskImageViewBorder = (ImageView) itemView.findViewById(2131363002);
            this.loadingMask = (ProgressBar) itemView.findViewById(2131363387);
            this.itemStateIcon = (ImageView) itemView.findViewById(2131362993);
            this.musicIcon = (ImageView) itemView.findViewById(2131362997);
            this.playIcon = (ImageView) itemView.findViewById(2131363000);
            this.playingIcon = (LottieAnimationView) itemView.findViewById(2131362999);
            this.relativeLayout = (RelativeLayout) itemView.findViewById(2131362994);
            this.frameLayout = (FrameLayout) itemView.findViewById(2131362995);
            // VLOG_TEMPLATE gets a fixed frame size and horizontal text padding, and keeps the
            // text's bottom padding.
            if (RotateOptionImageScrollBarAdapter.this.featureId == FeatureId.VLOG_TEMPLATE) {
                this.frameLayout.getLayoutParams().width = AppUtil.getDimensionPixelSize(2131167149);
                this.frameLayout.getLayoutParams().height = AppUtil.getDimensionPixelSize(2131167146);
                int paddingHorizontal = AppUtil.getDimensionPixelSize(2131166224);
                this.textView.setPadding(paddingHorizontal, 0, paddingHorizontal, this.textView.getPaddingBottom());
            }
            if (!RotateOptionImageScrollBarAdapter.this.isHwCosplayMode()) {
                AccessibilityUtil.removeLongPressAccessibility(this.frameLayout);
            }
            updateImageViewWidth();
            if (!RotateOptionImageScrollBarAdapter.this.isHwCosplayMode()) {
                this.itemStateIcon.setVisibility(View.INVISIBLE);
            }
            SuitableAgingUtil.setScrollBarTextSize(this.textView, this.textView.getContext());
        }

        private void saveIcon(Drawable portraitIcon, int landscapeIconId) {
            this.portIcon = portraitIcon;
            this.landIconId = landscapeIconId;
        }

        /**
         * Caps the title width at ITEM_TEXTVIEW_MAX_WIDTH, but only when the list already held
         * items when the holder was created.
         */
        private void updateImageViewWidth() {
            if (RotateOptionImageScrollBarAdapter.this.itemList != null && RotateOptionImageScrollBarAdapter.this.itemList.size() > 0) {
                this.textView.setMaxWidth(52);
            }
        }
    }
}
