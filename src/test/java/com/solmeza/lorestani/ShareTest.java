/*
 * Tests the title's colour pickers, the four choices behind the share button and auto-advance
 * after going back a track. choose clicks share and picks a dialog item by index: 0 is share, and
 * 1 to 3 are the set-as kinds. pickColour drags in a picker's saturation and brightness square and
 * confirms. MediaTable records the rows that set-as inserts into the media store, so they can be
 * read back.
 */
package com.solmeza.lorestani;

import static com.solmeza.lorestani.PlayerTest.click;
import static com.solmeza.lorestani.PlayerTest.play;
import static com.solmeza.lorestani.PlayerTest.track;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The title's colour pickers, the share and set-as choices, and auto-advance after previous. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /** Android's media table, which Robolectric lacks: keeps the rows that the app inserts. */
    public static class MediaTable extends ContentProvider {
        /**
         * Static so the test can read the rows the app inserted; onCreate clears them for each new
         * provider.
         */
        static final Map<Long, ContentValues> rows = new HashMap<>();
        private long lastId;

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 for each provider, and the returned URI ends with the id, so a
            // URI stored in settings leads back to its row.
            rows.put(++lastId, values);
            return ContentUris.withAppendedId(uri, lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Removes every row whose DATA equals the first argument, so the selection is taken to
            // have a single argument, the file path.
            rows.values().removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            // Answers an inserted row's MIME type by its id, and null for an unknown id.
            ContentValues row = rows.get(ContentUris.parseId(uri));
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Chooses one of the share button's four choices. */
    private static void choose(playlayout screen, int which) {
        click(screen, R.id.share_img);
        // Items are 0 for share, then 1 to 3 for the ringtone, alarm and notification sound, as
        // the tests below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Host.services();
    }

    /** Opens a colour picker, drags in its saturation and brightness square, and presses OK. */
    private static void pickColour(playlayout screen, int button) {
        click(screen, button);
        play(50); // a frame lays the dialog out
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        // A touch at 80% across and 30% down the square picks a colour that the test expects to
        // differ from the title's starting colours.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                square.getWidth() * 0.8f, square.getHeight() * 0.3f, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        play(50); // and another lets its button's message through
    }

    @Test
    public void colourPickersColourTheTitleAndTheColoursLast() throws Exception {
        playlayout screen = Host.start();
        int background = ((ColorDrawable) playlayout.title_up.getBackground()).getColor();
        int text = playlayout.title_up.getCurrentTextColor();
        pickColour(screen, R.id.backfont);
        pickColour(screen, R.id.forgfontcolor);
        int newBackground = ((ColorDrawable) playlayout.title_up.getBackground()).getColor();
        int newText = playlayout.title_up.getCurrentTextColor();
        assertNotEquals(background, newBackground);
        assertNotEquals(text, newText);
        Host.controller.pause();
        // Pausing the screen and starting a new one shows that the picked colours outlast the
        // activity.
        Host.start();
        assertEquals(newBackground, ((ColorDrawable) playlayout.title_up.getBackground()).getColor());
        assertEquals(newText, playlayout.title_up.getCurrentTextColor());
    }

    @Test
    public void shareWithThePermissionCopiesTheTrackAndOffersItsContentUri() throws Exception {
        playlayout screen = Host.start();
        // With the write permission granted, share goes straight to copying the track.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(screen, 0);
        // The copy sits in the external storage root under the track's save name plus .mp3.
        File copy = new File(Environment.getExternalStorageDirectory(), "track1.mp3");
        try (InputStream raw = screen.getResources().openRawResource(R.raw.track1)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a content URI from the file provider, not the file path.
        assertEquals(Uri.parse("content://com.scientist.music.fileprovider/external/track1.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDeniedAskWithARationaleShowsTheRationale() throws Exception {
        playlayout screen = Host.start();
        // Without the permission, choosing share asks for it.
        choose(screen, 0);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Simulates a denial while Android would show a rationale, which must bring up the
        // rationale dialog.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        screen.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("درخواست دسترسی", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void setAsMakesTheDefaultSoundOfEachKindPointAtTheTrack() throws Exception {
        // Registered before start, so the app's media inserts reach MediaTable.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        playlayout screen = Host.start();
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION};
        for (int i = 0; i < 3; i++) {
            choose(screen, i + 1);
            // The setting holds the URI that MediaTable returned, and its id finds the inserted
            // row.
            Uri uri = Uri.parse(Settings.System.getString(screen.getContentResolver(), settings[i]));
            ContentValues row = MediaTable.rows.get(ContentUris.parseId(uri));
            // Every kind points at the same copy, /sdcard/track1.mp3, flagged for its own kind.
            assertEquals("/sdcard/track1.mp3", row.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(row.getAsBoolean(flags[i]));
        }
    }

    @Test
    public void previousThenPlayingThroughStopsAtTheLastTrack() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.nexno);
        click(screen, R.id.nexno);
        // Two nexts reach track three and prev returns to two, so auto-advance is checked from a
        // track reached by going back.
        click(screen, R.id.preno);
        assertEquals("Track two", track());
        play(Host.TRACK_MS + 100);
        assertEquals("Track three", track());
        // Completing the last track does not move on, and Page1 stays at 3.
        play(Host.TRACK_MS + 100);
        assertEquals("Track three", track());
        assertEquals(3, playlayout.Page1);
    }
}
