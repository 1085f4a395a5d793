/*
 * Checks favourites end to end: it clicks the heart on the player screen, then reads back the
 * stored fav value through a fresh mydb and the names that the favourites screen lists. favourites
 * starts the fav activity with the exact intent that the gofav button produced, and databaseRules
 * drives mydb directly.
 */
package com.solmeza.lorestani;

import static com.solmeza.lorestani.PlayerTest.click;
import static com.solmeza.lorestani.PlayerTest.icon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heart on the player, the track database behind it and the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
    private static int storedState(int id) {
        // A separate helper, so the check reads the table itself rather than the heart icon the
        // screen shows.
        mydb db = new mydb(RuntimeEnvironment.getApplication());
        db.open();
        int state = db.getBookFavoriteState(id);
        db.close();
        return state;
    }

    /** Opens favourites with the player's button and returns the names it lists. */
    private static List<Object> favourites(playlayout screen) {
        click(screen, R.id.gofav);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The fav activity is built from the captured intent and set up, so its onCreate has
        // filled the list before the adapter is read.
        ListAdapter rows = ((ListView) Robolectric.buildActivity(fav.class, intent).setup().get()
                .findViewById(R.id.favlist)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each SimpleAdapter item is one of getFavorites' maps, read here by its name key.
            names.add(((Map<?, ?>) rows.getItem(i)).get("name"));
        }
        return names;
    }

    @Test
    public void heartMarksAndClearsTheFavouriteInTheDatabase() throws Exception {
        playlayout screen = Host.start();
        assertEquals(R.drawable.heartkochek1, icon(playlayout.favicon));
        click(screen, R.id.favicon);
        assertEquals(R.drawable.heartkochek2, icon(playlayout.favicon));
        // The screen starts on the first track, whose id is 1.
        assertEquals(1, storedState(1));
        click(screen, R.id.favicon);
        assertEquals(R.drawable.heartkochek1, icon(playlayout.favicon));
        assertEquals(0, storedState(1));
    }

    @Test
    public void favouritesListsTheMarkedTracksOnly() throws Exception {
        playlayout screen = Host.start();
        // Moving to the second track first shows that the heart marks the current track, id 2, and
        // not the first.
        click(screen, R.id.nexno);
        click(screen, R.id.favicon);
        assertEquals(List.of("Track two"), favourites(screen));
        click(screen, R.id.favicon);
        assertEquals(List.of(), favourites(screen));
    }

    @Test
    public void databaseRules() {
        mydb db = new mydb(RuntimeEnvironment.getApplication());
        db.open();
        assertEquals(3, db.getTrackCount());
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> row : db.getTableOfjoz()) {
            ids.add(row.get("id").toString());
        }
        assertEquals(List.of("1", "2", "3"), ids);
        assertEquals(3, mydb.getBookid(3));
        // 7 is neither 0 nor 1, so getBookContent shows the empty heart, because only a stored 1
        // counts.
        db.setBookFavoriteState(2, 7);
        assertEquals(String.valueOf(R.drawable.heartkochek1), db.getBookContent("2").get("fav"));
        db.setBookFavoriteState(2, 1);
        assertEquals(String.valueOf(R.drawable.heartkochek2), db.getBookContent("2").get("fav"));
        assertEquals("track2", db.getBookContent("2").get("save"));
        db.close();
    }
}
