/*
 * Supplies RecyclerView rows for a music list, followed by mBottomCount extra bottom rows. Each
 * position is its own view type, which lets onCreateViewHolder pick the bottom layout at the
 * position just past the list. onBindViewHolder stores each row's position as its view tag.
 * onClick reads that tag and passes the position to the listener, or -1 when the tapped row is
 * already selected. setSelectedIndex, setItems and setBottomCount all refresh every row, and bind
 * checks the radio button of the row at mSelectedIndex.
 */
package com.huawei.aimagicskymusic.adapter;

import com.huawei.camera.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.aimagicskymusic.interfaces.IMusicAdapter;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.utils.MusicUtils;

import java.io.File;
import java.util.List;

public class LocalMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, IMusicAdapter {
    private static final String TAG = "AIMagicSkyMusic_" + LocalMusicAdapter.class.getSimpleName();

    private Context mContext;

    private OnItemClickListener mItemClickListener;

    private LayoutInflater mLayoutInflater;

    /**
     * -1 means no row is selected. bind compares this value with each row's position.
     */
    private int mSelectedIndex = -1;

    private List<Music> musicList;

    private RequestOptions glideOptions;

    /**
     * Number of rows shown after the music list. It is added to the list size in getItemCount and
     * in every range notification.
     */
    private int mBottomCount;

    public LocalMusicAdapter(Context context) {
        // One set of options shared by every cover load. It uses the default drawable as both
        // placeholder and error image, turns off animation and rounds corners with radius 15.
        this.glideOptions = new RequestOptions().placeholder(R.drawable.bg_local_music_default).error(R.drawable.bg_local_music_default).dontAnimate().transform(new RoundedCorners(15));
        this.mBottomCount = 0;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getMusicListCount() {
        // Counts only music rows and leaves out the bottom row. MusicLinearLayoutManager relies on
        // this for accessibility counts.
        return this.musicList == null ? 0 : this.musicList.size();
    }

    public void setBottomCount(int count) {
        // This reads musicList.size(), so setItems must have been called first. When the bottom
        // row goes from 1 to 0, its removal is reported at index size. For example, with 5 songs,
        // row 5 is removed.
        if (count == 0 && this.mBottomCount == 1) {
            notifyItemRangeRemoved(this.musicList.size(), 1);
        }
        this.mBottomCount = count;
        notifyItemRangeChanged(0, this.musicList.size() + this.mBottomCount);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setItems(List<Music> local) {
        this.musicList = local;
        // Reports a change over the whole range, not insertions or removals.
        notifyItemRangeChanged(0, this.musicList.size() + this.mBottomCount);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // the view type is the position, so the first position past the list is the bottom item
        if (viewType == this.musicList.size()) {
            return new BottomViewHolder(this.mLayoutInflater.inflate(R.layout.adapter_local_music_bottom_item, parent, false));
        }
        // Only music rows get this adapter as their click listener, so taps on the bottom row
        // never reach onClick.
        View itemView = this.mLayoutInflater.inflate(R.layout.local_music_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new MusicViewHolder(itemView);
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.mItemClickListener != null) {
            // The tag is the Integer position stored in onBindViewHolder.
            int position = (Integer) view.getTag();
            RadioButton select = view.findViewById(R.id.music_item_radiobtn);
            // Tapping a row whose radio button is already checked reports -1 instead of its
            // position.
            if (select != null && select.isChecked()) {
                position = -1;
            }
            this.mItemClickListener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicViewHolder) {
            ((MusicViewHolder) holder).bind(this.mContext, this.musicList.get(position), position);
        }
        // Set for every holder, the bottom row included.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each type unique. onCreateViewHolder depends on this to
        // recognize the bottom row, at position equal to the list size.
        return position;
    }

    public void setSelectedIndex(int position) {
        // All rows are rebound rather than only the old and new rows, so the previously checked
        // radio button gets cleared.
        this.mSelectedIndex = position;
        notifyItemRangeChanged(0, this.musicList.size() + this.mBottomCount);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows even when a bottom row is set.
        return this.musicList == null ? 0 : this.musicList.size() + this.mBottomCount;
    }

    
    class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView mMusicDuration;

        private ImageView mMusicImg;

        private TextView mMusicName;

        private TextView mMusicSinger;

        private RadioButton mMusicRadioButton;

        
        MusicViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        
        private void initView(View itemView) {
            this.mMusicImg = itemView.findViewById(R.id.music_img);
            this.mMusicName = itemView.findViewById(R.id.music_name);
            this.mMusicSinger = itemView.findViewById(R.id.music_singer);
            this.mMusicDuration = itemView.findViewById(R.id.music_duration);
            this.mMusicRadioButton = itemView.findViewById(R.id.music_item_radiobtn);
        }

        
        void bind(Context context, Music music, int position) {
            if (music == null) {
                Log.e(LocalMusicAdapter.TAG, "music is null");
                return;
            }
            this.mMusicName.setText(music.getTitle());
            this.mMusicSinger.setText(music.getAuthor());
            this.mMusicDuration.setText(MusicUtils.formatVideoDuration(music.getDuration(), false));
            this.mMusicDuration.setContentDescription(MusicUtils.formatVideoDuration(music.getDuration(), true));
            // Both branches set the radio button, so rebinding clears a stale check.
            if (LocalMusicAdapter.this.mSelectedIndex == position) {
                this.mMusicRadioButton.setChecked(true);
            } else {
                this.mMusicRadioButton.setChecked(false);
            }
            // Cover fallback order: an empty path gives the default drawable, an existing file at
            // the path is loaded, and any other path also gives the default drawable.
            if (TextUtils.isEmpty(music.getCoverUrl())) {
                Log.w(LocalMusicAdapter.TAG, "music cover is empty " + music.getTitle());
                Glide.with(context).load(Integer.valueOf(R.drawable.bg_local_music_default)).apply(LocalMusicAdapter.this.glideOptions).into(this.mMusicImg);
                return;
            }
            // The cover URL is treated as a local file path.
            File coverFile = new File(music.getCoverUrl());
            if (coverFile.exists()) {
                Glide.with(context).load(coverFile).apply(LocalMusicAdapter.this.glideOptions).into(this.mMusicImg);
                return;
            }
            Glide.with(context).load(Integer.valueOf(R.drawable.bg_local_music_default)).apply(LocalMusicAdapter.this.glideOptions).into(this.mMusicImg);
        }
    }

    
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    
    public interface OnItemClickListener {
        
        /**
         * Receives the clicked position, or -1 when the already-selected row is tapped again.
         */
        void onItemClick(int i);
    }
}
