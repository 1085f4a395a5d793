/*
 * Starts the app for tests and plays Android's part for its service. start resets the shared
 * state, launches the manifest's launcher activity and then calls services, which delivers queued
 * stops and starts to a single notif_service instance and idles the main looper. Tests call
 * services after every click, because the screen reaches the service only through these queued
 * intents.
 */
package com.solmeza.lorestani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Android's part under Robolectric: starts the launcher activity from the manifest, runs the
 * services that the app starts and stops, and tells the media player how long a track is (each
 * raw track is 3 seconds long).
 */
final class Host {
    static final int TRACK_MS = 3000;
    static ActivityController<? extends Activity> controller;
    private static ServiceController<notif_service> running;

    static playlayout start() throws ClassNotFoundException {
        // Static fields outlive a test, so a service left from the previous test must not receive
        // this test's intents.
        running = null;
        // Screen frames come only as the clock moves, as they do on a device.
        ShadowChoreographer.setPaused(true);
        // Every data source reports 3000 ms, so a track completes after 3000 ms of test clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        services();
        return (playlayout) controller.get();
    }

    /** Delivers the service stops and starts that the app asked for, then runs what is due. */
    static void services() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops are handled before starts, so a stop followed by a start leaves a newly created
        // service.
        while (app.getNextStoppedService() != null) {
            destroy();
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // Later intents reach the same instance, as they would reach a running service.
            if (running == null) {
                running = Robolectric.buildService(notif_service.class, intent).create();
            }
            running.get().onStartCommand(intent, 0, 1);
            // The stop action calls stopSelf; destroying here runs onDestroy as Android would.
            if (shadowOf(running.get()).isStoppedBySelf()) {
                destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void destroy() {
        if (running != null) {
            running.destroy();
            running = null;
        }
    }
}
