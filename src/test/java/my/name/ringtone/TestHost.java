/*
 * Lets the app's screens run under Robolectric by standing in for the system's media store, its
 * contacts provider and media playback. install registers a new Table for each authority and keeps
 * the instances in media and contacts. Tests seed and read rows through those fields, while the
 * app reaches the same rows through content URIs. waitFor and idle drive the main looper for
 * results posted from other threads.
 */
package my.name.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.name.ringtone.myhouseadd.customInterstitial_AdHome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import publisher.AdServer;
import ringtone.app.shared.ads.AdEndpoints;

/**
 * The host parts Robolectric lacks: an in-memory media store and contacts provider (plain Java rows,
 * selections of the form "column = ?"), and media info for the files a test plays.
 */
public class TestHost {
    /**
     * Replaced on every install, so rows and the _id counter start over in each test.
     */
    public static Table media;
    public static Table contacts;

    /**
     * Registers fresh, empty providers for the media and contacts authorities; the house ads come
     * from this machine, where no server listens unless a test starts one.
     */
    public static void install() {
        // serveAds sets both URLs again, so calling install after serveAds points the ads back at
        // port 1.
        AdEndpoints.adsListUrl = "http://localhost:1/ads_list";
        AdEndpoints.adEventUrl = "http://localhost:1/ad_event";
        media = Robolectric.setupContentProvider(Table.class, "media");
        contacts = Robolectric.setupContentProvider(Table.class, "com.android.contacts");
    }

    /** Starts the stand-in publisher server on the tests' ads folder and points AdEndpoints at it. */
    public static AdServer serveAds() throws Exception {
        // Class.getResource gives null when ads.json is missing from the test classpath, and this
        // line then throws.
        AdServer server = new AdServer(new File(TestHost.class.getResource("/ads/ads.json").toURI()).getParentFile());
        AdEndpoints.adsListUrl = server.address() + "/ads_list";
        AdEndpoints.adEventUrl = server.address() + "/ad_event";
        return server;
    }

    /** The house-ad screen that the launcher starts once the list has come, built as the system would. */
    public static customInterstitial_AdHome adScreen(MainActivity launcher) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns from the queue, so a later call
        // will not see this start again.
        Intent open = waitFor(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals(customInterstitial_AdHome.class.getName(), open.getComponent().getClassName());
        // Building from the launcher's own intent hands its extras to the screen.
        return Robolectric.buildActivity(customInterstitial_AdHome.class, open).setup().get();
    }

