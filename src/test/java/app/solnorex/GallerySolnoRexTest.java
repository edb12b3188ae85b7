/*
 * Fakes an installed system video editor with a content provider that reports music version 0. It
 * seeds the preferences a previous run would have left and inserts one downloaded track. Then it
 * clears the in-memory singleton and reloads. The saved freedom_music_version matches the
 * provider's version_code, and the saved list holds three colon-separated entries, each ending in
 * a comma. After the reload the test expects those three entries plus the inserted track, with the
 * track's album and artist paths unchanged.
 */
package app.solnorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import music.GalleryBgmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The gallery's background music list, loaded again after the app restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GallerySolnoRexTest {
    /** The system's video editor: its music provider, at music version 0. */
    public static class VideoEditorProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, gets a one-row cursor with version_code
            // 0, the same value the test saves as freedom_music_version.
            MatrixCursor cursor = new MatrixCursor(new String[] {"version_code"});
            cursor.addRow(new Object[] {0});
            return cursor;
        }

        /**
         * The type and write methods do nothing; the test only needs the provider to answer
         * queries.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aShortLivedTrackKeepsItsMusicPathAfterARestart() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.setContext(app);
        PackageInfo editor = new PackageInfo();
        editor.packageName = "com.huawei.videoeditor";
        editor.applicationInfo = new ApplicationInfo();
        editor.applicationInfo.packageName = editor.packageName;
        // The package is installed with the shadow package manager as a system app, so a lookup of
        // this package name finds it with FLAG_SYSTEM set.
        editor.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(editor);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.huawei.videoeditor.provider";
        provider.name = VideoEditorProvider.class.getName();
        provider.packageName = editor.packageName;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // The provider is registered under its authority and then created, so a content resolver
        // query on that authority reaches VideoEditorProvider.
        Robolectric.buildContentProvider(VideoEditorProvider.class).create(provider);
        // What the last run saved: the three default songs and a downloaded track.
        PreferencesUtil.writeString("persist_forever", "freedom_music_version", "0");
        PreferencesUtil.writeString("persist_forever", "freedom_music_datas", "Friends:/g/f.jpg:/g/f.mp3:30000,"
                + "Secret Comedy:/g/s.jpg:/g/s.mp3:30000,Last Battle:/g/l.jpg:/g/l.mp3:30000,");
        String download = app.getFilesDir() + "/hw_music/";
        GalleryBgmInfo track = new GalleryBgmInfo();
        track.setTitle("Sky");
        track.setArtist(download + "cover");
        // The artist holds the cover path and the album the music file path, both under
        // files/hw_music/; the final assertions compare against these same strings.
        track.setAlbum(download + "Sky.mp3");
        track.setMusicDuration(20000);
        // The test depends on this insert being kept in the saved settings, because clear below
        // leaves only those for the reload to find.
        GallerySolnoRex.getInstance().insertData(true, track);
        // The app restarts: only the saved settings are left.
        GallerySolnoRex.getInstance().clear();

        GallerySolnoRex.getInstance().loadGalleryMusic(app);

        ArrayList list = GallerySolnoRex.getInstance().getMusicList();
        // Four entries: the three saved songs and then the inserted track at index 3, so the saved
        // order is expected to hold across the reload.
        assertEquals(4, list.size());
        GalleryBgmInfo reloaded = (GalleryBgmInfo) list.get(3);
        assertEquals(download + "Sky.mp3", reloaded.getAlbum());
        assertEquals(download + "cover", reloaded.getArtist());
    }
}
