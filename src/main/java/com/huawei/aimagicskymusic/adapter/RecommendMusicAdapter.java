/*
 * Shows a list of Music entries in a RecyclerView with one extra trailing bottom row, keeps at
 * most one entry selected, and downloads remote tracks with their covers into the app's files
 * directory. setItems stores the list and can preselect the entry whose play URL matches the
 * intent path, so setIMutualListener and setItentMusicPath should be called before it. Row clicks
 * and preselection report the chosen Music, or null, through IMutualListener. In MusicViewHolder,
 * the download callbacks move a Music through states 1, 2, 3 and 0 and post view changes to the
 * Activity's UI thread. mSelectedIndex is shared by onClick, setSelectedIndex and bind.
 */
package com.huawei.aimagicskymusic.adapter;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.huawei.aimagicskymusic.interfaces.IMusicAdapter;
import com.huawei.aimagicskymusic.interfaces.IMutualListener;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.ui.view.RoundProgressBar;
import com.huawei.aimagicskymusic.utils.MusicUtils;
import com.huawei.camera2.utils.DownloadFileUtil;
import com.huawei.camera2.utils.DownloadProgressListener;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * recommend music adapter
 */
public class RecommendMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, IMusicAdapter {
    private static final String TAG = "AIMagicSkyMusic_" + RecommendMusicAdapter.class.getSimpleName();
    /**
     * Ordinary rows use their own position as view type, so this value marks the single extra row
     * at index mItems.size().
     */
    private static final int BOTTOM_ITEM_TYPE = 65535;
    private Context mContext;
    private List<Music> mItems;
    private LayoutInflater mLayoutInflater;
    /**
     * -1 means nothing is selected; bind checks the radio button of the row whose position equals
     * this value.
     */
    private int mSelectedIndex = -1;
    private IMutualListener iMutualListener;
    /**
     * Remote covers show the placeholder drawable while loading and on error, clipped to 15-pixel
     * rounded corners.
     */
    private RequestOptions glideOptions = new RequestOptions()
            .placeholder(R.drawable.ic_album_art_placeholder)
            .error(R.drawable.ic_album_art_placeholder).dontAnimate().transform(new RoundedCorners(15));
    /**
     * No placeholder is set here; loadImage supplies the view's current drawable as the
     * placeholder for local files.
     */
    private RequestOptions localGlideOptions = new RequestOptions().error(R.drawable.ic_album_art_placeholder)
            .dontAnimate().transform(new RoundedCorners(15));
    /**
     * Matched against each item's play URL in setItems to preselect an entry.
     */
    private String mIntentMusicPath;

    /**
     * RecommendMusicAdapter
     *
     * @param context context
     */
    public RecommendMusicAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * setIMutualListener
     *
     * @param iMutualListener iMutualListener
     */
    public void setIMutualListener(IMutualListener iMutualListener) {
        this.iMutualListener = iMutualListener;
    }

    /**
     * setItems
     *
     * @param items items
     */
    public void setItems(List<Music> items) {
        this.mItems = items;
        // The first item whose play URL equals the intent path becomes selected; the listener must
        // be set if a match can occur.
        if (mIntentMusicPath != null) {
            int index = 0;
            for (Music it : mItems) {
                if (Objects.equals(mIntentMusicPath, it.getPlayUrl())) {
                    // The match is reported only while nothing is selected, so later setItems
                    // calls do not report the same entry again.
                    if (mSelectedIndex == -1) {
                        iMutualListener.fragmentMsg(it);
                    }
                    mSelectedIndex = index;
                    break;
                }
                index++;
            }
        }
        // The whole list, bottom row included, is reported as changed.
        notifyDataSetChanged();
        Log.i(TAG, "notifyDataSetChanged");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BOTTOM_ITEM_TYPE) {
            View bottomView = mLayoutInflater.inflate(R.layout.music_full_bottom_item, parent, false);
            return new BottomViewHolder(bottomView);
        }

