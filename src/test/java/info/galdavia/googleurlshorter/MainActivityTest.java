/*
 * Drives the main screen end to end under Robolectric against two local HTTP servers: a shortener
 * stub that ShortURL is pointed at through its system property, and a plain page used for URL
 * validation. The helpers build the activity, read the label, the field and the history list,
 * press buttons and rows, and pick menu options and dialog items. Each helper drains the main
 * looper afterwards, because the activity posts list updates and the shortener's answer there.
 * awaitLabel bridges the real background thread that makes the HTTP call and the paused main
 * looper that the test thread controls.
 */
package info.galdavia.googleurlshorter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import info.galdavia.googleurlshorter.db.DatabaseHelper;
import info.galdavia.googleurlshorter.utils.DataConnectivity;
import stubs.ShortenerStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URL has a path and a query, so the stub's redirect must carry the whole URL back.
     */
    static final String LONG_URL = "http://example.com/some/long/path?q=1";

    HttpServer stub;
    /**
     * Scheme, loopback host and port with a closing slash: the prefix that every short URL from
     * the stub starts with.
     */
    String stubBase;
    /** A page that answers 200 at its root and 404 elsewhere. */
    HttpServer page;
    String pageUrl;
    Context app;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port; the base URL is then read back from the bound
        // address.
        stub = ShortenerStub.start(0);
        stubBase = "http://127.0.0.1:" + stub.getAddress().getPort() + "/";
        // This is set before any activity starts, and ShortURL reads the property on every
        // request.
        System.setProperty(ShortURL.API_PROPERTY, stubBase + "urlshortener/v1/url");
        app = RuntimeEnvironment.getApplication();
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 200 : 404, -1);
            exchange.close();
        });
        page.start();
        pageUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
    }

    @After
    public void stopServers() {
        // stop(0) closes the servers at once, without waiting for open exchanges to finish.
        stub.stop(0);
        page.stop(0);
    }

    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        // This is the same intent a launcher sends, so the activity sees no ACTION_SEND text.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static TextView label(MainActivity activity) {
        return activity.findViewById(R.id.textView);
    }

    static EditText field(MainActivity activity) {
        return activity.findViewById(R.id.et_url);
    }

    static RecyclerView list(MainActivity activity) {
        // Drains the main looper first, so posted adapter changes have reached the list before it
        // is read.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    static String row(MainActivity activity, int position) {
        View row = list(activity).getChildAt(position);
        // A history row reads as the long URL, a space, then the short URL, which is the form the
        // tests compare against.
        return ((TextView) row.findViewById(R.id.tv_primary_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_secondary_text)).getText();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the shortener's answer has reached the label. */
    static String awaitLabel(MainActivity activity) throws InterruptedException {
        // Returns once the label holds any text, so it relies on the label being empty while a
        // request is pending. After 500 rounds of 10 ms, about 5 s, it gives back whatever the
        // label holds, which is the placeholder when the request failed.
        for (int i = 0; i < 500 && label(activity).getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return label(activity).getText().toString();
    }

    static String shorten(MainActivity activity, String url) throws InterruptedException {
        field(activity).setText(url);
        click(activity, R.id.ib_search);
        return awaitLabel(activity);
    }

    static void chooseMenuItem(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails the test at once if the toolbar's menu did not handle the id.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the option at index in the dialog that the menu item opens. */
    static void chooseOption(MainActivity activity, int menuId, int index) {
        chooseMenuItem(activity, menuId);
        // The index counts from the top of the dialog's list of choices.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(getMainLooper()).idle();
    }

    static void touchRow(MainActivity activity, int position, boolean longPress) {
        RecyclerView list = list(activity);
        View row = list.getChildAt(position);
        // A row's coordinates are in the list's own space, so its centre is its offset plus half
        // its size.
        touch(list, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, longPress);
    }

    /** Presses target at (x, y) in its own coordinates and lets go, after a second for a long press. */
    static void touch(View target, float x, float y, boolean longPress) {
        // A pause first, so that two taps in a row are not taken for a double tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time, which marks them as a single gesture.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Moving the paused clock forward by a second runs the long-press timeout that the
            // GestureDetector or the view scheduled on the main looper.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static void goOffline(Context context) {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // All three are cleared, so a check of the active network and a lookup of mobile or Wi-Fi
        // by type both find no connection.
        network.setActiveNetworkInfo(null);
    }

    static String clipboard(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Null when nothing has been copied yet; otherwise the first item's text.
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    static Intent nextStarted(MainActivity activity) {
        // Each call takes the intent off the shadow's queue, so a second call with no new start
        // gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent sharedIntent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        return shared;
    }

    String string(int id) {
        return app.getString(id);
    }

    @Test
    public void startShowsTheEmptyMainScreen() {
        MainActivity activity = launch();

        assertEquals(string(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());
        assertEquals("", field(activity).getText().toString());
        // The adapter is set even when nothing is saved, and it then has zero items.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // With no saved links, start-up shows this toast.
        assertEquals(string(R.string.msg_no_content_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shorteningShowsSavesAndListsTheShortUrlNewestFirst() throws Exception {
        MainActivity activity = launch();

        String shortUrl = shorten(activity, LONG_URL);

        assertTrue(shortUrl, shortUrl.startsWith(stubBase));
        HttpURLConnection redirect = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the stub's own 301 and its Location header can be
        // checked.
        redirect.setInstanceFollowRedirects(false);
        assertEquals(301, redirect.getResponseCode());
        assertEquals(LONG_URL, redirect.getHeaderField("Location"));
        // Row 0 is the newest link, although LinkRepo.findAll lists the oldest first.
        assertEquals(LONG_URL + " " + shortUrl, row(activity, 0));

        String second = shorten(activity, "http://example.org/");
        assertEquals("http://example.org/ " + second, row(activity, 0));
        assertEquals(LONG_URL + " " + shortUrl, row(activity, 1));

        // The history outlives the activity.
        MainActivity again = launch();
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertEquals("http://example.org/ " + second, row(again, 0));
    }

    @Test
    public void keyboardDoneShortens() throws Exception {
        MainActivity activity = launch();
        field(activity).setText(LONG_URL);

        // Done on the soft keyboard takes the same path as the search button.
        field(activity).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(awaitLabel(activity).startsWith(stubBase));
    }

    @Test
    public void failedShorteningPutsThePlaceholderBack() throws Exception {
        MainActivity activity = launch();
        // With the stub stopped the request cannot connect, so ShortURL answers null and nothing
        // is saved.
        stub.stop(0);

        assertEquals(string(R.string.lbl_no_URL), shorten(activity, LONG_URL));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        click(activity, R.id.ib_open);
        assertEquals(string(R.string.msg_no_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShorteningAlertsAndSendsNothing() {
        MainActivity activity = launch();
        goOffline(activity);
        field(activity).setText(LONG_URL);

        click(activity, R.id.ib_search);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert comes straight from the click, before any request is made, and the label keeps
        // its placeholder.
        assertTrue(alert.isShowing());
        assertEquals(string(R.string.attention), shadowOf(alert).getTitle().toString());
        assertEquals(string(R.string.attention_connectivity), shadowOf(alert).getMessage().toString());
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());

        field(activity).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyboard path checks connectivity too.
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());
    }

    @Test
    public void validateOptionShortensOnlyReachableUrls() throws Exception {
        MainActivity activity = launch();
        // Option 1 of the validate menu makes the activity check a URL before shortening it.
        chooseOption(activity, R.id.action_option_validate_url, 1);

        // A malformed URL and a reachable host that answers 404 are both rejected with the same
        // toast.
        for (String bad : new String[]{"not a url", pageUrl + "missing"}) {
            field(activity).setText(bad);
            click(activity, R.id.ib_search);
            assertEquals(string(R.string.msg_validate_URL), ShadowToast.getTextOfLatestToast());
            assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());
        }
        // pageUrl answers 200 at its root, so it passes the check and is shortened.
        assertTrue(shorten(activity, pageUrl).startsWith(stubBase));
    }

    @Test
    public void resultOptionActsOnTheNewShortUrl() throws Exception {
        MainActivity activity = launch();

        // Options 1 to 5 of the result menu, in turn: open the short URL, share it, open the edit
        // dialog with it, copy it, and copy it then finish the activity.
        chooseOption(activity, R.id.action_option_result, 1);
        String shortUrl = shorten(activity, LONG_URL);
        Intent opened = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(shortUrl, opened.getDataString());

        chooseOption(activity, R.id.action_option_result, 2);
        shortUrl = shorten(activity, LONG_URL);
        // The shared text is the short URL alone.
        assertEquals(shortUrl, sharedIntent(nextStarted(activity)).getStringExtra(Intent.EXTRA_TEXT));

        chooseOption(activity, R.id.action_option_result, 3);
        shortUrl = shorten(activity, LONG_URL);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog fills in two blank lines before the short URL.
        assertEquals("\n\n" + shortUrl, ((TextView) edit.findViewById(R.id.et_msg_share)).getText().toString());

        chooseOption(activity, R.id.action_option_result, 4);
        shortUrl = shorten(activity, LONG_URL);
        assertEquals(shortUrl, clipboard(activity));
        assertFalse(activity.isFinishing());

        chooseOption(activity, R.id.action_option_result, 5);
        shortUrl = shorten(activity, LONG_URL);
        // Option 5 copies the same way and then ends the activity, which option 4 did not do.
        assertEquals(shortUrl, clipboard(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyTapLoadsTheLinkAndFollowsTheHistoryOption() throws Exception {
        MainActivity activity = launch();
        String first = shorten(activity, LONG_URL);
        shorten(activity, "http://example.org/");
        // Empties the field and the label, so what the tap loads can be told apart from what
        // shortening left there.
        click(activity, R.id.ib_clear);

        // Row 1 is the older link, because the list is newest first; by default a tap only loads
        // the link into the field and the label.
        touchRow(activity, 1, false);
        assertEquals(LONG_URL, field(activity).getText().toString());
        assertEquals(first, label(activity).getText().toString());
        assertNull(nextStarted(activity));

        chooseOption(activity, R.id.action_option_history, 1);
        touchRow(activity, 1, false);
        // With option 1 the same tap opens the link instead of loading it.
        assertEquals(first, nextStarted(activity).getDataString());

        chooseOption(activity, R.id.action_option_history, 4);
        touchRow(activity, 1, false);
        assertEquals(first, clipboard(activity));
    }

    @Test
    public void historyLongPressAsksAndDeletesOnlyOnYes() throws Exception {
        MainActivity activity = launch();
        String first = shorten(activity, LONG_URL);
        String second = shorten(activity, "http://example.org/");

        touchRow(activity, 1, true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the short URL of the row that was pressed.
        assertEquals(string(R.string.msg_delete) + " " + first + "?", shadowOf(ask).getMessage().toString());
        // Declining leaves both rows in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());

        touchRow(activity, 1, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The toast names the deleted short URL.
        assertEquals(string(R.string.msg_content_deleteted) + " " + first, ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("http://example.org/ " + second, row(activity, 0));
        // A newly launched activity also lists one row, so the delete reached the database.
        assertEquals(1, list(launch()).getAdapter().getItemCount());
    }

    @Test
    public void clearPasteOpenShareAndCopyWorkOnTheLabel() throws Exception {
        MainActivity activity = launch();
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Nothing to act on yet.
        click(activity, R.id.ib_share);
        assertEquals(string(R.string.msg_no_share), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ib_copy);
        assertEquals(string(R.string.msg_no_copy), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.ib_open);
        assertEquals(string(R.string.msg_no_link), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        // Paste only fills the field, until the paste option says to shorten too.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("url", LONG_URL));
        click(activity, R.id.ib_paste);
        assertEquals(LONG_URL, field(activity).getText().toString());
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());
        chooseOption(activity, R.id.action_option_paste, 1);
        // The field is emptied first, so the new shortening can only come from the clipboard's
        // URL.
        field(activity).setText("");
        click(activity, R.id.ib_paste);
        String shortUrl = awaitLabel(activity);
        assertTrue(shortUrl.startsWith(stubBase));

        click(activity, R.id.ib_open);
        assertEquals(shortUrl, nextStarted(activity).getDataString());
        // Tapping the label opens the same short URL as the open button.
        click(activity, R.id.textView);
        assertEquals(shortUrl, nextStarted(activity).getDataString());
        click(activity, R.id.ib_share);
        assertEquals(shortUrl, sharedIntent(nextStarted(activity)).getStringExtra(Intent.EXTRA_TEXT));
        // The clipboard is first filled with something else, so the copy can be seen to replace
        // it.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("other", "other"));
        click(activity, R.id.ib_copy);
        assertEquals(shortUrl, clipboard(activity));

        click(activity, R.id.ib_clear);
        assertEquals("", field(activity).getText().toString());
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());
        click(activity, R.id.ib_share);
        assertEquals(string(R.string.msg_no_share), ShadowToast.getTextOfLatestToast());
        // With the placeholder back, tapping the label starts nothing.
        click(activity, R.id.textView);
        assertNull(nextStarted(activity));
    }

    @Test
    public void editAndShareSharesTheEditedTextAndCancelToasts() throws Exception {
        MainActivity activity = launch();
        String shortUrl = shorten(activity, LONG_URL);

        // A finger's long press: the click on release must not share the unedited text too.
        View share = activity.findViewById(R.id.ib_share);
        touch(share, share.getWidth() / 2f, share.getHeight() / 2f, true);
        // The long press has opened the edit dialog, and its text is replaced before OK is
        // pressed.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_msg_share)).setText("Look: " + shortUrl);
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The edited text is what gets shared, not the label's short URL.
        assertEquals("Look: " + shortUrl, sharedIntent(nextStarted(activity)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ib_share).performLongClick();
        edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_msg_share)).setText("");
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Sharing empty text starts nothing.
        assertNull(nextStarted(activity));

        activity.findViewById(R.id.ib_share).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.msg_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void copyOptionIsStoredAndShownCheckedWhenReopened() {
        MainActivity activity = launch();
        chooseOption(activity, R.id.action_option_copy, 1);

        chooseMenuItem(activity, R.id.action_option_copy);

        // The choice made through option 1 shows up as the dialog's checked item when the menu
        // item is opened again.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void sharedTextFillsTheFieldAndShortensWithPasteOption() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LONG_URL);
        MainActivity activity = launch(send);
        assertEquals(LONG_URL, field(activity).getText().toString());
        assertEquals(string(R.string.lbl_no_URL), label(activity).getText().toString());

        // Writes the paste preference directly, in the stored form of paste option 1, so the next
        // launch shortens the shared text at once.
        activity.getSharedPreferences("myCredentials", Context.MODE_PRIVATE).edit().putInt("actionPasteKey", 1).commit();
        activity = launch(send);
        assertTrue(awaitLabel(activity).startsWith(stubBase));
        // The newest row's long URL is the shared one.
        assertEquals(LONG_URL, row(activity, 0).split(" ")[0]);

        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png");
        // A send intent with no text leaves the label's placeholder.
        assertEquals(string(R.string.lbl_no_URL), label(launch(image)).getText().toString());
    }

    @Test
    public void recreationKeepsFieldLabelAndShareState() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String shortUrl = shorten(controller.get(), LONG_URL);
        // Sets the text to share directly, as an edit would, to check that it survives recreation.
        controller.get().textToShare = "edited " + shortUrl;

        // recreate destroys the activity and builds a new one from its saved instance state.
        controller.recreate();
        MainActivity activity = controller.get();

        assertEquals(LONG_URL, field(activity).getText().toString());
        assertEquals(shortUrl, label(activity).getText().toString());
        click(activity, R.id.ib_share);
        // The share after recreation uses the edited text, so textToShare is kept across
        // recreation.
        assertEquals("edited " + shortUrl, sharedIntent(nextStarted(activity)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fabShowsTheSnackbar() {
        MainActivity activity = launch();

        click(activity, R.id.fab);

        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Replace with your own action", snackbar.getText().toString());
    }

    @Test
    public void publicHelpers() throws Exception {
        MainActivity activity = launch();
        shorten(activity, LONG_URL);

        // exportDB reads the database where a device keeps it: data/data/<package>/databases.
        File root = Files.createTempDirectory("android-data").toFile();
        new File(root, "data").mkdir();
        // A symbolic link makes data/<package> under the temp root lead to the app's real data
        // folder, so the database file is found there.
        Files.createSymbolicLink(new File(root, "data/" + app.getPackageName()).toPath(),
                new File(app.getApplicationInfo().dataDir).toPath());
        // Points Environment's data folder at the temp root through reflection, since no public
        // method sets it.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root);
        MainActivity.exportDB(app, app.getPackageName(), DatabaseHelper.DATABASE_NAME, DatabaseHelper.DATABASE_EXT, true);
        File copy = new File(Environment.getExternalStorageDirectory(), DatabaseHelper.DATABASE_NAME + DatabaseHelper.DATABASE_EXT);
        // With true, the copy keeps the plain database file name and matches the app's database
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath(copy.getName()).toPath()), Files.readAllBytes(copy.toPath()));
        MainActivity.exportDB(app, app.getPackageName(), DatabaseHelper.DATABASE_NAME, DatabaseHelper.DATABASE_EXT, false);
        // With false, a second copy appears whose name starts with the database name, so two files
        // match.
        assertEquals(2, Environment.getExternalStorageDirectory().list((dir, name) -> name.matches(DatabaseHelper.DATABASE_NAME + "[\\w.]*")).length);

        assertTrue(MainActivity.exists(pageUrl));
        assertFalse(MainActivity.exists(pageUrl + "missing"));
        // Puts back the JVM-wide redirect default, so later connections in this JVM follow
        // redirects again.
        HttpURLConnection.setFollowRedirects(true);

        // Write access to external storage is refused until the shadow application grants it.
        assertFalse(activity.isStoragePermissionGranted());
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.isStoragePermissionGranted());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default shadow network counts as connected.
        assertTrue(DataConnectivity.checkConnectivity(network));
        goOffline(app);
        assertFalse(DataConnectivity.checkConnectivity(network));
        // A connected Wi-Fi info on its own is enough to be online again.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DataConnectivity.checkConnectivity(network));
    }
}
