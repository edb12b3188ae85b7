/*
 * An Android screen that lets the user pick a background track from two tabbed fragment lists,
 * local and recommended, and hear it in a bottom player bar. The user can also choose the start of
 * a fifteen-second clip in a cut dialog, and the choice goes back to the caller as an activity
 * result. Fragments report a selection through fragmentMsg, which restarts MusicPlayer, shows the
 * bar and clears the highlight in the other tab. A MusicThread posts a tick every 200 ms while
 * isPlay is true, and the handler either advances the progress button or loops the clip. Both
 * apply paths store the selection through DbManager and finish with musicPath, startPlayTime and
 * musicTitle extras.
 */
package com.huawei.aimagicskymusic.ui.activity;

import com.huawei.camera.R;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.aimagicskymusic.common.MusicPlayer;
import com.huawei.aimagicskymusic.database.DbManager;
import com.huawei.aimagicskymusic.interfaces.IMutualListener;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.ui.view.CircleImageView;
import com.huawei.aimagicskymusic.ui.view.MusicCircleProgressButton;
import com.huawei.aimagicskymusic.ui.view.MusicCutView;
import com.huawei.aimagicskymusic.utils.MusicUtils;
import com.huawei.aimagicskymusic.utils.Utils;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.ReporterWrap;

import huawei.android.widget.SubTabWidget;
import huawei.support.v13.app.SubTabFragmentPagerAdapter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * music list
 *
 */
public class MusicManagerActivity extends Activity implements IMutualListener {
    private static final String TAG = "AIMagicSkyMusic_"
            + MusicManagerActivity.class.getSimpleName();
    /**
     * Playback URI of the selected track, parsed from its play URL in fragmentMsg; a null
     * selection clears selectMusic but leaves this value in place.
     */
    private Uri mUri;
    private LinearLayout layout_music, layout_tip;
    private TextView txt_title;
    private TextView txt_singer;
    private CircleImageView music_icon;
    private MusicCircleProgressButton btn_play;
    private ImageView btn_cut;

    private Dialog musicCutDialog;
    private TextView txt_cut_current_time, txt_cut_end_time;
    private MusicCutView musicCutView;
    private MusicPlayer musicPlayer;
    /**
     * MusicThread reads this on its own thread to decide whether to post a tick. The player
     * callbacks and the cut seek bar set it on the main thread.
     */
    private boolean isPlay = false;
    /**
     * Set before the cut dialog is shown and cleared by the dismiss listener. It switches both the
     * handler and the finish callback between looping a clip and normal progress display.
     */
    private boolean isCutPlay = false;// true while the cut dialog previews a clip

    private String mTitle;
    private String mSinger;

    private Music selectMusic;
    /**
     * Start of the chosen clip in milliseconds, clamped at zero by the seek bar listener. It is
     * reset to 0 each time the cut dialog opens and is returned as the startPlayTime extra.
     */
    private int startPlayTime = 0;

    /**
     * Shared Glide options: use the default cover on a load error, skip the fade animation and
     * round the corners by 15 pixels.
     */
    private RequestOptions glideOptions = new RequestOptions().error(R.drawable.default_cover_min).dontAnimate()
            .transform(new RoundedCorners(15));

    /**
     * Resolved once by the static block and left null when the class or method is absent. onCreate
     * invokes them only when both resolved.
     */
    private static Method sMethodSetStartIcon = null;
    private static Method sMethodSetEndIcon = null;

    protected RecommendMusicFragment mRecommendMusicFragment;
    protected LocalMusicFragment mLocalMusicFragment;
    protected SubTabWidget mSubTabWidget;
    protected ViewPager mViewPager;
    protected MusicSubTabFragmentPagerAdapter mSubTabPagerAdapter;
    /**
     * Index of the visible tab: 0 is local and 1 is recommended, matching the order initSubTabs
     * adds them. unSelectOtherFragmentMusic reads it to decide which list to clear.
     */
    protected int mPageIndex;

    private AudioManager mAudioManager;
    private AudioFocusChangeListener mListener;
    private MusicThread musicThread;

    /**
     * Holds only a LocalMusicFragment, because onAttachFragment assigns no other fragment type.
     */
    private IMutualListener mIMutualListener;

