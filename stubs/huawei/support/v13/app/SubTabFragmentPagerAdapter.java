/*
 * Stand-in for huawei.support.v13.app.SubTabFragmentPagerAdapter, the phone platform's support adapter that ties a
 * sub-tab strip to a view pager of (platform) fragments.
 */
package huawei.support.v13.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import huawei.android.widget.SubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a view pager, one fragment per tab of a sub-tab strip: swiping the pager selects the tab, and
 * selecting a tab turns the pager.
 */
public class SubTabFragmentPagerAdapter extends PagerAdapter
        implements ViewPager.OnPageChangeListener, SubTabWidget.SubTabListener {
    private final FragmentManager fragmentManager;

    private final ViewPager viewPager;

    private final SubTabWidget subTabWidget;

    private final List<Fragment> fragments = new ArrayList<>();

    private FragmentTransaction transaction;

    private Fragment primary;

    /**
     * Ties the strip to the pager; the adapter becomes the pager's adapter.
     *
     * @param activity the activity holding the fragments
     * @param pager the pager
     * @param tabWidget the strip
     */
    public SubTabFragmentPagerAdapter(Activity activity, ViewPager pager, SubTabWidget tabWidget) {
        fragmentManager = activity.getFragmentManager();
        viewPager = pager;
        subTabWidget = tabWidget;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a tab and its page.
     *
     * @param subTab the tab
     * @param fragment the page
     * @param args the fragment's arguments, or null
     * @param setSelected whether to select the tab
     */
    public void addSubTab(SubTabWidget.SubTab subTab, Fragment fragment, Bundle args, boolean setSelected) {
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        subTab.setSubTabListener(this);
        fragments.add(fragment);
        notifyDataSetChanged();
        subTabWidget.addSubTab(subTab, setSelected);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    private static String tag(int containerId, int position) {
        return "subtab:" + containerId + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment, tag(container.getId(), position));
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        subTabWidget.setSubTabSelectedInner(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSubTabSelected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
        if (viewPager.getCurrentItem() != subTab.getPosition()) {
            viewPager.setCurrentItem(subTab.getPosition());
        }
    }

    @Override
    public void onSubTabUnselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabReselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }
}
