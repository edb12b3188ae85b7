/*
 * Hosts the plugin detail page. onCreate reads the zone flag from the launch extras or the saved
 * state, sets up the action bar and hides it, and finds or adds the detail fragment. It then
 * connects the fragment to a PluginDetailPresenterImpl built over the shared remote plugin info
 * model. onResume picks the half-fold or full layout from the fold state before the base resume
 * runs. onSaveInstanceState stores the zone flag so a recreated activity reads the same value.
 * onDestroy releases the presenter.
 */
package com.huawei.pluginmarket.ui.activity;

import com.huawei.camera.R;
import intents.BundleReader;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.plugin.market.PluginInfoModelDelegate;
import app.plugin.ui.PluginDetailPresenterImpl;
import app.shortcut.AltProductUtil;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import plugin.info.RemotePluginInfoModel;

/**
 * Activity to manage plugin details page.
 */
public class PluginDetailActivity extends FoldAwareActivity {
    private static final String TAG = "PluginDetailActivity";

    private PluginDetailFragment detailFragment;
    private PluginDetailPresenterImpl presenter;
    private ActionBar actionBar;
    /**
     * False until onCreate reads it; it is passed to the presenter and saved across recreation.
     */
    private boolean chinaZone = false;

    @Override
    public void setActionBarVisible(boolean visible) {
        // Action bar visibility is changed on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (actionBar == null) {
                    return;
                }
                if (visible) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        });
    }

    @Override
    public HalfFoldFragment getFoldableFragment() {
        // This is null until onCreate has found or added the fragment.
        if (detailFragment != null) {
            return detailFragment;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the fold listeners are registered before the layout is
        // built.
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_plugin_detail);
        SafeIntent intent = new SafeIntent(getIntent());
        // A fresh launch reads the flag from the intent extras; a recreation reads it from the
        // bundle that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            BundleReader br = new BundleReader(intent.getExtras());
            chinaZone = br.getBoolean("isChinaZone");
        } else {
            BundleReader br = new BundleReader(savedInstanceState);
            chinaZone = br.getBoolean("isChinaZone");
        }
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable drawable = getDrawable(R.drawable.ic_cancel_nor);
            if (drawable != null) {
                drawable.setAutoMirrored(true);
                actionBar.setHomeAsUpIndicator(drawable);
            }
            actionBar.setTitle(2131887443);
        }
        // The action bar is hidden.
        if (actionBar != null) {
            // The bar stays hidden after setup until a fold or resume path calls
            // setActionBarVisible(false).
            actionBar.hide();
        }
        // create fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        detailFragment = (PluginDetailFragment) fragmentManager
                .findFragmentById(R.id.activity_plugin_detail_fragment_container);
        // On a first launch the fragment is created, given the intent extras as arguments, and
        // added under the tag "plugindetail". After recreation the existing instance is fetched
        // again by that tag.
        if (detailFragment == null) {
            detailFragment = new PluginDetailFragment();
            detailFragment.setArguments(intent.getExtras());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.activity_plugin_detail_fragment_container, detailFragment, "plugindetail");
            transaction.commit();
        } else {
            detailFragment = (PluginDetailFragment) fragmentManager
                    .findFragmentByTag("plugindetail");
        }
        // create presenter.
        PluginInfoModelDelegate pluginInfoModelDelegate = PluginInfoModelDelegate
                .getInstance(RemotePluginInfoModel.getInstance(
                        getApplicationContext()));
        // The presenter gets the application context and uses the fragment as its view.
        presenter = new PluginDetailPresenterImpl(getApplicationContext(),
                detailFragment, pluginInfoModelDelegate,chinaZone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter can be null if onCreate did not reach its creation.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The Home (up) button finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            SecurityUtil.safeFinishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // When folded, the bar is hidden and the fragment's layout is made invisible before it is
        // resized to half-fold in the current orientation. Otherwise the orientation is freed and
        // the full layout is restored. Both paths dereference the fragment.
        if (AltProductUtil.isAltaFolded()){
            setActionBarVisible(true);
            getFoldableFragment().invisableLayout();
            int orientation = getScreenOrientation();
            setRequestedOrientation(orientation);
            getFoldableFragment().resizeToHalfFold(true, orientation);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getFoldableFragment().resizeToHalfFold(false,ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setActionBarVisible(false);
        }

        // The base resume runs only after the layout and orientation have been set.
        super.onResume();
        Log.debug(TAG, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null bundle is logged, and the superclass save is skipped.
        if (outState == null) {
            Log.error(TAG, "outState is null");
        } else {
            Log.debug(TAG, "onSaveInstanceState, isChinaZone is {}",chinaZone);
            outState.putBoolean("isChinaZone", chinaZone);
            super.onSaveInstanceState(outState);
        }
    }
}
