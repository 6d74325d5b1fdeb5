/*
 * Runs the single screen of a URL shortener. A long URL comes in by typing, pasting or a shared
 * text intent, is optionally checked with a live HTTP request, and is passed to
 * ShortURL.makeShortUrl. Its callback shows the short URL, stores the pair through LinkRepo and
 * reloads the newest-first history list. The URL field, the result TextView, canClick and
 * textToShare are shared state read by open, share and copy, and the no-URL label in the TextView
 * marks that there is no result. Integer indexes picked in the option dialogs and kept in
 * SharedPreferences decide whether pasting starts a search, whether the URL is validated, and
 * which follow-up runs after a result or a history tap.
 */
package info.galdavia.googleurlshorter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import info.galdavia.googleurlshorter.db.DatabaseManager;
import info.galdavia.googleurlshorter.model.Link;
import info.galdavia.googleurlshorter.repo.LinkRepo;
import info.galdavia.googleurlshorter.utils.About;
import info.galdavia.googleurlshorter.utils.Constants;
import info.galdavia.googleurlshorter.utils.DataConnectivity;
import info.galdavia.googleurlshorter.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registered as the click listener for all six image buttons but as the long-click listener only
 * for the share button; both handlers dispatch on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

	EditText etURL;

	ImageButton ibClear, ibPaste, ibSearch, ibOpen, ibCopy, ibShare;

	TextView tvURLShortener;

	ConnectivityManager conMgr;

	/**
	 * True only while tvURLShortener holds a real short URL, after a successful shortening, a
	 * history tap or a restore; open, share and the result tap refuse to act while it is false,
	 * whereas copy checks the text instead.
	 */
	boolean canClick = false;
	Context context;
	/**
	 * Text that share() sends in preference to the TextView, with empty meaning fall back to the
	 * TextView; set to the short URL on a history tap and to the edited message from
	 * showEditTextDialog, and cleared before each shortening and on clear.
	 */
	String textToShare;

	SharedPreferences sharedpreferences;

	Button button;

	LinkRepo lRepo;

	private RecyclerView recyclerView;
	private LinkAdapter lAdapter;
	/**
	 * History rows, newest first; loadData replaces the list wholesale, and the item touch
	 * listener reads this field at tap time, so a position always indexes the latest list.
	 */
	private List<Link> linkList = new ArrayList<>();

	/**
	 * Holds the edit field of the most recent showEditTextDialog so its accept listener can read
	 * the text.
	 */
	EditText etMsgShare = null;
	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		// permitAll lifts the thread checks, so the blocking HTTP calls in isServerReachable can
		// run on the UI thread without StrictMode stopping them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		// This one preferences file holds every action choice read by the getAction methods and
		// written by the choice dialogs.
		sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
				Context.MODE_PRIVATE);

		ibClear = findViewById(R.id.ib_clear);
		ibClear.setOnClickListener(this);

		ibPaste = findViewById(R.id.ib_paste);
		ibPaste.setOnClickListener(this);

		ibSearch = findViewById(R.id.ib_search);
		ibSearch.setOnClickListener(this);

		ibOpen = findViewById(R.id.ib_open);
		ibOpen.setOnClickListener(this);

		ibShare = findViewById(R.id.ib_share);
		ibShare.setOnClickListener(this);
		// Only the share button gets a long-click listener, and onLongClick turns it into the
		// edit-before-share dialog.
		ibShare.setOnLongClickListener(this);

		ibCopy = findViewById(R.id.ib_copy);
		ibCopy.setOnClickListener(this);

		etURL = findViewById(R.id.et_url);

		tvURLShortener = findViewById(R.id.textView);
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Get intent, action and MIME type
		Intent intent = getIntent();
		// A recreated screen has handled its intent already.
		String action = savedInstanceState == null ? intent.getAction() : null;
		String type = intent.getType();

		// Only a plain-text ACTION_SEND puts anything into the URL field.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images being sent
			}
		}


		// open() and the result tap start the browser intent through this field.
		context = this;
		textToShare = "";
		// Opens the result with ACTION_VIEW only when canClick marks it as a real short URL rather
		// than the no-URL label; a failure to start an activity is printed and ignored.
		tvURLShortener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = tvURLShortener.getText().toString();
				if (text != null && text.length() > 0 && canClick) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The keyboard Done action runs the same steps as search(): connectivity check, hide the
		// keyboard, then searchURL. Returning true consumes the event; any other action returns
		// false so the default handling runs.
		etURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (!DataConnectivity.checkConnectivity(conMgr)) {
						Utils.createAlert(MainActivity.this, 0,
								MainActivity.this.getResources().getString(R.string.attention),
								MainActivity.this.getResources().getString(R.string.attention_connectivity));

					} else {

						//Force hidden keyboard
						View view = getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


						}
						searchURL();
					}
					return true;
				}
				return false;
			}
		});

		String url = "http://www.google.com";
		String param1 = "abc";
		String param2 = "\u00ea\u00b0\u20ac\u00eb\u201a\u02dc\u00eb\u2039\u00a4";

		try {
			param1 = URLEncoder.encode(param1, "UTF-8");
			param2 = URLEncoder.encode(param2, "UTF-8");

			url += "?param1=" + param1 + "&param2=" + param2;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// share() and copy() compare against this no-URL label to tell that no short URL is shown.
		tvURLShortener.setText(this.getResources().getString(R.string.lbl_no_URL));

		recyclerView = findViewById(R.id.recycler_view);

		// Tells the RecyclerView that row changes don't alter its own size, so it can skip
		// relayout of itself when the adapter changes.
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// A tap loads the history entry into both fields and then applies the history preference,
		// using the same codes as a fresh result: 1 open, 2 share, 3 edit then share, 4 copy, 5
		// copy and close the screen. 0 or any other value only loads the entry. A long press asks
		// before deleting the entry.
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				Link link = linkList.get(position);

				etURL.setText(link.getLink());
				tvURLShortener.setText(link.getLinkShortener());

				// Set before the switch because open() and share() check canClick, and textToShare
				// makes share() send this entry's short URL.
				canClick = true;
				textToShare = link.getLinkShortener();

				switch (getActionHistory()) {
					case 1: {
						open();
					}
					break;

					case 2: {
						share();
					}
					break;

					case 3: {
						showEditTextDialog();
					}
					break;

					case 4: {
						copy();
					}
					break;

					case 5: {
						copy();
						MainActivity.this.finish();
					}
					break;

				}
			}

			@Override
			public void onLongClick(View view, int position) {
				alertDeleteLink(linkList.get(position), position);
			}
		}));

		// Fills the history from the database, with a toast when nothing is stored.
		loadData();

		// Keeps the keyboard from opening for the URL field when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Puts the shared text into the URL field and, when the paste preference is 1, shortens it at
	 * once, just like the paste button; a missing EXTRA_TEXT leaves the screen unchanged.
	 */
	void handleSendText(Intent intent) {

		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

		if (sharedText != null) {
			// Update UI to reflect text being shared

			etURL.setText(sharedText);

			if(getActionPaste() == 1){
				search();
			}
		}

	}

	void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	void handleSendMultipleImages(Intent intent) {

		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

	}

	/**
	 * Shows an alert and stops when DataConnectivity reports no connection, so searchURL never
	 * runs offline; otherwise it hides the keyboard from the focused view (if any) and continues.
	 */
	public void search() {
		if (!DataConnectivity.checkConnectivity(conMgr)) {
			Utils.createAlert(MainActivity.this, 0,
					MainActivity.this.getResources().getString(R.string.attention),
					MainActivity.this.getResources().getString(R.string.attention_connectivity));

		} else {

			//Force hidden keyboard
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			searchURL();
		}
	}

	/**
	 * Stores one history row stamped with the current time and user id 1, then reloads the list so
	 * the new row shows first. Each call initialises the database manager and builds a fresh
	 * LinkRepo, as loadData and the delete dialog also do.
	 */
	public void saveLink(String url, String shortenerURL) {
		DatabaseManager.init(MainActivity.this);
		lRepo = new LinkRepo(MainActivity.this);

		// Get calendar set to current date and time
		Calendar cal = Calendar.getInstance();

		// Creates a java Timestamp object using the calendar's getTimeInMillis method
		Timestamp timestamp = new Timestamp(cal.getTimeInMillis());

		Link link = new Link();

		link.setLink(url);
		link.setLinkShortener(shortenerURL);
		link.setIdUserCreation(1);
		link.setDateCreation(timestamp);

		lRepo.create(link);

		loadData();
	}

	public void loadData() {
		DatabaseManager.init(MainActivity.this);
		lRepo = new LinkRepo(MainActivity.this);

		// A new list rather than clear(), so the previous adapter's list is left untouched; the
		// adapter built below is bound to this one.
		linkList = new ArrayList<>();

		// Example: if findAll returns rows A, B, C, the loop below adds C, B, A, so the last row
		// returned is shown first.
		List<Link> listsLinks = lRepo.findAll();
		//Newest on the top
		for (int i = listsLinks.size() - 1; i >= 0; i--) {
			// A row that fails to copy is printed and skipped, so linkList can end up shorter than
			// listsLinks.
			try {
				Link link =
						new Link(
								listsLinks.get(i).getIdLink(),
								listsLinks.get(i).getLink(),
								listsLinks.get(i).getLinkShortener(),
								listsLinks.get(i).getDateCreation(),
								listsLinks.get(i).getDateModified());

				linkList.add(link);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The empty-history toast depends on the database count, not on how many rows survived the
		// copy above.
		if (listsLinks.size() == 0) {
			showToast(MainActivity.this.getApplicationContext(),
					MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_no_content_saved),
					1, Toast.LENGTH_LONG);
		}
		// Each reload attaches a new adapter instead of updating the old one.
		lAdapter = new LinkAdapter(MainActivity.this, linkList);
		recyclerView.setAdapter(lAdapter);
		lAdapter.notifyDataSetChanged();
	}

	/*backup database*/
	public static void exportDB(Context context, String packagePath, String databaseName, String databaseExt, boolean sameNameDatabase) {
		// Copies the database file into the root of external storage, named either exactly like
		// the source or with _yyyyMMdd_HHmmss inserted before the extension, which gives one
		// backup file per second.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		//get current date time with Date()
		Date date = new Date();
		System.out.println(dateFormat.format(date));
		//Now
		Calendar cal = Calendar.getInstance();
		System.out.println(dateFormat.format(cal.getTime()));

		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		// Example: packagePath "pkg", databaseName "links" and databaseExt ".db" give
		// /data/pkg/databases/links.db, resolved under the data directory.
		String currentDBPath = "/data/" + packagePath + "/databases/" + databaseName + databaseExt;
		String backupDBPath;

		if (sameNameDatabase) {
			backupDBPath = databaseName + databaseExt;
		} else {
			backupDBPath = databaseName + "_" + dateFormat.format(cal.getTime()) + databaseExt;

		}
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);
		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			// Copies source.size() bytes starting at position 0, that is, the whole file as it is
			// at this moment.
			destination.transferFrom(source, 0, source.size());

			// Closing here and again in finally does no harm, because closing an already closed
			// FileChannel has no effect; the finally block covers the exception path.
			source.close();
			destination.close();

			Toast.makeText(context, "DB " + databaseName + "\nExported!", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "DB " + databaseName + "\nNot exported!", Toast.LENGTH_LONG).show();
		} finally {
			try {
				if (source != null) source.close();
				if (destination != null) destination.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On API 23 and later this returns true only if WRITE_EXTERNAL_STORAGE is already granted;
	 * otherwise it starts the system request with code 1 and returns false at once, because the
	 * user's answer arrives later, so the caller has to try again afterwards. Below 23 it returns
	 * true.
	 */
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "Permission is granted");
				return true;
			} else {

				Log.v(TAG, "Permission is revoked");
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation

			Log.v(TAG, "Error");
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Each recognised item opens About or one of the five preference dialogs and reports the event
	 * as handled; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean result = true;
		int id = item.getItemId();

		if (id == R.id.action_about_us) {
			Intent intent = new Intent(MainActivity.this, About.class);
			startActivity(intent);
		} else if (id == R.id.action_option_paste) {
			showChooseActionPasteDialog();
		} else if (id == R.id.action_option_copy) {
			showChooseActionCopyDialog();
		} else if (id == R.id.action_option_result) {
			showChooseActionResultDialog();
		} else if (id == R.id.action_option_history) {
			showChooseActionHistoryDialog();
		} else if (id == R.id.action_option_validate_url) {
			showChooseActionValidateURLDialog();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Returns the text of the first item of the primary clip when that clip is plain text, and
	 * null when there is no clip or it is some other type; the paste button puts the result
	 * straight into the URL field.
	 */
	public String readFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);

		if (clipboard.hasPrimaryClip()) {
			final ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
			final ClipData clipData = clipboard.getPrimaryClip();

			if (clipData != null && clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				return String.valueOf(clipData.getItemAt(0).getText());
			}
		}

		return null;
	}

	public void shareURLShorter2(String URLShortener) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, URLShortener);
	}

	/**
	 * Sends the text through a chooser titled Share, so the user picks the receiving app each
	 * time; share() passes an empty subject.
	 */
	public void shareURLShorter(String subject, String URLShortener) {
		Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
		txtIntent.setType("text/plain");
		txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, URLShortener);
		startActivity(Intent.createChooser(txtIntent, "Share"));
	}

	//Shows the toast noRepeats times
	public static void showToast(Context context, String message, int noRepeats, int toastLength) {
		// Callers in this class always pass 1; zero or a negative count shows nothing.
		for (int i = 0; i < noRepeats; i++) {
			Toast.makeText(context, message, toastLength).show();
		}
	}

	/**
	 * Checks run cheapest first and short-circuit: an empty or blank string, or one URLUtil
	 * rejects, never triggers the network request. Example: "   " fails the trim test without any
	 * connection being opened.
	 */
	private boolean valuesCheckLink(String string) {
		return !string.isEmpty() && !(string.trim().isEmpty())
				&& URLUtil.isValidUrl(string) && isServerReachable(getApplicationContext(), string);
	}

	/**
	 * Returns true only when an active network is connected and a GET to the URL answers exactly
	 * 200; any other status, a malformed URL or an I/O error gives false. With no connected
	 * network nothing is attempted.
	 */
	public static boolean isServerReachable(Context context, String url) {
		boolean bRet = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			try {
				URL urlServer = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) urlServer.openConnection();
				// Only the connect phase is limited to 3000 ms; no read timeout is set, so a slow
				// response can still block the caller.
				urlConn.setConnectTimeout(3000);
				urlConn.connect();
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bRet = true;
				}
				urlConn.disconnect();
			} catch (MalformedURLException e1) {
				bRet = false;
			} catch (IOException e) {
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Sends a HEAD request and reports true only for a 200. setFollowRedirects is static, so
	 * turning redirects off here also applies to every HttpURLConnection opened later in the
	 * process, including those in isServerReachable.
	 */
	public static boolean exists(String URLName) {
		boolean bReturn = false;
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			bReturn = (con.getResponseCode() == HttpURLConnection.HTTP_OK);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	/**
	 * Validation runs only when the validate preference is 1. Then a URL failing valuesCheckLink
	 * is not sent: a toast explains, and the result resets to the no-URL label with canClick
	 * false. Any other value sends the text as typed.
	 */
	public void searchURL() {
		if (getActionPreferences(Constants.ACTION_VALIDATE) == 1) {
			if (valuesCheckLink(etURL.getText().toString())) {
				searchFinalURL();
			} else {

				showToast(getApplicationContext(),
						this.getResources().getString(R.string.msg_validate_URL),
						1, Toast.LENGTH_LONG);

				tvURLShortener.setText(this.getResources().getString(R.string.lbl_no_URL));
				canClick = false;
			}
		} else { //Always try to search the URL
			searchFinalURL();
		}
	}

	/**
	 * Clears the result and textToShare before asking ShortURL for a short link, so share() and
	 * copy() find nothing to send until the callback delivers one. A non-empty URL is shown, saved
	 * and followed by the result action (same codes as a history tap); null or empty resets to the
	 * no-URL label.
	 */
	public void searchFinalURL() {
		tvURLShortener.setText("");

		textToShare = "";

		ShortURL.makeShortUrl(etURL.getText().toString(), new ShortURL.ShortUrlListener() {
			@Override
			public void OnFinish(final String url) {
				if (url != null && url.length() > 0) {
					canClick = true;

					tvURLShortener.setText(url);

					// etURL is read when the callback runs, so the saved long URL is whatever the
					// field holds at that moment.
					saveLink(etURL.getText().toString(), url);

					switch (getActionResult()) {
						case 1: {
							open();
						}
						break;

						case 2: {
							share();
						}
						break;

						case 3: {
							showEditTextDialog();
						}
						break;

						case 4: {
							copy();
						}
						break;

						case 5: {
							copy();
							MainActivity.this.finish();
						}
						break;

					}
				} else {
					canClick = false;

					tvURLShortener.setText(MainActivity.this.getResources().getString(R.string.lbl_no_URL));
				}

			}
		});
	}

	/**
	 * Shows a non-cancelable dialog whose field starts with two empty lines followed by the result
	 * text. Accept with non-empty text makes that text textToShare and calls share(), which still
	 * requires canClick; Cancel shows a toast and keeps the keyboard hidden.
	 */
	public void showEditTextDialog() {
		AlertDialog.Builder makeDialog = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Dialog_Alert);

		View viewAdd = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_layout_edittext, null);

		makeDialog.setTitle(MainActivity.this.getResources().getString(R.string.lbl_edit_content));
		makeDialog.setView(viewAdd);
		makeDialog.setIcon(R.drawable.ic_text);
		makeDialog.setCancelable(false);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//Show the keyboard for editing
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		etMsgShare = viewAdd.findViewById(R.id.et_msg_share);

		etMsgShare.setText("\n\n" + tvURLShortener.getText().toString());

		makeDialog.setPositiveButton(MainActivity.this.getResources().getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etMsgShare.getWindowToken(), 0);

				// An empty field shares nothing and leaves textToShare as it was.
				if (!etMsgShare.getText().toString().isEmpty()) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

					textToShare = etMsgShare.getText().toString();
					share();
				}
			}
		});
		makeDialog.setNegativeButton(MainActivity.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				showToast(MainActivity.this,
						MainActivity.this.getResources().getString(R.string.msg_cancelled),
						1, Toast.LENGTH_LONG);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		AlertDialog ad = makeDialog.create();
		ad.show();
	}

	/**
	 * Asks for confirmation naming the short URL. Yes deletes the row through a fresh LinkRepo,
	 * shows a toast and reloads the list, so later positions in linkList shift down by one; No
	 * only closes the dialog.
	 */
	public void alertDeleteLink(final Link link, final int position) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(MainActivity.this);
		alt_bld.setMessage(MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_delete)
				+ " " + link.getLinkShortener() + "?").setCancelable(false)
				.setPositiveButton(MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						DatabaseManager.init(MainActivity.this);
						lRepo = new LinkRepo(MainActivity.this);
						//delete in DB
						lRepo.delete(link);

						showToast(MainActivity.this.getApplicationContext(),
								MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_content_deleteted)
										+ " " + link.getLinkShortener(),
								1, Toast.LENGTH_LONG);

						loadData();
					}
				}).setNegativeButton(MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//  Action for 'NO' Button
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(MainActivity.this.getApplicationContext().getResources().getString(R.string.msg_tittle_delete));
		// Icon for AlertDialog
		alert.setIcon(android.R.drawable.ic_menu_delete);
		alert.show();
	}

	/**
	 * Shows the paste choices with the stored index checked; a tap stores that index under
	 * ACTION_PASTE with a synchronous commit and closes. Index 1 makes both the paste button and
	 * incoming shared text start a search; 0 is the default.
	 */
	public void showChooseActionPasteDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_paste);
		builderSingle.setTitle(getResources().getString(R.string.lbl_choose_action_paste));
		builderSingle.setCancelable(true);

		final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.sp_action_paste, android.R.layout.select_dialog_singlechoice);

		int selected = getActionPaste();
		builderSingle.setSingleChoiceItems(arrayAdapter, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						try {
							SharedPreferences.Editor editor = sharedpreferences.edit();

							editor.putInt(Constants.ACTION_PASTE, item);
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();

					}
				});

		builderSingle.show();

	}

	/**
	 * Same pattern for ACTION_COPY, with getActionCopy supplying the checked index.
	 */
	public void showChooseActionCopyDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_copy);
		builderSingle.setTitle(getResources().getString(R.string.lbl_choose_action_copy));
		builderSingle.setCancelable(true);

		final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.sp_action_copy, android.R.layout.select_dialog_singlechoice);

		int selected = getActionCopy();
		builderSingle.setSingleChoiceItems(arrayAdapter, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						try {
							SharedPreferences.Editor editor = sharedpreferences.edit();

							editor.putInt(Constants.ACTION_COPY, item);
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();

					}
				});

		builderSingle.show();

	}
	
	/**
	 * Stores the follow-up for a freshly shortened URL; searchFinalURL maps 1 to 5 to open, share,
	 * edit, copy, and copy then close.
	 */
	public void showChooseActionResultDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(getResources().getString(R.string.lbl_choose_action_result));
		builderSingle.setCancelable(true);

		final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.sp_action_result, android.R.layout.select_dialog_singlechoice);

		int selected = getActionResult();
		builderSingle.setSingleChoiceItems(arrayAdapter, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						try {
							SharedPreferences.Editor editor = sharedpreferences.edit();

							editor.putInt(Constants.ACTION_RESULT, item);
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();

					}
				});

		builderSingle.show();

	}
	
	/**
	 * Stores the follow-up for a history tap, through editActionPreferences instead of an inline
	 * editor.
	 */
	public void showChooseActionHistoryDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(getResources().getString(R.string.lbl_choose_action_history));
		builderSingle.setCancelable(true);

		final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.sp_action_history, android.R.layout.select_dialog_singlechoice);

		int selected = getActionPreferences(Constants.ACTION_HISTORY);
		builderSingle.setSingleChoiceItems(arrayAdapter, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						editActionPreferences(Constants.ACTION_HISTORY, item);

						dialog.dismiss();

					}
				});

		builderSingle.show();

	}

	/**
	 * Index 1 switches on the checks in searchURL; any other index sends URLs unchecked.
	 */
	public void showChooseActionValidateURLDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(getResources().getString(R.string.lbl_choose_action_validate));
		builderSingle.setCancelable(true);

		final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.sp_action_validate, android.R.layout.select_dialog_singlechoice);

		int selected = getActionPreferences(Constants.ACTION_VALIDATE);
		builderSingle.setSingleChoiceItems(arrayAdapter, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						editActionPreferences(Constants.ACTION_VALIDATE, item);

						dialog.dismiss();

					}
				});

		builderSingle.show();

	}

	/**
	 * Each getter opens the preferences file itself if onCreate has not set it yet, and returns 0
	 * when the key was never stored.
	 */
	public int getActionPaste() {
		if (sharedpreferences == null) {
			sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
					Context.MODE_PRIVATE);
		}
		return sharedpreferences.getInt(Constants.ACTION_PASTE, 0);
	}

	public int getActionCopy() {
		if (sharedpreferences == null) {
			sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
					Context.MODE_PRIVATE);
		}
		return sharedpreferences.getInt(Constants.ACTION_COPY, 0);
	}

	public int getActionResult() {
		if (sharedpreferences == null) {
			sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
					Context.MODE_PRIVATE);
		}
		return sharedpreferences.getInt(Constants.ACTION_RESULT, 0);
	}

	public int getActionHistory() {
		if (sharedpreferences == null) {
			sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
					Context.MODE_PRIVATE);
		}
		return sharedpreferences.getInt(Constants.ACTION_HISTORY, 0);
	}

	/**
	 * General form of the getters above, used for the history and validate keys.
	 */
	public int getActionPreferences(String actionKey) {
		if (sharedpreferences == null) {
			sharedpreferences = getSharedPreferences(Constants.CREDENTIALS,
					Context.MODE_PRIVATE);
		}
		return sharedpreferences.getInt(actionKey, 0);
	}

	/**
	 * Uses sharedpreferences as set by onCreate or a getter; commit writes synchronously, and any
	 * exception is printed, leaving the old value in place.
	 */
	public void editActionPreferences(String editKey, int idKey) {
		try {
			SharedPreferences.Editor editor = sharedpreferences.edit();

			editor.putInt(editKey, idKey);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers textToShare, then the TextView unless it shows the no-URL label. Example: after the
	 * clear button the label is shown and textToShare is empty, so URLShortener is "" and the
	 * no-share toast appears.
	 */
	public void share() {
		String URLShortener;

		if (textToShare.isEmpty()) {
			if (!tvURLShortener.getText().toString().equals(this.getResources().getString(R.string.lbl_no_URL))) {
				URLShortener = tvURLShortener.getText().toString();
			} else {
				URLShortener = "";
			}
		} else {
			URLShortener = textToShare;
		}
		if (URLShortener != null && URLShortener.length() > 0 && canClick) {
			shareURLShorter("", URLShortener);

		} else {

			showToast(MainActivity.this.getApplicationContext(),
					MainActivity.this.getResources().getString(R.string.msg_no_share),
					1, Toast.LENGTH_LONG);

		}
	}

	/**
	 * Copies whatever the TextView shows unless it is empty or the label; canClick is not
	 * consulted. While a shortening is pending the TextView is "", so copy shows the no-copy
	 * toast.
	 */
	public void copy() {
		if (!tvURLShortener.getText().toString().isEmpty() && !tvURLShortener.getText().toString().equals(this.getResources().getString(R.string.lbl_no_URL))) {
			Utils.setClipboard(MainActivity.this, tvURLShortener.getText().toString());

		} else {
			showToast(MainActivity.this.getApplicationContext(),
					MainActivity.this.getResources().getString(R.string.msg_no_copy),
					1, Toast.LENGTH_LONG);

		}
	}

	/**
	 * Same guard and intent as the result tap: no text or canClick false shows the no-link toast
	 * instead.
	 */
	public void open() {
		String text = tvURLShortener.getText().toString();
		if (text != null && text.length() > 0 && canClick) {
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast(MainActivity.this.getApplicationContext(),
					MainActivity.this.getResources().getString(R.string.msg_no_link),
					1, Toast.LENGTH_LONG);
		}
	}


	/**
	 * Saves the field text, the result text, canClick and textToShare so a recreated screen comes
	 * back as it was; onRestoreInstanceState reads the same four keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current screen state
		super.onSaveInstanceState(savedInstanceState);

		try {

			savedInstanceState.putString(Constants.ET_URL_VALUE, etURL.getText().toString());
			savedInstanceState.putString(Constants.TV_URL_VALUE, tvURLShortener.getText().toString());
			savedInstanceState.putBoolean(Constants.CAN_CLICK_VALUE, canClick);
			savedInstanceState.putString(Constants.TEXT_TO_SHARE_VALUE, textToShare.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so these values replace the no-URL label and the empty textToShare
		// set there.
		try {
			// Restore state members from saved instance
			etURL.setText(savedInstanceState.getString(Constants.ET_URL_VALUE));
			tvURLShortener.setText(savedInstanceState.getString(Constants.TV_URL_VALUE));
			canClick = savedInstanceState.getBoolean(Constants.CAN_CLICK_VALUE);
			textToShare = savedInstanceState.getString(Constants.TEXT_TO_SHARE_VALUE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clear restores the state onCreate starts with: empty field, no-URL label, empty textToShare
	 * and canClick false. Paste searches only when the paste preference is 1.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_clear: {
				etURL.setText("");
				tvURLShortener.setText(this.getResources().getString(R.string.lbl_no_URL));

				textToShare = "";

				canClick = false;
			}

			break;

			case R.id.ib_paste: {
				etURL.setText(readFromClipboard());

				if (getActionPaste() == 1) {
					search();
				}
			}
			break;

			case R.id.ib_search: {
				search();
			}
			break;

			case R.id.ib_open: {
				open();
			}
			break;

			case R.id.ib_share: {
				share();
			}
			break;

			case R.id.ib_copy: {
				copy();
			}
			break;
		}
	}


	/**
	 * Only ib_share is registered for long clicks; returning true consumes the long press, so no
	 * click follows, and any other view returns false.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {

			case R.id.ib_share: {
				showEditTextDialog();
			}
			return true;
		}
		return false;

	}

}
