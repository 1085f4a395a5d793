/*
 * Shows the names of the favourite tracks: it opens the track database, fills the favlist ListView
 * from getFavorites with each row's name in the storyman view, then closes the database.
 */
package com.solmeza.lorestani;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/** Lists the names of the tracks marked favourite. */
public class fav extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fav);
        mydb db = new mydb(this);
        db.open();
        ((ListView) findViewById(R.id.favlist)).setAdapter(new SimpleAdapter(this, db.getFavorites(),
                R.layout.track_rows, new String[]{"name"}, new int[]{R.id.storyman}));
        db.close();
    }
}
