/*
 * Drives notif_service the way the notification does: press looks up the PendingIntent that the
 * screen registered for an action, sends it, and lets Host.services deliver it. The tests check
 * that play, next, prev and stop reach the screen's handlers and the shared player, and that
 * choosing a list row replaces the playing track.
 */
package com.solmeza.lorestani;

import static com.solmeza.lorestani.PlayerTest.icon;
import static com.solmeza.lorestani.PlayerTest.notification;
import static com.solmeza.lorestani.PlayerTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The notification's buttons and the list, which both go through notif_service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /** Presses a notification button: sends the PendingIntent that setNotification made for it. */
    private static void press(String action) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), notif_service.class).setAction(action);
        // FLAG_NO_CREATE returns only an existing PendingIntent with request code 0 and a matching
        // intent, so an action the screen never registered gives null here and send fails the
        // test.
        PendingIntent.getService(RuntimeEnvironment.getApplication(), 0, intent, PendingIntent.FLAG_NO_CREATE).send();
        Host.services();
    }

    @Test
    public void playButtonPausesAndResumesTheScreen() throws Exception {
        Host.start();
        press("play");
        assertFalse(notif_service.player.isPlaying());
        assertEquals(R.drawable.play, icon(playlayout.play_img));
        press("play");
        assertTrue(notif_service.player.isPlaying());
        assertEquals(R.drawable.play2, icon(playlayout.play_img));
    }

    @Test
    public void nextAndPrevChangeTheTrackWithinTheBounds() throws Exception {
        Host.start();
        press("prev");
        assertEquals("You are listening to the first song.", ShadowToast.getTextOfLatestToast());
        press("next");
        // Two steps from the first track reach the third, the last of the three.
        press("next");
        assertEquals("Track three", track());
        press("next");
        assertEquals("You are listening to the latest song ..", ShadowToast.getTextOfLatestToast());
        press("prev");
        assertEquals("Track two", track());
        assertTrue(notif_service.player.isPlaying());
    }

    @Test
    public void stopEndsPlaybackAndRemovesTheNotification() throws Exception {
        Host.start();
        // Kept so the test can check after stop that the player which was playing got released,
        // since onDestroy puts a new one in the field.
        MediaPlayer playing = notif_service.player;
        press("stop");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertFalse(notif_service.player.isPlaying());
        assertNull(notification());
        // The screen's seek refresh now reads the unstarted replacement player, whose position is
        // 0.
        PlayerTest.play(500);
        assertEquals("00 : 00", ((playlayout) Host.controller.get()).timeText.getText().toString());
    }

    @Test
    public void listRowEndsTheOldTrackAndPlaysTheChosenOne() throws Exception {
        playlayout screen = Host.start();
        MediaPlayer old = notif_service.player;
        ListView list = screen.findViewById(R.id.tblstory);
        // Position 2 is the third row, Track three.
        list.performItemClick(null, 2, 2);
        Host.services();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertTrue(notif_service.player.isPlaying());
        assertEquals("Track three", track());
        // The player must be playing the raw track3 resource, which it found through the track's
        // save name.
        assertEquals(DataSource.toDataSource("android.resource://com.solmeza.lorestani/" + R.raw.track3),
                shadowOf(notif_service.player).getDataSource());
        assertEquals(R.drawable.play2, icon(playlayout.play_img));
    }
}
