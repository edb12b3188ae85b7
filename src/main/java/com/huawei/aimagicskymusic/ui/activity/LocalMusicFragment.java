/*
 * Shows the locally stored music list in a RecyclerView and relays selections between that list
 * and the host activity. onAttach keeps the activity as an IMutualListener, and onCreateView loads
 * the list from DbManager and wires up the adapter. Each item click marks the row selected and
 * passes the chosen Music upward. The activity calls back through activityMsg and unSelectMusic to
 * adjust the adapter.
 */
package com.huawei.aimagicskymusic.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.aimagicskymusic.R;
import com.huawei.aimagicskymusic.adapter.LocalMusicAdapter;
import com.huawei.aimagicskymusic.adapter.MusicLinearLayoutManager;
import com.huawei.aimagicskymusic.database.DbManager;
import com.huawei.aimagicskymusic.interfaces.IMutualListener;
import com.huawei.aimagicskymusic.model.Music;

import java.util.List;

public class LocalMusicFragment extends Fragment implements LocalMusicAdapter.OnItemClickListener, IMutualListener {
    private static final String TAG = "AIMagicSkyMusic_" + LocalMusicFragment
            .class.getSimpleName();

    private RecyclerView mLocalMusicList;

    private LocalMusicAdapter mAdapter;

    private List<Music> mMusicList;

    private IMutualListener iMutualListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_room_msg, container, false);
        mLocalMusicList = (RecyclerView) view.findViewById(R.id.tip_list);
        ((SimpleItemAnimator) mLocalMusicList.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new LocalMusicAdapter(getContext());
        mLocalMusicList.setLayoutManager(new MusicLinearLayoutManager(getContext(), mAdapter));
        // The adapter is given this same list, so positions reported by onItemClick index it
        // directly.
        mMusicList = DbManager.getInstance(getContext()).getMusicList();
        mAdapter.setItems(mMusicList);
        mAdapter.setOnClickListener(this);
        mLocalMusicList.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        Music music = null;
        // A negative position such as -1 sends null to the listener, and the adapter still
        // receives that same index.
        if (position >= 0) {
            music = mMusicList.get(position);
        }
        mAdapter.setSelectedIndex(position);
        // iMutualListener is only set in onAttach, so this relies on the fragment being attached.
        iMutualListener.fragmentMsg(music);
    }

    public void unSelectMusic() {
        // The adapter is null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter.setSelectedIndex(-1);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement IMutualListener, or this cast throws
        // ClassCastException.
        iMutualListener = (IMutualListener) context;
        super.onAttach(context);
    }

    @Override
    public void fragmentMsg(Music object) {
        iMutualListener.fragmentMsg(object);
    }

    @Override
    public void activityMsg(Object object) {
        // The object must be a non-null Boolean: true sets a bottom count of 1, false sets 0.
        boolean isShow = (boolean) object;
        if (mAdapter != null) {
            mAdapter.setBottomCount(isShow ? 1 : 0);
        }
    }
}