        // Only item rows get the adapter as click listener; onClick reads the position tag that
        // onBindViewHolder sets.
        View view = mLayoutInflater.inflate(R.layout.music_full_list_item, parent, false);
        MusicViewHolder musicViewHolder = new MusicViewHolder((view));
        view.setOnClickListener(this);
        return musicViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bottom row carries no data and is never bound.
        if (holder instanceof MusicViewHolder) {
            ((MusicViewHolder) holder).bind(mItems.get(position), position);
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three items, positions 0 to 2 return 0 to 2 and position 3 returns
        // BOTTOM_ITEM_TYPE.
        return position == mItems.size() ? BOTTOM_ITEM_TYPE : position;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows at all, while an empty list still shows the bottom row alone.
        return mItems == null ? 0 : mItems.size() + 1;
    }

    @Override
    public void onClick(View view) {
        if (null == iMutualListener) {
            return;
        }
        int itemIndex = (int) view.getTag();
        Music music = mItems.get(itemIndex);
        // Only rows in state 0 can be selected; rows still needing or doing a download ignore
        // clicks.
        if (music.getMusicState() == 0) {
            RadioButton radioButton = view.findViewById(R.id.rb_music_select);
            // The radio button's checked state, set in bind from mSelectedIndex, decides the
            // toggle: clicking the selected row clears the selection and reports null.
            if (radioButton != null && radioButton.isChecked()) {
                mSelectedIndex = -1;
                music = null;
            } else {
                mSelectedIndex = itemIndex;
            }
            // Every row plus the bottom row is rebound so the old and new radio buttons both
            // refresh.
            notifyItemRangeChanged(0, mItems.size() + 1);
            iMutualListener.fragmentMsg(music);
        }
    }

    /**
     * setSelectedIndex
     *
     * @param mSelectedIndex mSelectedIndex
     */
    public void setSelectedIndex(int mSelectedIndex) {
        // Unlike onClick, this does not notify the listener; mItems must already be set.
        this.mSelectedIndex = mSelectedIndex;
        notifyItemRangeChanged(0, mItems.size() + 1);
    }

    @Override
    public int getMusicListCount() {
        // Counts music entries only, one fewer than getItemCount.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * setItentMusicPath
     *
     * @param mIntentMusicPath mIntentMusicPath
     */
    public void setItentMusicPath(String mIntentMusicPath) {
        this.mIntentMusicPath = mIntentMusicPath;
    }

    /**
     * MusicViewHolder
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView mCover;
        private TextView mAuthor;
        private TextView mDuration;
        private TextView mTitle;
        RadioButton mRadioButton;
        RoundProgressBar mProgressBar;
        ImageView mDownloadIcon;
        /**
         * Created on first download and reused for both the track and the cover request of this
         * holder.
         */
        private DownloadFileUtil mDownloadFileUtil = null;

        MusicViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            mCover = view.findViewById(R.id.iv_cover);
            mAuthor = view.findViewById(R.id.tv_author);
            mDuration = view.findViewById(R.id.tv_duration);
            mTitle = view.findViewById(R.id.tv_title);
            mProgressBar = view.findViewById(R.id.progress_bar);
            mDownloadIcon = view.findViewById(R.id.iv_download);
            mDownloadIcon.setContentDescription(mContext.getString(R.string.music_download));
            mRadioButton = view.findViewById(R.id.rb_music_select);
        }

