/*
 * Runs backup, restore, CSV export and CSV import end to end through BackupActivity. Each document
 * is a file in the cache dir. uri() registers a content URI whose resolver streams read and write
 * that file, and FileProvider answers the display-name query with the URI's last segment. That
 * lets pick() answer the document picker with any file name. A test opens the screen with
 * openBackup, taps a button through pick, then waits with await for the toast or dialog, because
 * the work finishes later on the main looper. data() takes a text snapshot of counters and
 * occurrences, so a restore or a rejected file is checked by plain string equality.
 */
package co.prilevia.secco.countkeeper.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import co.prilevia.secco.countkeeper.BackupActivity;
import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.TestSupport;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

/** Backup, restore, CSV export and import through BackupActivity and the document picker. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * setUp creates FileProvider under this authority, and uri() builds every document URI on it.
     */
    private static final String AUTHORITY = "co.prilevia.secco.countkeeper.testfiles";

    /** Stands in for the document provider: names each document by its last path segment. */
    public static class FileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME is returned, whatever projection is asked for, and each query
            // gives exactly one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    private CounterListActivity list;
    private Intent backupIntent;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        context = TestSupport.context();
        // The provider is created again for every test, so name queries on AUTHORITY reach
        // FileProvider.
        Robolectric.buildContentProvider(FileProvider.class).create(AUTHORITY);
    }

    private static File file(String name) {
        // All documents are plain files in the cache dir. The test can then write inputs and read
        // outputs directly, next to what the activity streams through the resolver.
        return new File(TestSupport.context().getCacheDir(), name);
    }

    /** A document of the cache dir: the resolver's streams read and write that file. */
    private static Uri uri(String name) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        File f = file(name);
        ShadowContentResolver resolver = shadowOf(TestSupport.context().getContentResolver());
        // A supplier opens a new stream on each request, so the activity reads what the test wrote
        // even after uri() was called. The casts choose the stream type that stream() returns.
        resolver.registerInputStreamSupplier(uri, () -> (InputStream) stream(f, false));
        resolver.registerOutputStreamSupplier(uri, () -> (OutputStream) stream(f, true));
        return uri;
    }

    /**
     * Opening for write truncates an existing file. The checked IOException is wrapped in an
     * unchecked one so it can escape the supplier lambdas.
     */
    private static Closeable stream(File f, boolean write) {
        try {
            return write ? new FileOutputStream(f) : new FileInputStream(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, which is about ten seconds. Each round idles the
        // main looper, so callbacks posted from background work (toasts, dialogs) get to run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** Opens BackupActivity as the list's menu does (pro installed). */
    private BackupActivity openBackup() {
        // Without pro, the same menu item shows the get-pro toast instead of starting this screen,
        // as the first test checks.
        TestSupport.installPro();
        list = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_backup);
        // The intent is kept so a test can later hand the activity's result back to the list as
        // the answer to this request.
        backupIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BackupActivity.class.getName(), backupIntent.getComponent().getClassName());
        return Robolectric.buildActivity(BackupActivity.class, backupIntent).setup().get();
    }

    /** Taps a button and answers the document picker with the named file (null: the name it proposes). */
    private static String pick(BackupActivity activity, int button, String name) {
        // Earlier toasts are cleared so that toast() waits for the one this tap produces, not one
        // left from before.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (name == null) {
            // For backup and export the picker intent proposes a file name in EXTRA_TITLE. Using
            // it lets the test check the name format.
            name = picker.getStringExtra(Intent.EXTRA_TITLE);
        }
        // Answers as the picker would, with the document's URI. Calling uri() here also registers
        // the streams for that name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri(name)));
        return name;
    }

    private static String toast() throws InterruptedException {
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** CSV import: waits for the import dialog and returns its title and message. */
    private static String importCsv(BackupActivity activity, String name) throws InterruptedException {
        // Kept so await can tell the new dialog from one left open by an earlier import in the
        // same test.
        Dialog before = ShadowDialog.getLatestDialog();
        pick(activity, R.id.backup_button_import_csv, name);
        await(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        // The dialog is closed so the next import in a loop waits for its own dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return text;
    }

    /** Everything stored: counters and occurrences, read fresh from the database. */
    private String data() {
        // The cached counters are refreshed first, so the snapshot shows what the database holds
        // now.
        DataAccessLogic.refreshCounterData(context);
        // Joins the two lists' string forms. Two snapshots are equal only if those forms match,
        // counter by counter and occurrence by occurrence.
        return DataAccessLogic.getAllCounters(context) + " " + DataAccessLogic.getOccurrenceListForBackup(context);
    }

    private void addOccurrence(int counterId, int value) {
        DataAccessLogic.saveOccurrence(context, new OccurrenceBO(counterId, value), "");
    }

    private static String gunzip(File f) throws IOException {
        // A backup file is gzip-compressed JSON. It is fully decompressed and decoded as UTF-8.
        try (InputStream in = new GZIPInputStream(new FileInputStream(f))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> sortedLines(String name) throws IOException {
        List<String> lines = Files.readAllLines(file(name).toPath());
        // Sorting makes the comparison ignore row order, which may differ between exports.
        Collections.sort(lines);
        return lines;
    }

    private String listNames() {
        ListView view = list.findViewById(R.id.counter_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter, not the child views, so rows that were never laid out are counted
        // too.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((CounterBO) view.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    @Test
    public void backupScreenOpensFromTheMenuOnlyWithPro() {
        // No installPro here, and resetStatics left isPro false, so this list runs as the free
        // version.
        CounterListActivity free = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        shadowOf(free).clickMenuItem(R.id.menu_backup);
        assertEquals(context.getString(R.string.toast_get_pro_to_backup), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(free).getNextStartedActivityForResult());
        // The same menu item opens BackupActivity once pro is installed; openBackup asserts that.
        openBackup();
    }

    @Test
    public void backupThenRestoreBringsEveryCounterAndOccurrenceBack() throws Exception {
        BackupActivity activity = openBackup();
        // Counters 1 and 3 (2 deleted), occurrences on both.
        CounterBO tea = new CounterBO();
        tea.setName("Tea");
        DataAccessLogic.saveCounter(context, tea);
        DataAccessLogic.deleteCounter(context, 2);
        addOccurrence(1, 1);
        addOccurrence(3, 5);
        addOccurrence(3, -2);
        // The snapshot the restore must bring back: counters 1 and 3 with three occurrences.
        String saved = data();

        String name = pick(activity, R.id.backup_button_backup, null);
        // The proposed name is CountKeeper-, a four-digit year and two two-digit fields, an
        // underscore, six digits, then .bkp.
        assertTrue(name, name.matches("CountKeeper-\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.bkp"));
        assertEquals(context.getString(R.string.backup_successful, name), toast());
        JSONObject json = new JSONObject(gunzip(file(name)));
        // Two counters and three occurrences, matching the state above. Counter 2 was deleted
        // before the backup, so it is not in the file.
        assertEquals(2, json.getJSONArray("counters").length());
        assertEquals(3, json.getJSONArray("occurrences").length());
        // A backup by itself does not set RESULT_OK. Only the restore further down does.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The data is changed after the backup so the restore has something to undo.
        DataAccessLogic.deleteCounter(context, 1);
        addOccurrence(3, 7);
        assertNotEquals(saved, data());
        pick(activity, R.id.backup_button_restore, name);
        // The toast quotes the backup_date stored inside the file, not anything taken from the
        // file name.
        assertEquals(context.getString(R.string.restore_successful, json.getString("backup_date")), toast());
        assertEquals(saved, data());

        // Back on the list, the restored counters are shown.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list has not reloaded yet. It still shows the counters it loaded before Tea was
        // added and counter 2 was deleted.
        assertEquals("[Coffee, Watering]", listNames());
        // Passing the activity's RESULT_OK back for the original request makes the list show the
        // restored counters.
        shadowOf(list).receiveResult(backupIntent, shadowOf(activity).getResultCode(), null);
        assertEquals("[Coffee, Tea]", listNames());
    }

    @Test
    public void restoreOfAForeignOrBrokenFileReportsItAndChangesNothing() throws Exception {
        BackupActivity activity = openBackup();
        addOccurrence(1, 1);
        String name = pick(activity, R.id.backup_button_backup, null);
        toast();
        // Same bytes under a name that is not a backup name. The name check alone rejects it, so
        // the message is restore_database_name_error and not restore_error.
        Files.copy(file(name).toPath(), file("notes.txt").toPath());
        DataAccessLogic.deleteCounter(context, 1);
        String saved = data();
        pick(activity, R.id.backup_button_restore, "notes.txt");
        assertEquals(context.getString(R.string.restore_database_name_error), toast());
        // An empty file and a cut-off backup.
        Files.write(file("CountKeeper-empty.bkp").toPath(), new byte[0]);
        byte[] full = Files.readAllBytes(file(name).toPath());
        // Keeps the first half of the bytes, so the gzip stream ends in the middle.
        Files.write(file("CountKeeper-cut.bkp").toPath(), java.util.Arrays.copyOf(full, full.length / 2));
        for (String broken : new String[]{"CountKeeper-empty.bkp", "CountKeeper-cut.bkp"}) {
            pick(activity, R.id.backup_button_restore, broken);
            assertEquals(context.getString(R.string.restore_error), toast());
        }
        // None of the three rejected restores changed the stored data.
        assertEquals(saved, data());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void csvExportThenImportRestoresTheSameRows() throws Exception {
        BackupActivity activity = openBackup();
        addOccurrence(1, 2);
        addOccurrence(2, -1);
        // Half a minute past a minute whose day fraction does not convert back to the same millisecond.
        long minute = 1706779800000L;
        // Moves forward one minute at a time until converting the minute to a day fraction and
        // back truncates to a value below the minute. The occurrence 30 s later then has a
        // fraction the CSV round trip must still bring back to the same text date.
        while ((long) (minute / 86400000.0 * 86400000) >= minute) {
            minute += 60000;
        }
        OccurrenceBO old = new OccurrenceBO(1, 4);
        // setDateTime takes the time as days, the milliseconds divided by 86400000.
        old.setDateTime((minute + 30000) / 86400000.0);
        DataAccessLogic.saveOccurrence(context, old, "");
        List<String> expected = new ArrayList<>();
        for (OccurrenceBO o : DataAccessLogic.getOccurrenceListForBackup(context)) {
            // Each expected row has all six fields in quotes and status Active. The counter name
            // comes from the id because only counters 1 and 2 are used here.
            expected.add(String.format("\"%d\",\"%s\",\"%d\",\"%d\",\"%s\",\"Active\"", o.getOccurrenceId(),
                    o.getDateTimeFormatted(), o.getValue(), o.getCounterId(), o.getCounterId() == 1 ? "Coffee" : "Watering"));
        }
        // The header has no quotes. Once sorted, its place in the list does not matter, but the
        // check below still requires it to be the file's first line.
        expected.add("Occurrence Id,Date,Value,Counter Id,Counter Name,Counter Status");
        Collections.sort(expected);

        String name = pick(activity, R.id.backup_button_export_csv, null);
        assertTrue(name, name.matches("CountKeeper-.*\\.csv"));
        assertEquals(context.getString(R.string.backup_csv_save_successful, name), toast());
        assertTrue(Files.readAllLines(file(name).toPath()).get(0).startsWith("Occurrence Id"));
        assertEquals(expected, sortedLines(name));

        // Counter 1 is deleted so the import has to bring it and its occurrences back.
        DataAccessLogic.deleteCounter(context, 1);
        assertEquals(context.getString(R.string.csv_read_dialog_title_ok) + ": "
                + context.getString(R.string.csv_read_successful, name), importCsv(activity, name));
        // A successful import sets RESULT_OK, as a restore does.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exporting again gives the same file: same counters, occurrences, values and dates.
        pick(activity, R.id.backup_button_export_csv, "CountKeeper-again.csv");
        toast();
        // Same sorted lines after the second export, so the import kept ids, values, names and
        // minute-precision dates.
        assertEquals(expected, sortedLines("CountKeeper-again.csv"));
    }

    @Test
    public void csvImportOfABadRowShowsItsMessageAndChangesNothing() throws Exception {
        BackupActivity activity = openBackup();
        addOccurrence(1, 1);
        String saved = data();
        String header = "Occurrence Id,Date,Value,Counter Id,Counter Name,Counter Status\n";
        // Each test file puts this valid row before the bad one. The unchanged data checked at the
        // end shows the valid row was not saved either.
        String good = "\"1\",\"01/02/2024 10:30\",\"3\",\"1\",\"Coffee\",\"Active\"\n";
        String ko = context.getString(R.string.csv_read_dialog_title_ko) + ": ";
        // Each case gives a file name, an extra row and the expected message. a has 3 columns. b
        // has a date not in dd/MM/yyyy HH:mm, and the message quotes the field with its quotes. c
        // has a value of x, and the message quotes the id, value and counter id fields. notes.csv
        // fails on its name, with an empty extra row.
        String[][] cases = {
                {"CountKeeper-a.csv", "\"1\",\"01/02/2024 10:30\",\"3\"\n",
                        context.getString(R.string.csv_read_error_number_columns, 3)},
                {"CountKeeper-b.csv", "\"2\",\"2024-02-01 10:30\",\"3\",\"1\",\"Coffee\",\"Active\"\n",
                        context.getString(R.string.csv_read_error_date_format, "\"2024-02-01 10:30\"", "dd/MM/yyyy HH:mm")},
                {"CountKeeper-c.csv", "\"2\",\"01/02/2024 10:30\",\"x\",\"1\",\"Coffee\",\"Active\"\n",
                        context.getString(R.string.csv_read_error_length, "\"2\"", "\"x\"", "\"1\"")},
                {"notes.csv", "", context.getString(R.string.csv_read_error_filename, "notes.csv")}};
        for (String[] c : cases) {
            Files.write(file(c[0]).toPath(), (header + good + c[1]).getBytes(StandardCharsets.UTF_8));
            assertEquals(ko + c[2], importCsv(activity, c[0]));
        }
        // All four files were rejected as a whole.
        assertEquals(saved, data());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
