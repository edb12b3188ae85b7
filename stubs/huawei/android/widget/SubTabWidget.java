/*
 * Stand-in for huawei.android.widget.SubTabWidget, the phone platform's sub-tab strip widget (a row of tabs under the
 * action bar).
 */
package huawei.android.widget;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs, one of them selected. Tapping a tab selects it and tells the tab's listener.
 */
public class SubTabWidget extends LinearLayout {
    private final List<SubTab> subTabs = new ArrayList<>();

    private SubTab selected;

    /**
     * Creates the widget from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public SubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Creates a tab (not yet added).
     *
     * @param text the tab's text
     * @return the tab
     */
    public SubTab newSubTab(CharSequence text) {
        return new SubTab(text);
    }

    /**
     * Adds a tab at the end.
     *
     * @param subTab the tab
     * @param setSelected whether to select it
     */
    public void addSubTab(SubTab subTab, boolean setSelected) {
        subTab.position = subTabs.size();
        subTabs.add(subTab);
        addView(subTab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (setSelected || selected == null) {
            selectSubTab(subTab);
        }
    }

    /**
     * Returns the number of tabs.
     *
     * @return the count
     */
    public int getSubTabCount() {
        return subTabs.size();
    }

    /**
     * Returns a tab.
     *
     * @param position the tab's position
     * @return the tab, or null
     */
    public SubTab getSubTabAt(int position) {
        return position >= 0 && position < subTabs.size() ? subTabs.get(position) : null;
    }

    /**
     * Selects a tab and tells the listeners of the old and new tab.
     *
     * @param subTab the tab
     */
    public void selectSubTab(SubTab subTab) {
        FragmentTransaction ft = null;
        if (getContext() instanceof Activity) {
            ft = ((Activity) getContext()).getFragmentManager().beginTransaction().disallowAddToBackStack();
        }
        if (selected == subTab) {
            if (subTab.listener != null) {
                subTab.listener.onSubTabReselected(subTab, ft);
            }
        } else {
            SubTab old = selected;
            setSubTabSelectedInner(subTab.position);
            if (old != null && old.listener != null) {
                old.listener.onSubTabUnselected(old, ft);
            }
            if (subTab.listener != null) {
                subTab.listener.onSubTabSelected(subTab, ft);
            }
        }
        if (ft != null && !ft.isEmpty()) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows a tab as selected without telling any listener (the pager moved).
     *
     * @param position the tab's position
     */
    public void setSubTabSelectedInner(int position) {
        SubTab subTab = getSubTabAt(position);
        if (subTab == null) {
            return;
        }
        selected = subTab;
        for (SubTab tab : subTabs) {
            tab.view.setSelected(tab == subTab);
        }
    }

    /**
     * Told when tabs are selected.
     */
    public interface SubTabListener {
        /**
         * Called when a tab is selected.
         *
         * @param subTab the tab
         * @param ft a transaction for fragment changes, or null
         */
        void onSubTabSelected(SubTab subTab, FragmentTransaction ft);

        /**
         * Called when a tab stops being selected.
         *
         * @param subTab the tab
         * @param ft a transaction for fragment changes, or null
         */
        void onSubTabUnselected(SubTab subTab, FragmentTransaction ft);

        /**
         * Called when the selected tab is tapped again.
         *
         * @param subTab the tab
         * @param ft a transaction for fragment changes, or null
         */
        void onSubTabReselected(SubTab subTab, FragmentTransaction ft);
    }

    /**
     * A tab: its text, id and position.
     */
    public class SubTab {
        private final TextView view;

        private int position = -1;

        private SubTabListener listener;

        SubTab(CharSequence text) {
            view = new TextView(getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    selectSubTab(SubTab.this);
                }
            });
        }

        /**
         * Sets the tab's view id.
         *
         * @param id the id
         */
        public void setSubTabId(int id) {
            view.setId(id);
        }

        /**
         * Returns the tab's position.
         *
         * @return the position, -1 before it is added
         */
        public int getPosition() {
            return position;
        }

        /**
         * Sets the listener told when the tab is selected.
         *
         * @param subTabListener the listener
         */
        public void setSubTabListener(SubTabListener subTabListener) {
            listener = subTabListener;
        }
    }
}
