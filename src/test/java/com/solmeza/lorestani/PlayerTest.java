/*
 * Checks the player screen's buttons through the running app. Each click is followed by
 * Host.services so that the service starts and stops it asked for take effect, and play advances
 * the test clock so the seek refresh and track completion run. The static helpers read icons by
 * the resource they were created from, the notification posted under id 1 and the current track's
 * name, and the other test classes reuse them.
 */
package com.solmeza.lorestani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The player screen's own jobs, each through the running screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static int icon(ImageView view) {
        // Gives the resource id the drawable was inflated from, so tests compare icons by resource
        // rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static Notification notification() {
        // Id 1 is the id that notif_service passes to startForeground.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The icon that the posted notification's play button shows. */
    static int notificationPlayIcon() {
        // The notification's RemoteViews are inflated into real views so that the play button's
        // icon can be read.
        View view = notification().contentView.apply(RuntimeEnvironment.getApplication(), null);
        return icon(view.findViewById(R.id.playnotify));
    }

    static void click(playlayout screen, int id) {
        screen.findViewById(id).performClick();
        Host.services();
    }

    static void play(long ms) {
        // idleFor moves the test clock forward and runs every message that comes due, including
        // the screen's seek refresh and the player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String track() {
        return playlayout.nameText.getText().toString();
    }

    @Test
    public void startPlaysTheFirstTrackAndPostsTheNotification() throws Exception {
        playlayout screen = Host.start();
        assertEquals("Track one", track());
        ListAdapter rows = ((ListView) screen.findViewById(R.id.tblstory)).getAdapter();
        assertEquals(3, rows.getCount());
        // Rows are in id order, so item 2 is the third track.
        assertEquals("Track three", ((Map<?, ?>) rows.getItem(2)).get("name"));
        assertTrue(notif_service.player.isPlaying());
        assertEquals(R.drawable.play2, icon(playlayout.play_img));
        assertEquals("notifbala", notification().getChannelId());
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.image33);
        assertFalse(notif_service.player.isPlaying());
        assertEquals(R.drawable.play, icon(playlayout.play_img));
        // The notification's play icon must follow the screen's, after pause and after resume.
        assertEquals(R.drawable.play, notificationPlayIcon());
        click(screen, R.id.image33);
        assertTrue(notif_service.player.isPlaying());
        assertEquals(R.drawable.play2, icon(playlayout.play_img));
        assertEquals(R.drawable.play2, notificationPlayIcon());
    }

    @Test
    public void nextAdvancesStopsAtTheLastTrackAndPlaysOnWhenATrackEnds() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.nexno);
        assertEquals("Track two", track());
        assertTrue(notif_service.player.isPlaying());
        // This is 100 ms past the end of the 3000 ms track, so track two has completed and the
        // screen has moved on to track three by itself.
        play(Host.TRACK_MS + 100);
        assertEquals("Track three", track());
        assertEquals("The third song of the collection.", playlayout.title_up.getText().toString());
        assertTrue(notif_service.player.isPlaying());
        // On track three, the last, next keeps the track and shows a toast instead.
        click(screen, R.id.nexno);
        assertEquals("Track three", track());
        assertEquals("You are listening to the latest song ..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previousGoesBackAndStopsAtTheFirstTrack() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.preno);
        assertEquals("You are listening to the first song.", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.nexno);
        click(screen, R.id.preno);
        assertEquals("Track one", track());
        assertTrue(notif_service.player.isPlaying());
    }

    @Test
    public void repeatTogglesLooping() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.rep);
        assertTrue(notif_service.player.isLooping());
        assertEquals(R.drawable.repaet2, icon(screen.findViewById(R.id.rep)));
        click(screen, R.id.rep);
        assertFalse(notif_service.player.isLooping());
        assertEquals(R.drawable.repaet1, icon(screen.findViewById(R.id.rep)));
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheTimeFollows() throws Exception {
        Host.start();
        SeekBar bar = playlayout.seek_bar;
        assertEquals(Host.TRACK_MS, bar.getMax());
        // fromUser is true, as a drag would report, so the listener seeks the player to 2100 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2100, true);
        play(100);
        // At least 2100, because the player keeps playing during the 100 ms.
        assertTrue(notif_service.player.getCurrentPosition() >= 2100);
        // 2100 ms plus 100 ms is 2 whole seconds, shown as 00 : 02.
        assertEquals("00 : 02", ((playlayout) Host.controller.get()).timeText.getText().toString());
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() throws Exception {
        playlayout screen = Host.start();
        click(screen, R.id.star_img);
        // Robolectric records the market intent as started without checking that anything handles
        // it.
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.solmeza.lorestani", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        String web = "https://play.google.com/store/apps/details?id=com.solmeza.lorestani";
        // From here an intent that nothing resolves throws, and only the web page has a resolver,
        // so the market attempt fails and the screen turns to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        click(screen, R.id.star_img);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageButtonShowsAndHidesThePage() throws Exception {
        playlayout screen = Host.start();
        View page = screen.findViewById(R.id.wv);
        assertEquals(View.INVISIBLE, page.getVisibility());
        click(screen, R.id.pp_img);
        assertEquals(View.VISIBLE, page.getVisibility());
        click(screen, R.id.pp_img);
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    @Test
    public void backClosesTheScreenAndPlaybackGoesOn() throws Exception {
        playlayout screen = Host.start();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Host.controller.pause().stop().destroy();
        // Destroying the screen must remove its seek refresh from the handler, while the service's
        // player plays on.
        assertFalse(playlayout.seekHandler.hasCallbacks(screen.run));
        assertTrue(notif_service.player.isPlaying());
    }
}
