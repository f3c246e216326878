/*
 * Round-trips insert, query, update and delete on both the recommends and labels uris, always
 * filtered by launcher_code tv_home. It also checks that a uri under the same authority but with
 * an unmatched path throws IllegalArgumentException for all four operations.
 */
package com.yunos.tv.launchercust.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.yunos.tv.launchercust.ProgramState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's operations as other apps use them, through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class DesktopContentProviderTest {
    private static final String[] CODE = {"tv_home"};

    private ContentResolver resolver;

    @Before
    public void freshProcess() throws Exception {
        ProgramState.reset();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the first matching row's value, or "none" when no row matches, which is how the
     * deletions below show up; try-with-resources closes the cursor.
     */
    private String queryOne(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[] {column}, "launcher_code=?", CODE, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "none";
        }
    }

    @Test
    public void insertQueryUpdateDeleteOnRecommendsAndLabels() {
        ContentValues item = new ContentValues();
        item.put("launcher_code", "tv_home");
        item.put("position", "1");
        item.put("verfify_code", "a");
        ContentValues label = new ContentValues();
        label.put("launcher_code", "tv_home");
        label.put("lab_key", "ro.build.id");
        label.put("lab_type", "system_property");
        resolver.insert(DBHelper.recommendsUri, item);
        resolver.insert(DBHelper.labelsUri, label);
        assertEquals("a", queryOne(DBHelper.recommendsUri, "verfify_code"));
        assertEquals("system_property", queryOne(DBHelper.labelsUri, "lab_type"));

        // The same values are reused with one field changed; an update count of 1 per table also
        // shows that each insert stored exactly one row for tv_home.
        item.put("verfify_code", "b");
        label.put("lab_type", "app_package");
        assertEquals(1, resolver.update(DBHelper.recommendsUri, item, "launcher_code=?", CODE));
        assertEquals(1, resolver.update(DBHelper.labelsUri, label, "launcher_code=?", CODE));
        assertEquals("b", queryOne(DBHelper.recommendsUri, "verfify_code"));
        assertEquals("app_package", queryOne(DBHelper.labelsUri, "lab_type"));

        // Each delete removes that single row, after which the query finds nothing.
        assertEquals(1, resolver.delete(DBHelper.recommendsUri, "launcher_code=?", CODE));
        assertEquals(1, resolver.delete(DBHelper.labelsUri, "launcher_code=?", CODE));
        assertEquals("none", queryOne(DBHelper.recommendsUri, "verfify_code"));
        assertEquals("none", queryOne(DBHelper.labelsUri, "lab_type"));
    }

    @Test
    public void unknownUriIsRefused() {
        // Same authority as recommendsUri but a path the provider does not match.
        Uri other = Uri.parse("content://" + DBHelper.recommendAuthority + "/lcts/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
