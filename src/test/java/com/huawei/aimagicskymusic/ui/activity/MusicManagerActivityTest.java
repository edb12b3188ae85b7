/*
 * Drives the music picker against a local music server that serves files from a temporary folder.
 * The recommended list loads three tracks, and a download fills a folder with the music, cover and
 * info.json. A tap plays the local file, and the cut dialog's confirm finishes the activity with
 * the file's path as its result. A second test removes a track from the server so its download
 * fails. Each wait goes through waitFor, since the results appear only after the test's calls
 * return.
 */
package com.huawei.aimagicskymusic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerActivityTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private MusicServer server;

    private MusicManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // the device: the app installed with the music mode's split; the server that music_request_url names
        application.getApplicationInfo().splitNames = new String[] {"AiMagicSkyMode"};
        // The files are copied into the per-test temporary folder, so a test may delete one from
        // the server's files without touching the originals.
        for (File file : new File("stubs/musicserver/files").listFiles()) {
            Files.copy(file.toPath(), new File(serverFolder.getRoot(), file.getName()).toPath());
        }
        // The port comes from the same URL string the app requests, so the activity reaches this
        // server with no other setting.
        server = MusicServer.start(serverFolder.getRoot(),
                Uri.parse(application.getString(R.string.music_request_url)).getPort());
        activity = Robolectric.buildActivity(MusicManagerActivity.class).setup().get();
        // The activity shows a dialog as it opens; setUp waits for it and confirms it with its
        // positive button, so each test starts past it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsDownloadsPlaysAndHandsTheMusicToTheCamera() {
        RecyclerView list = activity.findViewById(R.id.fragment_recommend_music_recyclerview);
        // The list fills only after the server answers, so the test waits for all three rows
        // before it reads row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Harbour Lights", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("The Quiet Tides", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("00:06", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());

        View rowWithCover = list.findViewHolderForAdapterPosition(1).itemView;
        rowWithCover.findViewById(R.id.iv_download).performClick();
        // The download folder is named after the track's file name, morning_light.wav, and sits
        // under the app's files dir; it holds music.mp3, cover.jpeg and info.json.
        File folder = new File(activity.getFilesDir(), "plugin/aivideomode/download_materials/music/morning_light.wav");
        // info.json and the now-visible select button together mark a finished download; the size
        // check then expects a 32096-byte music file.
        waitFor(() -> new File(folder, "info.json").exists()
                && rowWithCover.findViewById(R.id.rb_music_select).getVisibility() == View.VISIBLE);
        assertEquals(32096, new File(folder, "music.mp3").length());
        assertTrue(new File(folder, "cover.jpeg").exists());

        List<DataSource> played = new ArrayList<>();
        // The shadow media player needs media info for each source it is given; this provider
        // records every source and reports a 4000 ms track with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(4000, 0);
        });
        rowWithCover.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first source played is the downloaded local file, not the server's copy.
        assertEquals(DataSource.toDataSource(new File(folder, "music.mp3").getPath()), played.get(0));
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom).getVisibility());

        activity.findViewById(R.id.music_cut).performClick();
        AlertDialog cut = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        cut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the cut dialog finishes the activity and returns the music's path under
        // "musicPath".
        assertTrue(activity.isFinishing());
        assertEquals(new File(folder, "music.mp3").getPath(),
                shadowOf(activity).getResultIntent().getStringExtra("musicPath"));

        // the music handed to the camera is listed under the local tab next time
        MusicManagerActivity again = Robolectric.buildActivity(MusicManagerActivity.class).setup().get();
        again.findViewById(R.id.btn_local_track).performClick();
        RecyclerView local = again.findViewById(R.id.tip_list);
        waitFor(() -> local.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Morning Light", ((TextView) local.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.music_name)).getText().toString());
    }

    @Test
    public void failedDownloadDeletesItsFolderAndOffersTheDownloadAgain() {
        RecyclerView list = activity.findViewById(R.id.fragment_recommend_music_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Removing the file from the server folder makes the next download of this track fail.
        assertTrue(new File(serverFolder.getRoot(), "harbour_lights.wav").delete());
        View download = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download);
        download.performClick();
        // The button is not clickable while its download runs, and it is clickable again once the
        // failure toast shows.
        assertFalse(download.isClickable());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.music_download_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(download.isClickable());
        assertFalse(new File(activity.getFilesDir(),
                "plugin/aivideomode/download_materials/music/harbour_lights.wav").exists());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 400 times, idling the main looper and sleeping 25 ms each round, so a
        // condition has about 400 × 25 = 10000 ms to hold; the final assert fails the test if it
        // never does.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
