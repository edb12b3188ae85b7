/*
 * Turns layout resource ids and view tags into data binding objects for 28 layouts. A static
 * SparseIntArray maps each R.layout id to a private constant from 1 to 28. getDataBinder switches
 * on that constant, checks the root view's tag against the expected "layout/<name>_0" string and
 * constructs the matching binding class. getLayoutId goes the other way, from a tag string to the
 * R.layout id, through a second table held in a nested class. The lookup, the switch and that
 * table must list the same layouts with the same tag strings.
 */
package com.huawei.camera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.huawei.camera.databinding.FragmentPluginDetailBindingImpl;
import com.huawei.camera.databinding.FragmentPluginListBindingImpl;
import com.huawei.camera.databinding.MainViewBaseBindingImpl;
import com.huawei.camera.databinding.MainViewBindingImpl;
import com.huawei.camera.databinding.MenuItemGroupEndTitleBindingImpl;
import com.huawei.camera.databinding.MenuItemGroupTitleBindingImpl;
import com.huawei.camera.databinding.MenuItemPrivacyDefaultBindingImpl;
import com.huawei.camera.databinding.MenuItemRadioBindingImpl;
import com.huawei.camera.databinding.MenuItemSingleLineBindingImpl;
import com.huawei.camera.databinding.MenuItemSingleLineIconCenterBindingImpl;
import com.huawei.camera.databinding.ModeMenuInfoItemBindingImpl;
import com.huawei.camera.databinding.ModeMenuInfoPageBindingImpl;
import com.huawei.camera.databinding.MoreMenuLayoutBindingImpl;
import com.huawei.camera.databinding.MoreMenuLayoutOriginBindingImpl;
import com.huawei.camera.databinding.NoPhotosOrVideosLayoutBindingImpl;
import com.huawei.camera.databinding.ProModeInfoLayoutBindingImpl;
import com.huawei.camera.databinding.ProModeParameterItemBindingImpl;
import com.huawei.camera.databinding.ResolutionDescriptionTextBindingImpl;
import com.huawei.camera.databinding.ResolutionDescriptionTitleBindingImpl;
import com.huawei.camera.databinding.SettingMenuGroupTitleBindingImpl;
import com.huawei.camera.databinding.SettingMenuPageTitleBindingImpl;
import com.huawei.camera.databinding.SwitchStyleDoubleLineIconCenterLayoutBindingImpl;
import com.huawei.camera.databinding.SwitchStyleDoubleLineLayoutBindingImpl;
import com.huawei.camera.databinding.SwitchStyleLayoutBindingImpl;
import com.huawei.camera.databinding.TabBarLayoutBindingImpl;
import com.huawei.camera.databinding.TimeLapseTipsLayoutBindingImpl;
import com.huawei.camera.databinding.TreasureBoxLandscapeLayoutBindingImpl;
import com.huawei.camera.databinding.UserGuideBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold, and getDataBinder reads 0 as a layout this mapper does not know. The values need only be
   * distinct and positive, since they serve only as lookup values and switch labels in this class.
   */
  private static final int LAYOUT_FRAGMENTPLUGINDETAIL = 1;

  private static final int LAYOUT_FRAGMENTPLUGINLIST = 2;

  private static final int LAYOUT_MAINVIEW = 3;

  private static final int LAYOUT_MAINVIEWBASE = 4;

  private static final int LAYOUT_MENUITEMGROUPENDTITLE = 5;

  private static final int LAYOUT_MENUITEMGROUPTITLE = 6;

  private static final int LAYOUT_MENUITEMPRIVACYDEFAULT = 7;

  private static final int LAYOUT_MENUITEMRADIO = 8;

  private static final int LAYOUT_MENUITEMSINGLELINE = 9;

  private static final int LAYOUT_MENUITEMSINGLELINEICONCENTER = 10;

  private static final int LAYOUT_MODEMENUINFOITEM = 11;

  private static final int LAYOUT_MODEMENUINFOPAGE = 12;

  private static final int LAYOUT_MOREMENULAYOUT = 13;

  private static final int LAYOUT_MOREMENULAYOUTORIGIN = 14;

  private static final int LAYOUT_NOPHOTOSOREVIDEOSLAYOUT = 15;

  private static final int LAYOUT_PROMODEINFOLAYOUT = 16;

  private static final int LAYOUT_PROMODEPARAMETERITEM = 17;

  private static final int LAYOUT_RESOLUTIONDESCRIPTIONTEXT = 18;

  private static final int LAYOUT_RESOLUTIONDESCRIPTIONTITLE = 19;

  private static final int LAYOUT_SETTINGMENUGROUPTITLE = 20;

  private static final int LAYOUT_SETTINGMENUPAGETITLE = 21;

  private static final int LAYOUT_SWITCHSTYLEDOUBLELINEICONCENTERLAYOUT = 22;

  private static final int LAYOUT_SWITCHSTYLEDOUBLELINELAYOUT = 23;

  private static final int LAYOUT_SWITCHSTYLELAYOUT = 24;

  private static final int LAYOUT_TABBARLAYOUT = 25;

  private static final int LAYOUT_TIMELAPSETIPSLAYOUT = 26;

  private static final int LAYOUT_TREASUREBOXLANDSCAPELAYOUT = 27;

  private static final int LAYOUT_USERGUIDE = 28;

  /**
   * Keyed by R.layout id and valued by the constants above, sized for the 28 entries added in the
   * static block. It is filled once during class initialization and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(28);

  static {
    // Each put pairs a layout resource with its constant. A layout missing here is never bound by
    // getDataBinder even if it has a case in the switch, because the lookup returns 0 and the
    // method falls through to null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_plugin_detail, LAYOUT_FRAGMENTPLUGINDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_plugin_list, LAYOUT_FRAGMENTPLUGINLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_view, LAYOUT_MAINVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_view_base, LAYOUT_MAINVIEWBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_group_end_title, LAYOUT_MENUITEMGROUPENDTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_group_title, LAYOUT_MENUITEMGROUPTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_privacy_default, LAYOUT_MENUITEMPRIVACYDEFAULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_radio, LAYOUT_MENUITEMRADIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_single_line, LAYOUT_MENUITEMSINGLELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_item_single_line_icon_center, LAYOUT_MENUITEMSINGLELINEICONCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mode_menu_info_item, LAYOUT_MODEMENUINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mode_menu_info_page, LAYOUT_MODEMENUINFOPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_menu_layout, LAYOUT_MOREMENULAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_menu_layout_origin, LAYOUT_MOREMENULAYOUTORIGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.no_photos_or_videos_layout, LAYOUT_NOPHOTOSOREVIDEOSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pro_mode_info_layout, LAYOUT_PROMODEINFOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pro_mode_parameter_item, LAYOUT_PROMODEPARAMETERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.resolution_description_text, LAYOUT_RESOLUTIONDESCRIPTIONTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.resolution_description_title, LAYOUT_RESOLUTIONDESCRIPTIONTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_menu_group_title, LAYOUT_SETTINGMENUGROUPTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_menu_page_title, LAYOUT_SETTINGMENUPAGETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.switch_style_double_line_icon_center_layout, LAYOUT_SWITCHSTYLEDOUBLELINEICONCENTERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.switch_style_double_line_layout, LAYOUT_SWITCHSTYLEDOUBLELINELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.switch_style_layout, LAYOUT_SWITCHSTYLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tab_bar_layout, LAYOUT_TABBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_lapse_tips_layout, LAYOUT_TIMELAPSETIPSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.treasure_box_landscape_layout, LAYOUT_TREASUREBOXLANDSCAPELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_guide, LAYOUT_USERGUIDE);
  }

  /**
   * Returns a new list on each call with one entry, the mapper generated for the androidx base
   * adapters library, listing it as a dependency of this mapper.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binds a layout with a single root view. Example: for R.layout.main_view the lookup gives 3,
   * the tag must equal "layout/main_view_0", and a new MainViewBindingImpl is returned. A tag of
   * any other value throws IllegalArgumentException naming the layout and the received tag.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not put in the static block, such as a layout from another module, yields 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check comes before the switch, so every known layout fails the same way on an
      // untagged root view. That failure is a RuntimeException, unlike the
      // IllegalArgumentException used for a wrong tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No default label is needed, because the lookup only yields 1 to 28, each of those has a
      // case, and each case either returns or throws. Adding a layout means a new constant, a put
      // in the static block, a case here and an entry in InnerLayoutIdLookup, all using the same
      // name and tag.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTPLUGINDETAIL: {
          // equals is called on the literal, so a tag that is not a String simply fails the match
          // and reaches the throw below rather than causing a ClassCastException.
          if ("layout/fragment_plugin_detail_0".equals(tag)) {
            return new FragmentPluginDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_plugin_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPLUGINLIST: {
          if ("layout/fragment_plugin_list_0".equals(tag)) {
            return new FragmentPluginListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_plugin_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINVIEW: {
          if ("layout/main_view_0".equals(tag)) {
            return new MainViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINVIEWBASE: {
          if ("layout/main_view_base_0".equals(tag)) {
            return new MainViewBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_view_base is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMGROUPENDTITLE: {
          if ("layout/menu_item_group_end_title_0".equals(tag)) {
            return new MenuItemGroupEndTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_group_end_title is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMGROUPTITLE: {
          if ("layout/menu_item_group_title_0".equals(tag)) {
            return new MenuItemGroupTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_group_title is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMPRIVACYDEFAULT: {
          if ("layout/menu_item_privacy_default_0".equals(tag)) {
            return new MenuItemPrivacyDefaultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_privacy_default is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMRADIO: {
          if ("layout/menu_item_radio_0".equals(tag)) {
            return new MenuItemRadioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_radio is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMSINGLELINE: {
          if ("layout/menu_item_single_line_0".equals(tag)) {
            return new MenuItemSingleLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_single_line is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEMSINGLELINEICONCENTER: {
          if ("layout/menu_item_single_line_icon_center_0".equals(tag)) {
            return new MenuItemSingleLineIconCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_item_single_line_icon_center is invalid. Received: " + tag);
        }
        case  LAYOUT_MODEMENUINFOITEM: {
          if ("layout/mode_menu_info_item_0".equals(tag)) {
            return new ModeMenuInfoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mode_menu_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MODEMENUINFOPAGE: {
          if ("layout/mode_menu_info_page_0".equals(tag)) {
            return new ModeMenuInfoPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mode_menu_info_page is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREMENULAYOUT: {
          if ("layout/more_menu_layout_0".equals(tag)) {
            return new MoreMenuLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for more_menu_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREMENULAYOUTORIGIN: {
          if ("layout/more_menu_layout_origin_0".equals(tag)) {
            return new MoreMenuLayoutOriginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for more_menu_layout_origin is invalid. Received: " + tag);
        }
        case  LAYOUT_NOPHOTOSOREVIDEOSLAYOUT: {
          if ("layout/no_photos_or_videos_layout_0".equals(tag)) {
            return new NoPhotosOrVideosLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for no_photos_or_videos_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMODEINFOLAYOUT: {
          if ("layout/pro_mode_info_layout_0".equals(tag)) {
            return new ProModeInfoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pro_mode_info_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMODEPARAMETERITEM: {
          if ("layout/pro_mode_parameter_item_0".equals(tag)) {
            return new ProModeParameterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pro_mode_parameter_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RESOLUTIONDESCRIPTIONTEXT: {
          if ("layout/resolution_description_text_0".equals(tag)) {
            return new ResolutionDescriptionTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for resolution_description_text is invalid. Received: " + tag);
        }
        case  LAYOUT_RESOLUTIONDESCRIPTIONTITLE: {
          if ("layout/resolution_description_title_0".equals(tag)) {
            return new ResolutionDescriptionTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for resolution_description_title is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGMENUGROUPTITLE: {
          if ("layout/setting_menu_group_title_0".equals(tag)) {
            return new SettingMenuGroupTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_menu_group_title is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGMENUPAGETITLE: {
          if ("layout/setting_menu_page_title_0".equals(tag)) {
            return new SettingMenuPageTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_menu_page_title is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHSTYLEDOUBLELINEICONCENTERLAYOUT: {
          if ("layout/switch_style_double_line_icon_center_layout_0".equals(tag)) {
            return new SwitchStyleDoubleLineIconCenterLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for switch_style_double_line_icon_center_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHSTYLEDOUBLELINELAYOUT: {
          if ("layout/switch_style_double_line_layout_0".equals(tag)) {
            return new SwitchStyleDoubleLineLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for switch_style_double_line_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHSTYLELAYOUT: {
          if ("layout/switch_style_layout_0".equals(tag)) {
            return new SwitchStyleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for switch_style_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TABBARLAYOUT: {
          if ("layout/tab_bar_layout_0".equals(tag)) {
            return new TabBarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tab_bar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TIMELAPSETIPSLAYOUT: {
          if ("layout/time_lapse_tips_layout_0".equals(tag)) {
            return new TimeLapseTipsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for time_lapse_tips_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TREASUREBOXLANDSCAPELAYOUT: {
          if ("layout/treasure_box_landscape_layout_0".equals(tag)) {
            return new TreasureBoxLandscapeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for treasure_box_landscape_layout is invalid. Received: " + tag);
        }
        // Like every case above, this one builds a fresh binding from the given component and
        // view, so two calls for the same view give two distinct binding objects.
        case  LAYOUT_USERGUIDE: {
          if ("layout/user_guide_0".equals(tag)) {
            return new UserGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_guide is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup. Null tells the caller this mapper has
    // no binding for that layout.
    return null;
  }

  /**
   * Serves layouts whose inflation yields several root views. The array itself must be non-null,
   * since its length is read first.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before views[0] is read, which would otherwise throw ArrayIndexOutOfBoundsException
    // on an empty array.
    if(views.length == 0) {
      return null;
    }
    // For a known layout id, a null tag on the first view throws. No layout in this mapper is
    // built from a view array, so after that check the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first element is inspected; the tags of the other views are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a root view tag back to its R.layout id, the reverse of the binding lookup. A null tag,
   * or a tag not in the table, gives 0. Example: "layout/user_guide_0" returns
   * R.layout.user_guide, while "layout/user_guide_1" returns 0.
   */
  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map value is an Integer, and the null test before unboxing keeps an unknown tag from
    // raising NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holder class whose static block runs only when sKeys is first read. The string table is
   * therefore built on the first getLayoutId call with a non-null tag, not when the outer class
   * loads.
   */
  private static final class InnerLayoutIdLookup {
    /**
     * The initial capacity matches the 28 entries. The map is written only inside the static block
     * below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(28);

    static {
      // Keys are the same tag strings getDataBinder compares against, so a tag found here maps to
      // a layout id that getDataBinder accepts with that same tag.
      sKeys.put("layout/fragment_plugin_detail_0", R.layout.fragment_plugin_detail);
      sKeys.put("layout/fragment_plugin_list_0", R.layout.fragment_plugin_list);
      sKeys.put("layout/main_view_0", R.layout.main_view);
      sKeys.put("layout/main_view_base_0", R.layout.main_view_base);
      sKeys.put("layout/menu_item_group_end_title_0", R.layout.menu_item_group_end_title);
      sKeys.put("layout/menu_item_group_title_0", R.layout.menu_item_group_title);
      sKeys.put("layout/menu_item_privacy_default_0", R.layout.menu_item_privacy_default);
      sKeys.put("layout/menu_item_radio_0", R.layout.menu_item_radio);
      sKeys.put("layout/menu_item_single_line_0", R.layout.menu_item_single_line);
      sKeys.put("layout/menu_item_single_line_icon_center_0", R.layout.menu_item_single_line_icon_center);
      sKeys.put("layout/mode_menu_info_item_0", R.layout.mode_menu_info_item);
      sKeys.put("layout/mode_menu_info_page_0", R.layout.mode_menu_info_page);
      sKeys.put("layout/more_menu_layout_0", R.layout.more_menu_layout);
      sKeys.put("layout/more_menu_layout_origin_0", R.layout.more_menu_layout_origin);
      sKeys.put("layout/no_photos_or_videos_layout_0", R.layout.no_photos_or_videos_layout);
      sKeys.put("layout/pro_mode_info_layout_0", R.layout.pro_mode_info_layout);
      sKeys.put("layout/pro_mode_parameter_item_0", R.layout.pro_mode_parameter_item);
      sKeys.put("layout/resolution_description_text_0", R.layout.resolution_description_text);
      sKeys.put("layout/resolution_description_title_0", R.layout.resolution_description_title);
      sKeys.put("layout/setting_menu_group_title_0", R.layout.setting_menu_group_title);
      sKeys.put("layout/setting_menu_page_title_0", R.layout.setting_menu_page_title);
      sKeys.put("layout/switch_style_double_line_icon_center_layout_0", R.layout.switch_style_double_line_icon_center_layout);
      sKeys.put("layout/switch_style_double_line_layout_0", R.layout.switch_style_double_line_layout);
      sKeys.put("layout/switch_style_layout_0", R.layout.switch_style_layout);
      sKeys.put("layout/tab_bar_layout_0", R.layout.tab_bar_layout);
      sKeys.put("layout/time_lapse_tips_layout_0", R.layout.time_lapse_tips_layout);
      sKeys.put("layout/treasure_box_landscape_layout_0", R.layout.treasure_box_landscape_layout);
      sKeys.put("layout/user_guide_0", R.layout.user_guide);
    }
  }
}
