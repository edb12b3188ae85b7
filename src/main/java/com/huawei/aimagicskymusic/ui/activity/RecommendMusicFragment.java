/*
 * Shows a list of recommended music in a RecyclerView and reports the picked track to the host
 * activity. onCreateView builds the list and passes any musicPath extra from the activity's intent
 * to the adapter. onActivityCreated then reads a stored consent flag and requests music with or
 * without network access. Results come back through a callback and are applied on the UI thread.
 * An offline result can raise a non-cancelable dialog; its accept button stores the flag and
 * repeats the request with network enabled. Selections from the adapter arrive in fragmentMsg and
 * go to the activity captured in onAttach, so the host must implement IMutualListener.
 */
package com.huawei.aimagicskymusic.ui.activity;

import com.huawei.camera.R;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huawei.aimagicskymusic.adapter.MusicLinearLayoutManager;
import com.huawei.aimagicskymusic.adapter.RecommendMusicAdapter;
import com.huawei.aimagicskymusic.interfaces.IMutualListener;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.network.MusicApiPresenter;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.List;

/**
 * recommendmusic fragment.
 */

public class RecommendMusicFragment extends Fragment implements IMutualListener {

    private static final String TAG = "AIMagicSkyMusic_" + RecommendMusicFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RecommendMusicAdapter mAdapter;

    private IMutualListener iMutualListener;

    private Dialog mNetworkDialog;
    private boolean mIsNetworkAllowed = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_recommend_music, container
            , false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_recommend_music_recyclerview);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new RecommendMusicAdapter(getContext());
        // The fragment listens to the adapter itself and relays its messages in fragmentMsg.
        mAdapter.setIMutualListener(this);
        mRecyclerView.setLayoutManager(new MusicLinearLayoutManager(getContext(), mAdapter));
        mRecyclerView.setAdapter(mAdapter);

        String musicPath = null;
        // Both checks keep a missing host or intent from throwing; in that case musicPath stays
        // null and the adapter is not told about it.
        if (getActivity() != null && getActivity().getIntent() != null) {
            musicPath = getActivity().getIntent().getStringExtra("musicPath");
        }
        if (!TextUtils.isEmpty(musicPath)) {
            mAdapter.setItentMusicPath(musicPath);
        }
        Log.v(TAG, "onCreateView intent musicPath: " + musicPath);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the exact stored value "1" counts as consent. A missing entry reads as the empty
        // default, and the request goes out with network disabled.
        String agree = PreferencesUtil.readString("persist_forever",
            "mivovia_music_network_permission", "");
        mIsNetworkAllowed = "1".equals(agree);
        if (mIsNetworkAllowed) {
            sendRequest(true);
        } else {
            sendRequest(false);
        }
    }

    private void sendRequest(final boolean enableNetwork) {
        Log.i(TAG, "sendRequest");
        // Both callback branches post their UI work through runOnUiThread and drop it when the
        // fragment no longer has an activity.
        MusicApiPresenter.sendRequest(getContext(), enableNetwork, new MusicApiPresenter.Callback() {
            @Override
            public void onSuccess(final List<Music> list) {
                Log.i(TAG, "onSucess size " + list.size());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog appears only when all three hold: the request was
                            // offline, no consent is stored, and online music is enabled. The
                            // repeat request sent after consent passes enableNetwork true, so it
                            // never shows the dialog again.
                            if (!enableNetwork && !mIsNetworkAllowed && ArUtil.isOnlineMusicEnable()) {
                                showNetworkDialog();
                            }
                            // An empty list leaves the current items in place rather than clearing
                            // them.
                            if (list.size() > 0) {
                                mAdapter.setItems(list);
                                mRecyclerView.scrollToPosition(0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String e) {
                Log.e(TAG, "onError() called with: e = [" + e + "]");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error toast is shown only when online music is enabled;
                            // otherwise errors are just logged.
                            if (ArUtil.isOnlineMusicEnable()) {
                                Toast.makeText(getContext(), R.string.network_exception_title, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * unselect music.
     */
    public void unSelectMusic() {
        // The null check lets this be called before onCreateView has built the adapter; -1 is
        // passed as the selected index.
        if (mAdapter != null) {
            mAdapter.setSelectedIndex(-1);
        }
    }

    private void showNetworkDialog() {
        // The dialog is built once, and further calls do nothing while mNetworkDialog is set.
        // Whether it appears on screen is left to DialogUtil.initDialog.
        if (mNetworkDialog == null) {
            Runnable positiveRunnable = new Runnable() {
                @Override
                public void run() {
                    // Accepting stores "1" under the same key that onActivityCreated reads, so
                    // later launches request with network straight away.
                    PreferencesUtil.writeString("persist_forever", "mivovia_music_network_permission", "1");
                    dismissNetworkDialog();
                    mIsNetworkAllowed = true;
                    sendRequest(true);
                }
            };
            Runnable negativeRunnable = new Runnable() {
                @Override
                public void run() {
                    dismissNetworkDialog();
                }
            };

            // Without a context no dialog is built and mNetworkDialog stays null, so the next
            // offline success tries again.
            Context context = getContext();
            if (context == null) {
                Log.e(TAG, "showNetworkDialog context is null");
                return;
            }
            mNetworkDialog = DialogUtil.initDialog(context, R.string.allow_button, 0,
                    R.string.dialog_allow_network_title, R.string.dialog_allow_network_content, positiveRunnable,
                    negativeRunnable, null, null, 0);
            if (mNetworkDialog != null) {
                // With cancelable off, the back key cannot dismiss the dialog; only its buttons
                // close it.
                mNetworkDialog.setCancelable(false);
            }
        }
    }

    private void dismissNetworkDialog() {
        // The reference is cleared only if the dialog was showing. A built but hidden dialog is
        // kept and stops showNetworkDialog from building another.
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the host context does not implement IMutualListener.
        iMutualListener = (IMutualListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Closes a still-open consent dialog so it does not outlive the fragment.
        dismissNetworkDialog();
        super.onDestroy();
    }

    @Override
    public void fragmentMsg(Music music) {
        // iMutualListener is set in onAttach, so forwarding relies on the fragment having been
        // attached.
        iMutualListener.fragmentMsg(music);
    }

    @Override
    public void activityMsg(Object object) {
    }
}
