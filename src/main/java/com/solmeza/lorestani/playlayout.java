/*
 * Runs a music player screen over tracks stored as raw resources. The current track is held in the
 * static book map and the Page1 id, and it plays through the static player field on notif_service.
 * onCreate must call findViews before configure, because configure needs the found views, the
 * rotate animation and the first book row. It must also call getInit before seekUpdation, because
 * getInit assigns seek_bar. Next, previous and completion handlers move Page1, load that row
 * through mydb, update the name and favourite icon, then call getInit to build a fresh player. A
 * task reposted every 100 ms keeps the seek bar and time text in step, and other handlers share
 * the track, register it as a system sound, or save the title bar colours.
 */
package com.solmeza.lorestani;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yuku.ambilwarna.AmbilWarnaDialog;

public class playlayout extends Activity implements OnClickListener {
    public TextView tx2;
    ImageView next;
    ImageView pre_img;
    public static ImageView chark1;
    public static ImageView chark2;
    public static ImageView play_img;
    /**
     * Static and defaulting to 1, so a value stored before the activity is created decides,
     * through mydb.getBookid in findViews, which row book starts on.
     */
    public static int booknum = 1;
    static ImageView favicon;
    /**
     * Like booknum, but findViews maps this one through getBookid to the starting Page1.
     */
    public static int page1num = 1;
    /**
     * Id of the current track; next and previous step it by one within 1..counts, and book is
     * reloaded from the row with this id after each step.
     */
    public static int Page1;
    /**
     * Starts true, so the first click on pp makes the web view visible and the second hides it
     * again.
     */
    boolean ppshow = true;
    ImageView star;
    ImageView shareimg;
    ImageView pp;
    ImageView rep_img;
    public static Animation rotate;
    static TextView nameText;
    WebView webView;
    public static TextView tv2;
    /**
     * Row of the current track; the code reads its "id", "name", "fav", "save" and "matn" values,
     * and "save" names both the raw resource and the shared mp3 file.
     */
    public static HashMap<String, Object> book;
    Typeface BYekan;
    Typeface BNazanin;
    Typeface AdobeArabic;
    Typeface digital;
    Typeface Mitra;
    Typeface Bkoodak;
    public static SeekBar seek_bar;
    public static AudioManager audioManager;
    public static mydb db;
    /**
     * Static, so it outlives each activity instance; run is posted on it repeatedly, which is why
     * onDestroy must remove run from it.
     */
    static Handler seekHandler = new Handler();
    boolean rushan;
    public List<HashMap<String, Object>> books_list;
    private ListView contentListView;
    static TextView title_up;
    /**
     * Title bar background; findViews replaces this default with the "color" value saved in the
     * "setting" file.
     */
    static int color = Color.YELLOW;
    /**
     * Title bar text colour, restored from "colorha" in findViews and saved in onPause.
     */
    static int colorha = Color.YELLOW;
    private SharedPreferences sp;
    String font;
    String fontName;
    /**
     * Track total from getTrackCount, the upper bound that next and the completion handlers
     * compare Page1 against.
     */
    long counts;
    /**
     * Font size and line spacing parsed from the default preferences' "Size" and "Space" strings.
     */
    public int size;
    public int space;
    public TextView timeText;
    public double finalTime = 0;
    /**
     * Repeat state, shown by the rep_img icon and copied into the looping flag of the player
     * current at click time.
     */
    public boolean Repeated = false;
    /**
     * Refresh task: seekUpdation moves the seek bar and posts this same task 100 ms later, and
     * this task calls seekUpdation again, so the pair loops until onDestroy removes it.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
            finalTime = notif_service.player.getDuration();
            startTime = notif_service.player.getCurrentPosition();
            // Formats the position as minutes and leftover seconds; for example 125000 ms gives 2
            // minutes, then 125 − 120 = 5 seconds, shown as "02 : 05".
            timeText.setText(String.format("%02d : %02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
        }
    };
    /**
     * Playback position in milliseconds as read on the last refresh.
     */
    public double startTime = 0;
    NotificationManagerCompat notificationManager;
    RemoteViews notif_Layout;
    Intent serviceIntent;
    PendingIntent pendingIntent;
    /**
     * Channel id for updateNotification; on Android 8 and later a channel with this id must
     * already be registered for the notification to appear.
     */
    String CHANNEL_ID = "notifbala";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for the app settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Separate preferences file that records, per permission name, whether it has been requested
     * before, so the share branch can tell a first request from a lasting denial.
     */
    public SharedPreferences permissionStatus;
    /**
     * Set when the user is sent to app settings, so onPostResume checks the permission again on
     * return.
     */
    public boolean sentToSettings = false;
    String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.playlayout2);
        // findViews must run first: it loads book, Page1, counts and the rotate animation that
        // configure uses.
        findViews();
        configure();
        startPlayerService();
        // Builds notif_Layout and its button intents; nothing is posted until updateNotification,
        // and onClick needs notif_Layout to exist.
        setNotification();
        // Creates the player for book and assigns seek_bar, which the seekUpdation call below
        // reads.
        getInit();
        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        seekUpdation();
    }

    /**
     * Wires every control's listener and fills the track list, relying on the views, book and
     * counts that findViews set.
     */
    private void configure() {
        ads.showBan(this,this);
        chark1.setAnimation(rotate);
        chark2.setAnimation(rotate);
        rep_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches looping on or off for the current player, with repaet2 marking looping
                // and repaet1 not.
                if (Repeated == true) {
                    Repeated = false;
                    rep_img.setImageResource(R.drawable.repaet1);
                    notif_service.player.setLooping(false);
                } else {
                    Repeated = true;
                    rep_img.setImageResource(R.drawable.repaet2);
                    notif_service.player.setLooping(true);
                }
            }
        });
        // The row's "fav" value is parsed as a drawable resource id; a non-numeric value would
        // throw NumberFormatException.
        favicon.setImageResource(Integer.parseInt(book
                .get("fav").toString()));
        favicon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored state rather than book's "fav": 1 becomes 0 and any other value
                // becomes 1, with the icon and toast set to match.
                db.open();
                int bookID = Integer.parseInt(book
                        .get("id").toString());
                if (db.getBookFavoriteState(bookID) == 1) {
                    db.setBookFavoriteState(bookID, 0);
                    favicon.setImageResource(R.drawable.heartkochek1);
                    Toast.makeText(getApplicationContext(), "This item has been removed from the favorites list", Toast.LENGTH_SHORT).show();
                } else {
                    db.setBookFavoriteState(bookID, 1);
                    favicon.setImageResource(R.drawable.heartkochek2);
                    Toast.makeText(getApplicationContext(), "This item has been added to the favorites list", Toast.LENGTH_SHORT).show();
                }
                db.close();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with counts 12 and Page1 12 only the toast shows; with Page1 11 the
                // row with id "12" is loaded and played.
                if (Page1 >= counts) {
                    Toast.makeText(getApplicationContext(), "You are listening to the latest song ..", Toast.LENGTH_SHORT).show();
                } else {
                    // Stops the old player only while it plays; getInit releases it afterwards
                    // whatever its state.
                    if (notif_service.player.isPlaying()) {
                        notif_service.player.stop();
                        notif_service.player.reset();
                    }
                    db.open();
                    Page1++;
                    // getBookContent takes the id as a string, hence the concatenation.
                    book = db.getBookContent(Page1 + "");

                    nameText.setText(book.get("name").toString());

                    favicon.setImageResource(Integer.parseInt(book
                            .get("fav").toString()));

                    // Must follow the book update, because getInit picks the raw resource from
                    // book's "save" value.
                    getInit();
                    notif_service.player.start();
                    db.close();
                    // The completion handler compares against this copy of counts. It is attached
                    // after start on the new player, so reaching the end of the track advances to
                    // the next id.
                    final long count = counts;
                    notif_service.player.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mplayer) {
                                    // At the last id nothing is loaded and playback simply ends.
                                    if (Page1 < count) {
                                        notif_service.player.reset();
                                        db.open();
                                        Page1++;
                                        book = db.getBookContent(Page1 + "");

                                        nameText.setText(book.get("name").toString());
                                        // This handler is the only one that also copies the row's
                                        // "matn" text into title_up.
                                        title_up.setText(book.get("matn").toString());
                                        favicon.setImageResource(Integer.parseInt(book
                                                .get("fav").toString()));

                                        getInit();
                                        notif_service.player.start();
                                        db.close();
                                    }
                                    // Re-registers this handler on the player getInit just
                                    // created. Without it, auto-advance would stop after one
                                    // track, because the listener set above belongs to the player
                                    // that was replaced.
                                    notif_service.player
                                            .setOnCompletionListener(this);
                                }
                            });

                }
            }
        });
        pre_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are treated as starting at 1; at 1 only the toast shows.
                if (Page1 <= 1) {
                    Toast.makeText(getApplicationContext(), "You are listening to the first song.", Toast.LENGTH_SHORT).show();
                } else {
                    if (notif_service.player.isPlaying()) {
                        notif_service.player.stop();
                        notif_service.player.reset();
                    }
                    db.open();
                    Page1--;
                    book = db.getBookContent(Page1 + "");

                    nameText.setText(book.get("name").toString());
                    favicon.setImageResource(Integer.parseInt(book
                            .get("fav").toString()));

                    getInit();
                    notif_service.player.start();
                    db.close();
                    // After going back, completion moves forward one track while Page1 is below
                    // counts and re-registers itself on the new player, as the next handler does.
                    notif_service.player.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mplayer) {
                                    if (Page1 < counts) {
                                        notif_service.player.reset();
                                        db.open();
                                        Page1++;
                                        book = db.getBookContent(Page1 + "");

                                        nameText.setText(book.get("name").toString());
                                        favicon.setImageResource(Integer.parseInt(book
                                                .get("fav").toString()));

                                        getInit();
                                        notif_service.player.start();
                                        db.close();
                                    }
                                    notif_service.player
                                            .setOnCompletionListener(this);
                                }
                            });

                }
            }
        });
        // Each list row shows its "name" value in R.id.storyman; the row's "id" is read back on
        // click.
        db.open();
        books_list = db.getTableOfjoz();
        contentListView
                .setAdapter(new SimpleAdapter(getBaseContext(), books_list,
                        R.layout.track_rows, new String[]{"name"},
                        new int[]{R.id.storyman}) {
                    // Returns the normal row view, and reads "rushan?" from the "setting" file
                    // (default true) each time; when it is true the window is kept awake while
                    // shown.
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {

                        View view = super.getView(position, convertView, parent);
                        sp = getApplicationContext().getSharedPreferences(
                                "setting", MODE_PRIVATE);
                        rushan = sp.getBoolean("rushan?", true);
                        if (rushan == true) {
                            getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        }
                        return view;
                    }

                });
        db.close();
        // Jumping to a row sets Page1 from the row's "id". List ids and Page1 therefore share one
        // numbering, which next and previous walk through. A running service is stopped before
        // startPlayerService starts it again.
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                chark1.startAnimation(rotate);
                chark2.startAnimation(rotate);
                play_img.setImageResource(R.drawable.play2);
                if (notif_service.player != null) {
                    stopService(new Intent(getApplicationContext(), notif_service.class));
                }

                db.open();
                // book and Page1 are both taken from the clicked row's id, which keeps the two
                // paired.
                book = db.getBookContent(
                        books_list.get(position).get("id").toString());
                Page1 = Integer.parseInt(books_list.get(position).get("id").toString());
                // This path restarts the service and rebuilds the notification layout instead of
                // calling getInit as next and previous do.
                startPlayerService();
                setNotification();
                db.close();
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                seekUpdation();
                nameText.setText(
                        book.get("name").toString());
                db.open();
                int bookID = Integer.parseInt(book
                        .get("id").toString());
                // Here the heart icon comes from the stored favourite state, not from the row's
                // "fav" value.
                if (db.getBookFavoriteState(bookID) == 1) {
                    favicon.setImageResource(R.drawable.heartkochek2);

                } else {
                    favicon.setImageResource(R.drawable.heartkochek1);

                }
                db.close();
            }
        });
        star.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();

            }
        });
        shareimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is Share and falls through to the permission branches; indexes 1, 2 and
                // 3 go straight to the ringtone, alarm and notification setters.
                new AlertDialog.Builder(playlayout.this).setItems(new String[]{"Share", "Ringtone", "Alarm", "Notification sound"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            setRingtone();
                        } else if (which == 2) {
                            setAlarm();
                        } else if (which == 3) {
                            setNotify();
                        } else if (ActivityCompat.checkSelfPermission(playlayout.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                            proceedAfterPermission();
                        } else if (permissionStatus.getBoolean(permissionsRequired[0], false)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(playlayout.this, permissionsRequired[0])) {
                            // Asked before, yet no rationale is offered: this is the case where
                            // the user chose not to be asked again, so only the app settings
                            // screen can grant the permission.
                            sentToSettings = true;
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)), REQUEST_PERMISSION_SETTING);
                        } else {
                            // First request; the flag recorded here is what later routes a denial
                            // without rationale to the settings screen.
                            ActivityCompat.requestPermissions(playlayout.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                            permissionStatus.edit().putBoolean(permissionsRequired[0], true).apply();
                        }
                    }
                }).show();
            }
        });
        pp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips ppshow first, then shows the web view only when ppshow is false.
                ppshow = !ppshow;
                if (ppshow) {
                    webView.setVisibility(View.INVISIBLE);
                }else {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds views, loads the first track row, counts and saved display settings; the database is
     * opened and closed around the reads.
     */
    private void findViews() {
        webView = findViewById(R.id.wv);
        // Loads a bundled asset page into the web view that pp shows and hides.
        webView.loadUrl("file:///android_asset/pr.html");
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        db = new mydb(getApplicationContext());
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        db.open();
        // book comes from booknum and Page1 from page1num, each mapped through getBookid; both
        // inputs default to 1.
        book = db.getBookContent(mydb.getBookid(booknum) + "");
        Page1 = mydb.getBookid(page1num);
        nameText = findViewById(R.id.textView1);
        timeText = findViewById(R.id.textVo);
        timeText.setTypeface(Typeface.createFromAsset(getAssets(), "font/digital.ttf"));

        nameText.setText(book.get("name").toString());
        nameText.setTypeface(Typeface.createFromAsset(getAssets(), "font/irsans.ttf"));
        counts = db.getTrackCount();
        db.close();
        chark1 = findViewById(R.id.chark1);
        chark2 = findViewById(R.id.chark2);
        star = findViewById(R.id.star_img);
        pp = findViewById(R.id.pp_img);
        next = findViewById(R.id.nexno);
        pre_img = findViewById(R.id.preno);
        rep_img = findViewById(R.id.rep);
        favicon = findViewById(R.id.favicon);
        shareimg = findViewById(R.id.share_img);
        // Integer.valueOf throws NumberFormatException if a non-numeric string is stored under
        // "Size" or "Space"; the defaults are "15" and "24".
        size = Integer.valueOf(loadSavedStringPreferences2());
        space = Integer.valueOf(loadSavedStringPreferences4());

        // Colours saved by onPause; without saved values the background is a light rgb(233, 244,
        // 255) and the text black.
        color = sp.getInt("color", Color.rgb(233, 244, 255));
        colorha = sp.getInt("colorha", Color.BLACK);
        title_up = findViewById(R.id.title_up);
        title_up.setBackgroundColor(color);
        title_up.setTextColor(colorha);

        contentListView = findViewById(R.id.tblstory);
        // Replaces db with an instance on the base context; configure and the later handlers use
        // this one.
        db = new mydb(getBaseContext());
    }

    /**
     * Sets title_up's typeface from the "title" preference, default "Mitra", which maps to the
     * irsans.ttf asset; a name matching none of the five leaves the typeface unchanged. title_up
     * must already be found.
     */
    private void setFontconnects() {
        fontName = loadSavedStringPreferences();
        BYekan = Typeface.createFromAsset(getAssets(), "font/Byekan.ttf");
        BNazanin = Typeface.createFromAsset(getAssets(), "font/Bnazanin.ttf");
        AdobeArabic = Typeface.createFromAsset(getAssets(), "font/AdobeArabic.ttf");
        Mitra = Typeface.createFromAsset(getAssets(), "font/irsans.ttf");
        Bkoodak = Typeface.createFromAsset(getAssets(), "font/BKoodk.ttf");

        if (fontName.equals("BYekan")) {
            title_up.setTypeface(BYekan);
        }
        if (fontName.equals("BNazanin")) {
            title_up.setTypeface(BNazanin);
        }
        if (fontName.equals("AdobeArabic")) {
            title_up.setTypeface(AdobeArabic);
        }
        if (fontName.equals("Bkoodak")) {
            title_up.setTypeface(Bkoodak);
        }
        if (fontName.equals("Mitra")) {
            title_up.setTypeface(Mitra);
        }
    }

    /**
     * Sends notif_service an intent with action "startforeground"; startService delivers it to a
     * running service or starts a new one.
     */
    public void startPlayerService() {
        serviceIntent = new Intent(this, notif_service.class);
        serviceIntent.setAction("startforeground");
        startService(serviceIntent);
    }

    /**
     * Gives the notification layout four buttons, each a service intent with action play, prev,
     * next or stop. All four PendingIntents use request code 0 yet stay distinct, because intent
     * matching compares the actions.
     */
    public void setNotification() {
        notif_Layout = new RemoteViews(getPackageName(), R.layout.notif);

        Intent playIntent = new Intent(this, notif_service.class);
        playIntent.setAction("play");
        PendingIntent pendingplayIntent = PendingIntent.getService(this, 0, playIntent, 0);
        notif_Layout.setOnClickPendingIntent(R.id.playnotify, pendingplayIntent);

        Intent previousIntent = new Intent(this, notif_service.class);
        previousIntent.setAction("prev");
        PendingIntent pendingprevIntent = PendingIntent.getService(this, 0, previousIntent, 0);
        notif_Layout.setOnClickPendingIntent(R.id.revnotif, pendingprevIntent);

        Intent nextIntent = new Intent(this, notif_service.class);
        nextIntent.setAction("next");
        PendingIntent pendingnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        notif_Layout.setOnClickPendingIntent(R.id.forwardnotify, pendingnextIntent);

        Intent stopIntent = new Intent(this, notif_service.class);
        stopIntent.setAction("stop");
        PendingIntent pendingstopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        notif_Layout.setOnClickPendingIntent(R.id.closenotif, pendingstopIntent);
    }

    /**
     * Registers /sdcard/<save>.mp3 in MediaStore as a ringtone and makes it the default. Any row
     * with the same DATA path is deleted first, so the insert leaves one entry. Only the
     * MediaStore row is written here; the mp3 is copied out by proceedAfterPermission.
     */
    public void setRingtone() {
        File file = new File("/sdcard/" + book.get("save").toString() + ".mp3");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // getContentUriForPath picks the external or internal audio table from where the path
        // lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
    }

    /**
     * Same steps as setRingtone, with IS_ALARM set and the default alarm sound changed.
     */
    public void setAlarm() {
        File file = new File("/sdcard/" + book.get("save").toString() + ".mp3");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
    }

    /**
     * Same steps as setRingtone, with IS_NOTIFICATION set and the default notification sound
     * changed.
     */
    public void setNotify() {
        File file = new File("/sdcard/" + book.get("save").toString() + ".mp3");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
    }

    /**
     * Builds a new MediaPlayer from the raw resource whose name is the book's "save" value. If no
     * raw resource has that name, getIdentifier returns 0 and MediaPlayer.create returns null, so
     * the getDuration call below throws. Call this only after book is updated. The player it
     * replaces is released.
     */
    public void getInit() {
        seek_bar = findViewById(R.id.seekBar11);
        // The old player is released before create, since the static reference to it is
        // overwritten next.
        if (notif_service.player != null) {
            notif_service.player.release();
        }
        notif_service.player = MediaPlayer.create(this, getResources().getIdentifier(book.get("save").toString(), "raw", this.getPackageName()));
        play_img = findViewById(R.id.image33);
        play_img.setImageResource(R.drawable.play2);
        // Seek bar units are milliseconds, so progress, seekTo and getCurrentPosition share one
        // scale; a 3-minute track gives a maximum of 180000.
        seek_bar.setMax(notif_service.player.getDuration());
        // The activity's own onClick handles the play button.
        play_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only the play button id is handled; it toggles playback and keeps the rotating images,
        // the on-screen icon and the notification icon in step.
        switch (view.getId()) {
            case R.id.image33:
                if (!notif_service.player.isPlaying()) {
                    notif_service.player.start();
                    chark1.startAnimation(rotate);
                    chark2.startAnimation(rotate);
                    play_img.setImageResource(R.drawable.play2);

                    // Needs notif_Layout from setNotification; updateNotification then reposts the
                    // whole notification carrying the new icon.
                    notif_Layout.setImageViewResource(R.id.playnotify, R.drawable.play2);
                    updateNotification();


                } else {
                    ads.showFull(this);
                    chark1.clearAnimation();
                    chark2.clearAnimation();
                    notif_service.player.pause();
                    play_img.setImageResource(R.drawable.play);
                    notif_Layout.setImageViewResource(R.id.playnotify, R.drawable.play);
                    updateNotification();
                }
                break;
        }
    }

    /**
     * Moves the seek bar to the current position and posts run, which calls back here, so each
     * call keeps a 100 ms refresh going; the listener is set again on each pass.
     */
    public void seekUpdation() {
        seek_bar.setProgress(notif_service.player.getCurrentPosition());
        seekHandler.postDelayed(run, 100);
        seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the refresh's own setProgress calls arrive with fromUser
                // false, so they never seek the player.
                if (fromUser) {
                    notif_service.player.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            // allgranted starts false, so an empty result array, as from a cancelled request,
            // counts as denied; for example [GRANTED] gives true and [GRANTED, DENIED] gives
            // false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // When denied but a rationale may be shown, a dialog explains and its positive button
            // asks again; otherwise a toast reports the denial.
            if (allgranted) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("درخواست دسترسی");
                builder.setMessage("برای اشتراک داده به اجازه شما نیاز است");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(playlayout.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("فعلا نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getBaseContext(), "عدم دریافت مجوز", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the app settings screen opened by the share branch; sharing goes ahead only
        // if the permission was turned on there.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Also covers a return from settings by way of resume, once sentToSettings has been set.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }

    /**
     * Copies the raw track to external storage as "<save>.mp3" in 1024-byte chunks, then opens a
     * share chooser. read returns -1 at end of stream, which ends the loop. Both streams are closed
     * either way; on an IOException a toast tells of it and nothing is shared.
     */
    public void proceedAfterPermission() {
        try (InputStream in = getResources().openRawResource(getResources().getIdentifier(book.get("save").toString(),
                    "raw", getPackageName()));
             FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), book.get("save").toString() + ".mp3"))) {
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "The song could not be copied for sharing.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(
                this,
                "com.scientist.music.fileprovider",
                new File(Environment.getExternalStorageDirectory(), "/" + book.get("save").toString() + ".mp3"));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        // Lets the receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/"
                    + book.get("save").toString() + ".mp3"));
        }
        // The chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, "اشتراک صدا"));

    }


    /**
     * The three save methods each write one string to the default preferences with commit, which
     * writes synchronously; the key passed decides which setting changes.
     */
    public void saveStringPreferences4(String key, String value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //Load our String value
    public String loadSavedStringPreferences4() {
        // Line spacing as a string, "24" when unset.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("Space", "24");
    }

    public void saveStringPreferences(String key, String value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //Load our String value
    private String loadSavedStringPreferences() {
        // Typeface name for title_up, "Mitra" when unset.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("title", "Mitra");
    }

    public String loadSavedStringPreferences2() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Text size as a string, "15" when unset.
        return preferences.getString("Size", "15");
    }

    public void saveStringPreferences2(String key, String value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Opens a colour picker seeded with the current background; OK applies the choice to title_up
     * and to the static color that onPause saves, and Cancel changes nothing.
     */
    public void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color1) {
                color = color1;
                title_up.setBackgroundColor(color1);

            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Same as openDialog, but for the text colour held in colorha.
     */
    public void openDialog2(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, colorha, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color2) {
                colorha = color2;
                title_up.setTextColor(color2);

            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // Only finishes the activity. The service started by startPlayerService is not stopped here.
        finish();
    }

    /**
     * Opens the background picker with alpha allowed.
     */
    public void BackFont(View view) {
        openDialog(true);
    }

    @Override
    protected void onPause() {
        // Saves both colours to the "setting" file, which findViews reads back on the next create.
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("color", color);
        editor.putInt("colorha", colorha);
        editor.apply();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The seek refresh reposts itself on the static handler; a closed screen stops its chain.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    /**
     * Opens the text colour picker with alpha allowed.
     */
    public void ForgFontColor(View view) {
        openDialog2(true);
    }

    /**
     * Restores title_up to Mitra at size 15 with the default colours, saving font, size and a
     * spacing of 0. For example, space reads back as 0, so setLineSpacing(0, 1f) adds no extra
     * gap. The colours stay only in the static fields until onPause writes them.
     */
    private void reset() {
        saveStringPreferences("title", "Mitra");
        title_up.setTypeface(Mitra);
        title_up.setTextSize(15);
        saveStringPreferences2("Size", String.valueOf(15));
        size = Integer.valueOf(loadSavedStringPreferences2());
        title_up.setLineSpacing(0, 1f);
        saveStringPreferences4("Space", String.valueOf(0));
        space = Integer.valueOf(loadSavedStringPreferences4());
        color = Color.rgb(233, 244, 255);
        colorha = Color.BLACK;
        title_up.setTextColor(Color.BLACK);
        title_up.setBackgroundColor(color);
        title_up.setTextSize(size);
        title_up.setLineSpacing(space, 1f);
    }

    /**
     * Opens the fav activity.
     */
    public void gofav(View view) {
        startActivity(new Intent(this, fav.class));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's installed interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts notif_Layout as an ongoing notification with id 1, so each call replaces the previous
     * one instead of adding another.
     */
    public void updateNotification() {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifimg)
                .setContent(notif_Layout)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setContentIntent(pendingIntent).build();
        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, notification);
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no app
     * can handle it.
     */
    public void rateApp() {
        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }
}
