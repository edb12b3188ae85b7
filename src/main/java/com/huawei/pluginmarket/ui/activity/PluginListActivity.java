/*
 * Hosts the plugin list page. onCreate reads the zone and init flags from the intent or the saved
 * state, marks the market as visited in private shared preferences, and sets up and hides the
 * action bar. It then reuses or adds the list fragment and builds a PluginListPresenterImpl over
 * the shared remote model. onResume chooses between split-screen, half-fold and normal layouts.
 * Any activity result that carries extras closes this page.
 */
package com.huawei.pluginmarket.ui.activity;

import com.huawei.camera.R;
import intents.BundleReader;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.plugin.market.PluginInfoModelDelegate;
import app.plugin.ui.PluginListPresenterImpl;
import app.shortcut.AltProductUtil;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import plugin.info.RemotePluginInfoModel;

/**
 * Activity to manage plugin list page.
 */
public class PluginListActivity extends FoldAwareActivity {
    private static final String TAG = "PluginListActivity";

    private PluginListFragment listFragment;
    /**
     * Stays null if no list fragment could be obtained; onDestroy checks for that.
     */
    private PluginListPresenterImpl presenter = null;
    private SharedPreferences sharedPreferences = null;
    private ActionBar actionBar;
    /**
     * Marks whether it is in China zone.
     */
    private boolean chinaZone = true;

    /**
     * Whether the data is initialized.
     */
    private boolean isInit = false;

    @Override
    public void setActionBarVisible(boolean visible) {
        // Posted to the main thread; true hides the bar and false shows it, matching the detail
        // page.
        mainHandler.post(() -> {
            if (actionBar == null) {
                return;
            }
            if (visible) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        });
    }

    @Override
    public HalfFoldFragment getFoldableFragment() {
        if (listFragment != null) {
            return listFragment;
        }
        return null;
    }

    /**
     * Exposes the zone flag read in onCreate; it picks the cloud or market title.
     */
    public boolean isChinaZone() {
        return chinaZone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SafeIntent safeIntent = new SafeIntent(data);
        // The activity is finished only when data is non-null and has extras; an empty or missing
        // result only logs.
        if (data != null && safeIntent.getExtras() != null) {
            // a result with extras came back, just finish
            SecurityUtil.safeFinishActivity(this);
        } else {
            Log.debug(TAG, "no result");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        Log.debug(TAG, "PluginListActivity is Create");
        // Private preferences file where onCreate records that the market has been opened.
        sharedPreferences = getSharedPreferences("plugin_market_shared_preferences", MODE_PRIVATE);
        if (savedInstanceState == null) {
            SafeIntent intent = new SafeIntent(getIntent());
            chinaZone = new BundleReader(intent.getExtras()).getBoolean("isChinaZone");
            // A fresh launch starts uninitialized; a recreation reads the flag saved by
            // onSaveInstanceState.
            isInit = false;
        } else {
            BundleReader br = new BundleReader(savedInstanceState);
            chinaZone = br.getBoolean("isChinaZone");
            isInit = br.getBoolean("isInit");
        }

        setContentView(R.layout.activity_plugin_list);

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable drawable = getDrawable(R.drawable.ic_cancel_nor);
            if (drawable != null) {
                drawable.setAutoMirrored(true);
                actionBar.setHomeAsUpIndicator(drawable);
            }
            // The zone chooses between the cloud title and the market title.
            actionBar.setTitle(chinaZone ? R.string.cloud_title : R.string.market_title);
            actionBar.setHomeActionContentDescription(
                    getApplicationContext().getString(R.string.back_to_market));
        }
        // The action bar is hidden.
        if (actionBar != null) {
            actionBar.hide();
        }

        Log.debug(TAG, "initPluginListFragment PluginListActivity = " + this);
        Log.debug(TAG, "PluginListActivity ClassLoader = "
                + getApplicationContext().getClassLoader());
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager
                .findFragmentById(R.id.activity_plugin_list_fragment_container);
        // The instanceof check keeps a fragment of another type in the container from being cast.
        if (fragment instanceof PluginListFragment) {
            listFragment = (PluginListFragment) fragment;
        }
        // On a first launch the fragment is added under the tag "pluginlist"; otherwise it is
        // fetched again by that tag.
        if (listFragment == null) {
            listFragment = new PluginListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.activity_plugin_list_fragment_container, listFragment, "pluginlist");
            transaction.commit();
        } else {
            fragment = fragmentManager.findFragmentByTag("pluginlist");
            if (fragment instanceof PluginListFragment) {
                listFragment = (PluginListFragment) fragment;
            }
        }
        // The presenter is built only when a list fragment exists, using the zone flag read above.
        if (listFragment != null) {
            // Initialize data.
            PluginInfoModelDelegate infoModelDelegate = PluginInfoModelDelegate.getInstance
                    (RemotePluginInfoModel.getInstance(getApplicationContext()));

            presenter = new PluginListPresenterImpl(getApplicationContext(), listFragment, infoModelDelegate,chinaZone);
        }
        // Set to true at the end of every onCreate, so the restored value lasts only until here.
        isInit = true;
        // Stores first_access as false, asynchronously through apply.
        sharedPreferences.edit().putBoolean("first_access", false).apply();
        Log.debug(TAG, "isChinaZone is {}", chinaZone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Log.error(TAG, "item is null");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home vibrates if allowed, finishes the page, and reports the back action, in that
            // order.
            VibrateUtil.doClickWithCheck();
            SecurityUtil.safeFinishActivity(this);
            ReporterWrap.atMoreModeBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // init actionbar state
        if (AltProductUtil.isSplitScreenFlag()) {
            setActionBarVisible(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(AltProductUtil.isAltaFolded()) {
            setActionBarVisible(true);
            getFoldableFragment().invisableLayout();
            int orientation = getScreenOrientation();
            setRequestedOrientation(orientation);
            getFoldableFragment().resizeToHalfFold(true, orientation);
        } else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            getFoldableFragment().resizeToHalfFold(false, ActivityInfo.SCREEN_ORIENTATION_USER);
            setActionBarVisible(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onResume();
        Log.debug(TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onSaveInstanceState, isChinaZone is {}", chinaZone);
        // Both flags are written so the next onCreate can restore them; outState is used without a
        // null check here.
        outState.putBoolean("isChinaZone", chinaZone);
        outState.putBoolean("isInit", isInit);
        super.onSaveInstanceState(outState);
    }
}