        void bind(Music music, int position) {
            if (music == null) {
                Log.e(TAG, "music is null");
                return;
            }
            mAuthor.setText(music.getAuthor());
            mTitle.setText(music.getTitle());
            int duration = music.getDuration();
            mDuration.setText(MusicUtils.formatVideoDuration(duration, false));
            mDuration.setContentDescription(MusicUtils.formatVideoDuration(duration, true));
            // Rows are recycled, so the check must be reset explicitly for every unselected
            // position.
            if (mSelectedIndex == position) {
                mRadioButton.setChecked(true);
            } else {
                mRadioButton.setChecked(false);
            }

            loadImage(mCover, music);
            // State 1 shows the download icon and hides the radio button; state 0 shows only the
            // radio button. Other states keep whatever visibility the view already had.
            if (music.getMusicState() == 1) {
                mRadioButton.setVisibility(View.INVISIBLE);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mDownloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks a second download from this icon until downloadFail makes it
                        // clickable again.
                        mDownloadIcon.setClickable(false);
                        downloadMusic(music);
                    }
                });
            } else if (music.getMusicState() == 0) {
                mDownloadIcon.setOnClickListener(null);
                mDownloadIcon.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mRadioButton.setVisibility(View.VISIBLE);
            }
        }

        private void downloadMusic(Music music) {
            // The directory is named after the last URL segment; a URL ending in "/songs/abc"
            // gives "abc", and one ending in "/" gives an empty name.
            String dirName = music.getNetworkPlayUrl().substring(music.getNetworkPlayUrl().lastIndexOf('/') + 1);
            String rootDir = mContext.getFilesDir() + File.separator
                    + "plugin/aivideomode/download_materials/music/";
            // An empty name or an existing directory gets "_" plus the current milliseconds
            // appended, so an earlier download's directory is not reused.
            if (TextUtils.isEmpty(dirName) || new File(rootDir + dirName).exists()) {
                dirName = dirName + "_" + System.currentTimeMillis();
            }
            String path = rootDir + dirName;
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            if (mDownloadFileUtil == null) {
                mDownloadFileUtil = new DownloadFileUtil();
            }
            // Track and cover go into the same directory; each success calls downloadSuccess,
            // which completes only once both files are in place.
            mDownloadFileUtil.startDownloadRequest(music.getNetworkPlayUrl(), path, "music.mp3",
                    new DownloadProgressListener() {
                        @Override
                        public void update(long bytesRead, long contentLength) {
                            // Once a failure has set state 3, later progress from the other
                            // request no longer sets state 2 or moves the progress bar.
                            if (music.getMusicState() != 3) {
                                music.setMusicState(2);
                                updateProgress(bytesRead, contentLength);
                            }
                        }

                        @Override
                        public void onFail() {
                            music.setMusicState(3);
                            Log.e(TAG, "Music download fail: " + music.getTitle());
                            downloadFail(path);
                        }

                        @Override
                        public void onSuccess() {
                            Log.v(TAG, "Music download " + music.getTitle());
                            // The local play URL is set before downloadSuccess so its check sees
                            // the finished track.
                            music.setPlayUrl(path + File.separator + "music.mp3");
                            downloadSuccess(music, path);
                        }
                    });
            if (TextUtils.isEmpty(music.getNetworkCoverUrl())) {
                Log.w(TAG, "music don't have cover: " + music.getTitle());
            } else {
                mDownloadFileUtil.startDownloadRequest(music.getNetworkCoverUrl(), path, "cover.jpeg",
                        new DownloadProgressListener() {
                            @Override
                            public void update(long bytesRead, long contentLength) {
                            }

                            @Override
                            public void onFail() {
                                music.setMusicState(3);
                                Log.e(TAG, "Download cover fail: " + music.getTitle() + " url: "
                                        + music.getNetworkCoverUrl());
                                downloadFail(path);
                            }

                            @Override
                            public void onSuccess() {
                                music.setCoverUrl(path + File.separator + "cover.jpeg");
                                downloadSuccess(music, path);
                            }
                        });
            }
        }

        /**
         * Example: the track finishes first while a network cover is pending, so the local cover
         * URL is empty and nothing happens; when the cover finishes, both URLs are set and the
         * download completes. Without a network cover, the track alone is enough.
         */
        private void downloadSuccess(Music music, String path) {
            // if music file exist and cover is not necessary or exist
            if (!TextUtils.isEmpty(music.getPlayUrl())
                    && (TextUtils.isEmpty(music.getNetworkCoverUrl())
                    || !TextUtils.isEmpty(music.getCoverUrl()))) {
                // State 0 makes the row selectable in onClick and shows the radio button on later
                // binds.
                music.setMusicState(0);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mDownloadIcon.setVisibility(View.INVISIBLE);
                        mRadioButton.setVisibility(View.VISIBLE);
                    }
                });
                // write local music info to json file
                MusicUtils.writeMusic2Json(music, path);
                // update the music sort file
                MusicUtils.writeMusicSortFile(mItems,
                        mContext.getFilesDir() + File.separator + "plugin/aivideomode/download_materials/music/");
            }
        }

        private void downloadFail(String dir) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.music_download_fail, Toast.LENGTH_SHORT).show();
                    // The icon is restored only if a progress update had hidden it; the radio
                    // button stays hidden because the entry is still not playable.
                    if (mDownloadIcon.getVisibility() == View.INVISIBLE) {
                        mDownloadIcon.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mRadioButton.setVisibility(View.INVISIBLE);
                    }
                    mDownloadIcon.setClickable(true);
                }
            });
            try {
                // Tries to remove the download directory; any exception is logged and ignored.
                new File(dir).delete();
            } catch (Exception e1) {
                Log.w(TAG, "Delete dir fail: " + dir);
            }
        }

        /**
         * load image
         *
         * @param imageView the image view
         * @param music the music
         */
        public void loadImage(ImageView imageView, Music music) {
            // Source priority: an existing local cover file, then the network cover URL, then the
            // placeholder drawable.
            if (TextUtils.isEmpty(music.getCoverUrl()) && TextUtils.isEmpty(music.getNetworkCoverUrl())) {
                Glide.with(mContext).load(R.drawable.ic_album_art_placeholder)
                        .apply(glideOptions).into(imageView);
                Log.w(TAG, "load Image, coverUrl is empty: " + music.getTitle());
                return;
            }
            String networkUrl = music.getNetworkCoverUrl();
            String coverUrl = music.getCoverUrl();
            File file = null;
            if (!TextUtils.isEmpty(coverUrl)) {
                file = new File(coverUrl);
            }
            if (file != null && file.exists()) {
                // Reusing the current drawable as placeholder keeps the old cover visible while
                // the local file loads.
                Glide.with(mContext).load(file)
                        .apply(localGlideOptions.placeholder(imageView.getDrawable()))
                        .listener(requestListener)
                        .into(imageView);
            } else if (!TextUtils.isEmpty(networkUrl)) {
                Glide.with(mContext).load(networkUrl).apply(glideOptions)
                        .listener(requestListener).into(imageView);
            } else {
                Log.w(TAG, "music cover don't exist: " + music.getTitle());
                Glide.with(mContext).load(R.drawable.ic_album_art_placeholder).apply(glideOptions).into(imageView);
            }
        }

        /**
         * updateProgress
         *
         * @param bytesRead bytesRead
         * @param contentLength contentLength
         */
        public void updateProgress(long bytesRead, long contentLength) {
            // An unknown or zero length, or more bytes than the length, skips the update instead
            // of producing a bad percentage.
            if (contentLength <= 0 || bytesRead > contentLength) {
                Log.w(TAG, "download file size error: " + contentLength);
                return;
            }
            // Float division avoids integer truncation; 512 of 2048 bytes gives 0.25 * 100 = 25.
            final int progress = (int) (bytesRead / ((float) contentLength) * 100);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first progress update swaps the download icon for the progress bar;
                    // later ones only set the value.
                    if (mDownloadIcon.getVisibility() == View.VISIBLE) {
                        mDownloadIcon.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    try {
                        // An IllegalArgumentException from setProgress is logged rather than
                        // ending the UI-thread task.
                        mProgressBar.setProgress(progress);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, " progress " + progress + " err: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A single static listener shared by all cover loads; it only logs failures.
     */
    private static RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                    Target<Drawable> target, boolean isFirstResource) {
            Log.d(TAG, String.format(Locale.ROOT, "onException(%s, %s, %s, %s)",
                    e, model, target, isFirstResource), e);
            // Returning false lets Glide go on and show the error drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide set the loaded drawable on the target as usual.
            return false;
        }
    };

    /**
     * BottomViewHolder
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        /**
         * @param view View
         */
        public BottomViewHolder(View view) {
            // Holds the bottom row's view only; the adapter never binds data to it.
            super(view);
        }
    }
}
