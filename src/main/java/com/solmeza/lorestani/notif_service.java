/*
 * Runs playback as a service. The startforeground action replaces the shared player with one for
 * the track in playlayout.book, starts it and goes to the foreground with the screen's
 * notification layout. The play, prev and next actions click the screen's own views, so every
 * track and icon change stays in playlayout. Stop leaves the foreground and ends the service, and
 * onDestroy then swaps in an idle player.
 */
package com.solmeza.lorestani;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Plays the current track (playlayout.book) in the foreground and answers the notification's
 * buttons. The buttons reach the player screen's own handlers through the views playlayout keeps.
 */
public class notif_service extends Service {
    public static MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "startforeground":
                MediaPlayer old = player;
                // The new player starts before the old one is released, so the shared field holds
                // a usable player throughout the switch.
                player = trackPlayer();
                player.start();
                if (old != null) {
                    old.release();
                }
                // Channels exist only from Android O, where a notification must name one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getSystemService(NotificationManager.class).createNotificationChannel(
                            new NotificationChannel("notifbala", "Player", NotificationManager.IMPORTANCE_LOW));
                }
                // The notification's content is the notif_Layout of the playlayout that owns
                // play_img, so that screen must exist before this action arrives.
                startForeground(1, new NotificationCompat.Builder(this, "notifbala")
                        .setSmallIcon(R.drawable.notifimg)
                        .setContent(((playlayout) playlayout.play_img.getContext()).notif_Layout)
                        .setOngoing(true).build());
                break;
            case "play":
                playlayout.play_img.performClick();
                break;
            case "prev":
                playlayout.play_img.getRootView().findViewById(R.id.preno).performClick();
                break;
            case "next":
                playlayout.play_img.getRootView().findViewById(R.id.nexno).performClick();
                break;
            case "stop":
                stopForeground(true);
                stopSelf();
                break;
        }
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    /** A prepared player for the current track's raw audio. */
    private MediaPlayer trackPlayer() {
        // The raw resource is found by the track's save name, and MediaPlayer.create returns a
        // prepared player.
        return MediaPlayer.create(this, getResources().getIdentifier(
                playlayout.book.get("save").toString(), "raw", getPackageName()));
    }

    /**
     * Ends the track. The screen's seek refresh goes on reading the player, so a prepared player
     * for the current track takes the released one's place.
     */
    @Override
    public void onDestroy() {
        MediaPlayer old = player;
        player = trackPlayer();
        old.stop();
        old.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