    static {
        Class<?> sActionBarExClass;
        try {
            // setStartIcon is looked up with getMethod, which includes inherited public methods,
            // while setEndIcon uses getDeclaredMethod, which searches only the class itself. If
            // the second lookup fails, the start method stays set but the end method stays null,
            // and onCreate then skips both.
            sActionBarExClass = Class.forName("com.huawei.android.app.ActionBarEx");
            sMethodSetStartIcon = sActionBarExClass.getMethod("setStartIcon", ActionBar.class,
                    boolean.class, Drawable.class, View.OnClickListener.class);
            sMethodSetEndIcon = sActionBarExClass.getDeclaredMethod("setEndIcon", ActionBar.class,
                    boolean.class, Drawable.class, View.OnClickListener.class);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException: " + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (savedInstanceState == null) {
            mLocalMusicFragment = new LocalMusicFragment();
            mRecommendMusicFragment = new RecommendMusicFragment();
        } else {
            String lmfTag = savedInstanceState.getString("lmfTag");
            Fragment localMusicFragment = getFragmentManager().findFragmentByTag(lmfTag);
            if (localMusicFragment == null) {
                mLocalMusicFragment = new LocalMusicFragment();
            } else {
                mLocalMusicFragment = (LocalMusicFragment) localMusicFragment;
            }

            String rmfTag = savedInstanceState.getString("rmfTag");
            Fragment recommendMusicFragment = getFragmentManager().findFragmentByTag(rmfTag);
            if (recommendMusicFragment == null) {
                mRecommendMusicFragment = new RecommendMusicFragment();
            } else {
                mRecommendMusicFragment = (RecommendMusicFragment) recommendMusicFragment;
            }
        }

        setContentView(R.layout.activity_musiclist);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false); // hide back key
        actionBar.setTitle(R.string.music_list_title);

        try {
            if (null != sMethodSetStartIcon && null != sMethodSetEndIcon) {
                // The receiver is null because the methods are invoked as static. The start icon
                // is wired to the cancel listener, which finishes, and the end icon to the apply
                // listener, which returns the selection.
                sMethodSetStartIcon.invoke(null, actionBar, true, null, mCancelListener);
                sMethodSetEndIcon.invoke(null, actionBar, true, null, mApplyListener);
            }
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException: " + e.toString());
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mSubTabWidget = (SubTabWidget) findViewById(R.id.subtabs);

        layout_tip = (LinearLayout) findViewById(R.id.layout_tip);
        // The tip background is the bundled blur image blurred again with radius 5, then drawn at
        // alpha 242 out of 255, which is about 95 percent opaque.
        Bitmap mBitmap = Utils.doBlur(
                BitmapFactory.decodeResource(getResources(), R.drawable.blur),
                5, false);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mBitmap);
        layout_tip.setBackground(bitmapDrawable);
        layout_tip.getBackground().setAlpha(242);

        // The adapter must exist before initSubTabs runs, since that method adds both tabs through
        // it.
        mSubTabPagerAdapter = new MusicSubTabFragmentPagerAdapter(this, mViewPager, mSubTabWidget);
        initMusic();
        initSubTabs(mSubTabWidget);
        Log.v(TAG, "onCreate end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fragment tags are saved here so onCreate can find the restored fragments.
        outState.putString("lmfTag", mLocalMusicFragment.getTag());
        outState.putString("rmfTag", mRecommendMusicFragment.getTag());
        super.onSaveInstanceState(outState);
    }

    /**
     * add tabs
     *
     * @param actionTabWidget actionTabWidget
     */
    public void initSubTabs(SubTabWidget actionTabWidget) {
        // Local music is added first and so sits at position 0; recommended music is position 1.
        // mPageIndex and the tip visibility rely on this order.
        SubTabWidget.SubTab sub =
                actionTabWidget.newSubTab(getString(R.string.local_music_list));
        safeSetSubTabId(sub, R.id.btn_local_track);
        mSubTabPagerAdapter.addSubTab(sub, mLocalMusicFragment, null, false);

        sub = actionTabWidget.newSubTab(getString(R.string.recommend_music));
        safeSetSubTabId(sub, R.id.btn_recommend_track);
        mSubTabPagerAdapter.addSubTab(sub, mRecommendMusicFragment, null, true);
    }

    /**
     * The catch is for an Error rather than an Exception, so the call survives a widget class
     * that, at run time, has no setSubTabId method.
     */
    public static void safeSetSubTabId(SubTabWidget.SubTab sub, int id) {
        try {
            sub.setSubTabId(id);
        } catch (NoSuchMethodError err) {
            // the widget may not provide setSubTabId; keep the default id
        }
    }

