/*
 * Launches the app through Host and advances the test clock 1500 ms, half of a 3000 ms track. It
 * then prints the track name, the time text with the player's duration and state, each list row,
 * and each posted notification's channel and ongoing flag.
 */
package com.solmeza.lorestani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would (the manifest's launcher activity), lets the
 * first track play for a while and prints what the player screen shows. The README's start
 * command runs it; it is not a test, and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        playlayout screen = Host.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("Track:   " + playlayout.nameText.getText());
        // The player is the static one that notif_service created on the startforeground action.
        System.out.println("Time:    " + screen.timeText.getText() + " of " + notif_service.player.getDuration() + " ms, "
                + (notif_service.player.isPlaying() ? "playing" : "paused"));
        ListView list = screen.findViewById(R.id.tblstory);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("List:    " + ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        // Ongoing comes from setOngoing(true) in notif_service, which sets FLAG_ONGOING_EVENT.
        for (Notification n : shadowOf(screen.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification on channel " + n.getChannelId() + ", ongoing: "
                    + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0));
        }
    }
}