    /** Waits until the screen shows its ad's image. */
    public static Drawable adImage(customInterstitial_AdHome screen) throws InterruptedException {
        // Only a BitmapDrawable ends the wait, so an empty view or a drawable of another type
        // keeps polling.
        return waitFor(() -> screen.adImage.getDrawable() instanceof BitmapDrawable ? screen.adImage.getDrawable() : null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets ShadowMediaPlayer open the file at path, lasting durationMs. */
    public static void playable(String path, int durationMs) {
        // The info is keyed by the path string, so the player must open this exact path; the 0 is
        // the preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A file in the app's "RingTone Maker" folder that the media player can open. */
    public static File savedTone(String name, int durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "RingTone Maker/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes only make the file exist; its duration comes from playable.
            out.write(new byte[]{1, 2, 3});
        }
        playable(file.getAbsolutePath(), durationMs);
        return file;
    }

    /** Whether the user has let the app modify system settings. */
    public static void canWriteSettings(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // A refusal is MODE_ERRORED, set for this app's own uid and package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static byte[] raw(int id) throws IOException {
        try (java.io.InputStream in = app().getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /** Idles the main looper until what arrives from another thread is there, for 5 s at the most. */
    public static <T> T waitFor(Supplier<T> arrived) throws InterruptedException {
        T value = null;
        // The supplier is checked before each idle, so a value already present returns at once.
        // 250 rounds of 20 ms give the 5 s.
        for (int i = 0; i < 250 && (value = arrived.get()) == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // After the last round the value is still null, so the test fails here.
        assertNotNull(value);
        return value;
    }

    public static void idle() {
        // Runs only tasks already due; posts delayed into the future need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows of one authority. A row inserted through a URI keeps its first path segment (the media
     * volume) and is seen only through URIs of that volume; selections are "column = ?", "column LIKE ?"
     * and "column NOT LIKE ?" terms joined by AND and OR in parentheses.
     */
    public static class Table extends ContentProvider {
        /**
         * A term is a column, an operator and a literal "?". Case is ignored, so "like" works too.
         */
        private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|NOT LIKE|LIKE)\\s*\\?", Pattern.CASE_INSENSITIVE);
        /**
         * Public so tests can seed and inspect rows. LinkedHashMap keeps column order as inserted,
         * which query uses when no projection is given.
         */
        public final List<Map<String, Object>> rows = new ArrayList<>();
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Matches the column name ignoring case; an absent column gives null.
         */
        static Object value(Map<String, Object> row, String column) {
            for (Map.Entry<String, Object> cell : row.entrySet()) {
                if (cell.getKey().equalsIgnoreCase(column)) {
                    return cell.getValue();
                }
            }
            return null;
        }

        static boolean like(Object value, String pattern) {
            // Both sides are lower-cased, the pattern's text is quoted, % becomes .* and _ one
            // character. "%sam%" thus matches "hey sam"; a null value never matches.
            String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
            return value != null && value.toString().toLowerCase().matches(regex);
        }

        static boolean where(Map<String, Object> row, String selection, String[] args) {
            if (selection == null) {
                return true;
            }
            Matcher term = TERM.matcher(selection);
            StringBuffer truth = new StringBuffer();
            // The i-th term takes args[i], so there must be one arg per "?" in order; fewer throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; term.find(); i++) {
                String op = term.group(2).toUpperCase();
                Object value = value(row, term.group(1));
                // "=" compares text: a Long _id of 7 equals "7", and an absent column reads as
                // "null". NOT LIKE inverts LIKE, so an absent column satisfies it.
                boolean holds = op.equals("=") ? String.valueOf(value).equals(args[i]) : like(value, args[i]) != op.startsWith("NOT");
                term.appendReplacement(truth, holds ? "T" : "F");
            }
            term.appendTail(truth);
            // Collapsing whitespace lets the single-space patterns below fit "(T  AND F)".
            String s = truth.toString().replaceAll("\\s+", " "), before;
            do {
                before = s;
                // AND goes before OR, giving it precedence: "T OR F AND F" becomes "T OR F" here
                // and "T" in a later round.
                s = s.replaceAll("\\( ?([TF]) ?\\)", "$1").replaceAll("F AND [TF]|[TF] AND F", "F").replaceAll("T AND T", "T");
                if (s.equals(before)) {
                    // OR fires only when nothing above changed. The lookarounds keep an AND
                    // operand out: "(T OR F) AND F" gives "(T) AND F", then "F".
                    s = s.replaceAll("(?<!AND )(T OR [TF]|[TF] OR T)(?! AND)", "T").replaceAll("(?<!AND )F OR F(?! AND)", "F");
                }
            } while (!s.equals(before));
            // A selection that does not reduce to T, including one without any "?" term, matches
            // no row.
            return s.equals("T");
        }

        public List<Map<String, Object>> matching(Uri uri, String selection, String[] args) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                Object volume = row.get("volume_name");
                if ((volume == null || volume.equals(uri.getPathSegments().get(0))) && where(row, selection, args)) {
                    found.add(row);
                }
            }
            return found;
        }

        public Map<String, Object> add(ContentValues values) {
            // Values keep their types, so a Boolean flag reads back as true. An "_id" in values
            // replaces the counter's, which still advances.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("_id", nextId++);
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
            rows.add(row);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Map<String, Object>> found = matching(uri, selection, args);
            if (sortOrder != null) {
                found.sort(Comparator.comparing(row -> String.valueOf(value(row, sortOrder))));
            }
            String[] columns = projection != null ? projection
                    : found.isEmpty() ? new String[]{"_id"} : found.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : found) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = value(row, columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // volume_name is written last, so it always comes from the URI. The third insert under
            // .../audio/media returns .../audio/media/3.
            Map<String, Object> row = add(values);
            row.put("volume_name", uri.getPathSegments().get(0));
            return ContentUris.withAppendedId(uri, (Long) row.get("_id"));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only rows visible through this URI change; with no match nothing is inserted and 0
            // is returned.
            List<Map<String, Object>> found = matching(uri, selection, args);
            for (Map<String, Object> row : found) {
                for (String key : values.keySet()) {
                    row.put(key, values.get(key));
                }
            }
            return found.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<Map<String, Object>> found = matching(uri, selection, args);
            rows.removeAll(found);
            return found.size();
        }

        @Override
        public String getType(Uri uri) {
            // Every URI, contacts included, reports audio/mpeg.
            return "audio/mpeg";
        }
    }
}