    /**
     * This must run after setContentView because it looks up the bar views. The bar starts hidden
     * until a track is selected. Transient focus is requested only when other music is already
     * playing, which asks that player to pause for a while.
     */
    public void initMusic() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
        mListener = new AudioFocusChangeListener();
        layout_music = (LinearLayout) findViewById(R.id.layout_bottom);
        txt_title = (TextView) findViewById(R.id.txt_title);
        btn_play = (MusicCircleProgressButton) findViewById(R.id.music_play);
        btn_cut = (ImageView) findViewById(R.id.music_cut);
        txt_singer = (TextView) findViewById(R.id.txt_singer);
        music_icon = (CircleImageView) findViewById(R.id.music_icon);
        btn_play.setOnClickListener(onClickListener);
        btn_cut.setOnClickListener(onClickListener);
        btn_cut.setContentDescription(getString(R.string.menu_music_cut));
        // The touch listener returns true, so touches on the player bar are consumed and never
        // reach the lists behind it.
        layout_music.setOnTouchListener(onTouchListener);
        musicPlayer = new MusicPlayer(this);
        musicPlayer.setMediaPlayerStateListener(mediaPlayerStateListener);
        setMusicLayoutVisibility(false);
        if (mAudioManager.isMusicActive()) {
            mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * play button
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Play toggles between pause and play. Before playing, it makes sure a tick thread
            // exists, because onStop nulls the thread. The cut button sets cut mode first and
            // opens the dialog only if none is currently showing, so two dialogs never stack.
            switch (v.getId()) {
                case R.id.music_play:// play or pause
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    } else {
                        if (null == musicThread) {
                            musicThread = new MusicThread("musicthread");
                            musicThread.start();
                        }
                        musicPlayer.play(mUri);
                    }
                    break;
                case R.id.music_cut:// music cut
                    isCutPlay = true;
                    if (null == musicCutDialog || !musicCutDialog.isShowing()) {
                        showDialog(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * "cancel" button
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * "apply" button
     */
    private View.OnClickListener mApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stores the current selection in the database and returns it with a clip start of 0.
            // With no selection, jumpActivity puts null path and title extras.
            DbManager.getInstance(getBaseContext()).insertDbMusic(selectMusic,
                    "mivovia_musiclist");
            jumpActivity(0);
        }
    };

    /**
     * touch event
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * handler when play a song
     */
    Handler musicHandeler = new Handler() {
        // Runs on the main thread for each tick. In cut mode it loops the clip: with startPlayTime
        // 42000, once the position reaches 57000 it seeks back to 42000. Ticks come every 200 ms,
        // so the clip can run up to about that much past fifteen seconds.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isCutPlay) {// Progress bar playback when dragging
                if (musicPlayer.getMusicCurrentPosition() >= (startPlayTime + 15000)) {// Loop the fifteen-second clip
                    musicPlayer.seekTo(startPlayTime);
                }
            } else {// Progress bar display when normal playback
                btn_play.setCurrent(musicPlayer.getMusicCurrentPosition());
            }
        }
    };

    /**
     * leave cut mode when the dialog is dismissed
     */
    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismissal, including the one in onPause, so normal progress display
            // always resumes after the dialog closes.
            isCutPlay = false;
        }
    };

    /**
     * dialog click on the listener
     */
    DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button dismisses the dialog, and the dismiss listener then leaves cut
            // mode. The positive button stores the selection and returns the chosen startPlayTime.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                musicCutDialog.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                DbManager.getInstance(getBaseContext()).insertDbMusic(selectMusic,
                        "mivovia_musiclist");
                jumpActivity(startPlayTime);
            }

        }
    };

    /**
     * music cut bar listener
     */
    MusicCutView.MusicSeekBarChangeListener musicSeekBarChangeListener =
            new MusicCutView.MusicSeekBarChangeListener() {

                @Override
                public void onStartMove() {
                    // Stops ticks while dragging, so the handler does not seek back in the middle
                    // of a drag.
                    isPlay = false;
                }

                @Override
                public void onChangeMove(int current) {
                    // Negative positions from the bar are clamped to zero. While dragging, only
                    // the label and startPlayTime change; the player is not moved until the drag
                    // finishes.
                    if (current < 0) {
                        current = 0;
                    }
                    startPlayTime = current;
                    txt_cut_current_time.setText(Utils.millisToMin(current));
                    isPlay = false;
                }

                @Override
                public void onFinishMove() {
                    // Resumes ticks and seeks the player once to the chosen clip start.
                    isPlay = true;
                    musicPlayer.seekTo(startPlayTime);
                }
            };

    /**
     * start a dialog
     *
     * @param id id
     * @return Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is handled. The dialog is built and shown here, and the method returns the
        // superclass result instead of the dialog. Playback is restarted from zero. The bar
        // maximum comes from the player's duration, while the end label comes from the selected
        // Music's duration.
        switch (id) {
            case 1:
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.music_cut,
                        (ViewGroup) findViewById(R.id.layout_music_cut));
                musicCutView = (MusicCutView) layout.findViewById(R.id.progress_seekbar);
                txt_cut_current_time = (TextView) layout.findViewById(R.id.txt_cut_time1);
                txt_cut_end_time = (TextView) layout.findViewById(R.id.txt_cut_time2);
                if (null != mUri) {
                    // Releasing before play restarts the track from the beginning. setMax must
                    // follow play because it reads the duration from the player.
                    musicPlayer.release();
                    startPlayTime = 0;
                    musicPlayer.play(mUri);
                    musicCutView.setMax(musicPlayer.getDuration());
                    txt_cut_current_time.setText(Utils.millisToMin(0L));
                    txt_cut_end_time.setText(MusicUtils
                            .formatVideoDuration(selectMusic.getDuration(), false));
                }
                musicCutView.setOnMusicSeekbarChangeListener(musicSeekBarChangeListener);
                // When the thread is null, open the thread
                if (null == musicThread) {
                    musicThread = new MusicThread("musicthread");
                    musicThread.start();
                }
                musicCutDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_music_cut_title).setView(layout)
                        .setPositiveButton(R.string.continue_cut, mDialogListener)
                        .setNegativeButton(R.string.menu_cancel, mDialogListener).create();
                // The dismiss listener ties cut mode to the dialog's lifetime, however the dialog
                // is closed.
                musicCutDialog.setOnDismissListener(onDismissListener);
                musicCutDialog.show();
                break;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Builds the result intent and finishes. Path and title stay null when nothing is selected,
     * and the int start time is widened and stored as a long extra.
     */
    private void jumpActivity(int startPlayTime) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getBaseContext(),
                "com.huawei.camera.controller.CameraActivity"));
        Bundle extras = new Bundle();

        String musicPath = null;
        String musicTitle = null;
        if (null != selectMusic) {
            musicPath = selectMusic.getPlayUrl();
            musicTitle = selectMusic.getTitle();
        }
        extras.putString("musicPath", musicPath);
        extras.putLong("startPlayTime", startPlayTime);
        extras.putString("musicTitle", musicTitle);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        Log.v(TAG, "onResult " + musicPath + " startPlayTime:" + startPlayTime + " title: "
                + musicTitle);
        finish();
    }

    /**
     * set layout visibility
     *
     * @param visible show or hide
     */
    public void setMusicLayoutVisibility(boolean visible) {
        // Besides showing or hiding the bar, it tells the local fragment the new state through
        // activityMsg. The recommended fragment is never told, because the listener only ever
        // holds a LocalMusicFragment.
        if (visible) {
            layout_music.setVisibility(View.VISIBLE);
            if (null != mIMutualListener && mIMutualListener instanceof LocalMusicFragment) {
                mIMutualListener.activityMsg(true);
            }
        } else {
            layout_music.setVisibility(View.GONE);
            if (null != mIMutualListener && mIMutualListener instanceof LocalMusicFragment) {
                mIMutualListener.activityMsg(false);
            }
        }
    }

    /**
     * Only the local cover path is loaded. If coverUrl is empty but networkCoverUrl is set, file
     * stays null and the default cover is shown with a log line. The default is also used when the
     * local file does not exist.
     */
    private void loadImage(ImageView imageView, Music music) {
        if (TextUtils.isEmpty(music.getCoverUrl()) && TextUtils.isEmpty(music.getNetworkCoverUrl())) {
            Glide.with(this).load(R.drawable.default_cover_min)
                    .apply(glideOptions)
                    .into(imageView);
            Log.w(TAG, "load Image, previewUrl is empty");
        } else {
            String imagePath = music.getCoverUrl();

            File file = null;

            if (!TextUtils.isEmpty(imagePath)) {
                file = new File(imagePath);
            }

            if (null != file && file.exists()) {
                Glide.with(this).load(file)
                        .apply(glideOptions)
                        .into(imageView);
            } else {
                Log.w(TAG, "local music cover don't exist: " + music.getTitle());
                Glide.with(this).load(R.drawable.default_cover_min)
                        .apply(glideOptions)
                        .into(imageView);
            }
        }
    }

    /**
     * media player listener
     */
    MusicPlayer.MediaPlayerStateListener mediaPlayerStateListener = new MusicPlayer.MediaPlayerStateListener() {

        // Each callback keeps isPlay and the button icon in step with the player, so ticks flow
        // only while playback is running.
        @Override
        public void onMediaPlayerStop() {
            isPlay = false;
            btn_play.setPause();
        }

        @Override
        public void onMediaPlayerStart() {
            isPlay = true;
            btn_play.setPlay();
        }

        @Override
        public void onMediaPlayerPause() {
            isPlay = false;
            btn_play.setPause();
        }

        @Override
        public void onMediaPlayerFinish() {
            musicPlayer.play(mUri);
            if (isCutPlay) {
                musicPlayer.seekTo(startPlayTime);
            } else {
                btn_play.setPlay();
            }
        }
    };

    /**
     * music play thread
     */
    class MusicThread extends Thread {
        /**
         * Set from the main thread through setStopThread and read by the loop, which exits after
         * its current sleep.
         */
        private boolean stopThread = false;

        public MusicThread(String name) {
            super(name);
        }

        public void setStopThread(boolean b) {
            stopThread = b;
        }

        @Override
        public void run() {
            while (!stopThread) {
                if (isPlay) {
                    musicHandeler.sendEmptyMessage(0);
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException: " + e.getMessage());
                }
            }
        }

    }

    @Override
    public void fragmentMsg(Music mMusic) {
        if (null == mMusic) {
            selectMusic = null;
            musicPlayer.release();
            setMusicLayoutVisibility(false);
        } else {
            selectMusic = mMusic;
            mTitle = mMusic.getTitle();
            mUri = Uri.parse(mMusic.getPlayUrl());
            mSinger = mMusic.getAuthor();
            txt_title.setText(mTitle);
            txt_singer.setText(mSinger);
            if (null != mUri) {
                musicPlayer.release();
                musicPlayer.play(mUri);
                btn_play.setMax(musicPlayer.getDuration());
                setMusicLayoutVisibility(true);
                unSelectOtherFragmentMusic();
                // When the thread is null, open the thread
                if (null == musicThread) {
                    musicThread = new MusicThread("musicthread");
                    musicThread.start();
                }
                loadImage(music_icon, mMusic);
            }
        }

    }

    /**
     * On page 0 the recommended list is cleared, and on page 1 the local list, so only the visible
     * tab keeps a highlighted track.
     */
    private void unSelectOtherFragmentMusic() {
        if (null == mLocalMusicFragment || null == mRecommendMusicFragment) {
            return;
        }
        if (mPageIndex == 0) {
            mRecommendMusicFragment.unSelectMusic();
        } else if (mPageIndex == 1) {
            mLocalMusicFragment.unSelectMusic();
        }
    }

    /**
     * messages from the fragments are ignored
     */
    @Override
    public void activityMsg(Object _object) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LocalMusicFragment) {
            mIMutualListener = (IMutualListener) fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioManager.isMusicActive()) {
            mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != musicThread) {
            musicThread.setStopThread(true);
            musicThread = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != musicCutDialog) {
            musicCutDialog.dismiss();
        }
        if (null != musicPlayer) {
            musicPlayer.release();
        }
        mAudioManager.abandonAudioFocus(mListener);
        Log.v(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReporterWrap.atFoldScrollBar("AIBgm");
        if (null != musicPlayer) {
            musicPlayer.release();
        }
        mAudioManager.abandonAudioFocus(mListener);
    }

    /**
     * Any page change pauses playback. The tip layer shows only on page 1, and only when online
     * music is enabled. mPageIndex is read back from the pager.
     */
    private class MusicSubTabFragmentPagerAdapter extends SubTabFragmentPagerAdapter {
        public MusicSubTabFragmentPagerAdapter(
                Activity activity,
                ViewPager pager,
                SubTabWidget tabWidget) {
            super(activity, pager, tabWidget);
        }

        @Override
        public void onPageSelected(int position) {
            if (null != musicPlayer) {
                musicPlayer.pause();
            }
            if (ArUtil.isOnlineMusicEnable()) {
                if (position == 1) {
                    layout_tip.setVisibility(View.VISIBLE);
                } else {
                    layout_tip.setVisibility(View.GONE);
                }
            }
            mPageIndex = mViewPager.getCurrentItem();
            super.onPageSelected(position);
        }

        @Override
        public void onSubTabSelected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
            mPageIndex = subTab.getPosition();
            mViewPager.setCurrentItem(mPageIndex);
            super.onSubTabSelected(subTab, ft);
        }
    }

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, which Android
     * matches by listener, so abandoning releases the focus this screen requested.
     */
    public static class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

}
