/*
 * Runs a single-screen reader that shows HTML Bible pages bundled in the app's assets inside a
 * WebView. Image buttons open per-version index pages, and the WebView client records each
 * finished page's address and derives a short chapter name from it. The options menu is rebuilt
 * from that shared static state each time it opens. It offers the same chapter in other versions,
 * a bookmark or remove action, and one item per in-memory bookmark. A double tap goes back in
 * history, and a background thread animates the progress bar at each page start.
 */
package cc.velraren.v0.bible;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

public class Main_Activity extends Activity {

	/**
	 * These prefixes are tested with startsWith to sort pages: the first two mark index pages, and
	 * each folder prefix marks a chapter page in one version, which decides which other-version
	 * links the menu builds.
	 */
	public static final String url4QuietTimeFilePrefix = "file:///android_asset/Bible/365/";
	public static final String url4BibleVersionFilePrefix = "file:///android_asset/Bible/Bible4";
	public static final String url4NivFolderPrefix = "file:///android_asset/Bible/Niv/";
	public static final String url4KjvFolderPrefix = "file:///android_asset/Bible/Kjv/";
	public static final String url4NltFolderPrefix = "file:///android_asset/Bible/Nlt/";
	public static final String url4RevisionFolderPrefix = "file:///android_asset/Bible/Revision/";
	public static final String url4RevisedFolderPrefix = "file:///android_asset/Bible/Revised/";
	public static final String url4StandardFolderPrefix = "file:///android_asset/Bible/Standard/";
	public static final String url4EasyFolderPrefix = "file:///android_asset/Bible/Easy/";	
	public static final String url4NkjvFolderPrefix = "file:///android_asset/Bible/Nkjv/";

	/**
	 * All options items share group 0, so removeGroup can clear the whole menu before each
	 * rebuild. Fixed ids stay at 18 or below while bookmark ids start at 101, so the ranges do not
	 * overlap. Because ids are also passed as the sort order, bookmarks appear after the fixed
	 * items.
	 */
	private static final int optionsMenuGroupID = 0;
	private static final int optionsMenuReservedID4Bookmark = 1;
	private static final int optionsMenuReservedID4Remove = 2;

	private static final int optionsMenuReservedID4SeeAlsoEasy = 11;
	private static final int optionsMenuReservedID4SeeAlsoKjv = 12;
	private static final int optionsMenuReservedID4SeeAlsoNkjv = 13;
	private static final int optionsMenuReservedID4SeeAlsoNiv = 14;
	private static final int optionsMenuReservedID4SeeAlsoNlt = 15;
	private static final int optionsMenuReservedID4SeeAlsoRevision = 16;
	private static final int optionsMenuReservedID4SeeAlsoRevised = 17;
	private static final int optionsMenuReservedID4SeeAlsoStandard = 18;
	
	/**
	 * Placeholder name used for index pages, an empty address, and any address that does not parse
	 * into three hyphen-separated parts.
	 */
	private static final String noBiblePageName = "The Bible page is not loaded.";
	/**
	 * Other-version addresses for the current page are filled in by prepareMyOptionsMenu and read
	 * by onOptionsItemSelected. Each keeps its last value until a later menu build overwrites it.
	 */
	private static String url4SeeAlsoKjv = "";
	private static String url4SeeAlsoNiv = "";
	private static String url4SeeAlsoNlt = "";
	private static String url4SeeAlsoRevision = "";
	private static String url4SeeAlsoRevised = "";
	private static String url4SeeAlsoStandard = "";
	private static String url4SeeAlsoEasy = "";
	private static String url4SeeAlsoNkjv = "";

	
	/**
	 * Static so the inner clients, the progress runnable and the touch listener can reach them;
	 * onCreate reassigns both each time the activity is created.
	 */
	private static ProgressBar progressBar = null;
	private static WebView browser = null;

	/**
	 * Bookmarks live only in this static list, so they last while the process runs and are lost
	 * when finish() exits it.
	 */
	private static ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	/**
	 * Set only in onPageFinished; until the first page finishes, the empty address and placeholder
	 * name make the menu show bookmarks alone.
	 */
	private static String currentPageURL = "";
	private static String currentPageName = noBiblePageName;
	
	/**
	 * Time in milliseconds of the previous ACTION_DOWN, compared with the next one to detect a
	 * double tap.
	 */
	private static long lastTouchTime = 0;

	/**
	 * Replaces the normal activity close: it requests a garbage collection and then ends the whole
	 * process with status 1, which also discards the static bookmarks.
	 */
	public void finish() {
		System.gc();
		System.exit(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		Log.d("Debug", "setContentView() is called.");

		progressBar = (ProgressBar) findViewById(R.id.progress);
		browser = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled and both clients are installed before any load, so even the first
		// page goes through the progress and page-name callbacks.
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebChromeClient(new MyWebChromeclient());
		browser.setWebViewClient(new MyWebViewClient());
		browser.setOnTouchListener(onTouchEvent);

		browser.getSettings().setBuiltInZoomControls(true);
		// A long press on the page then calls onCreateContextMenu, which only shows the current
		// page name.
		registerForContextMenu(browser);

		// Each version image loads that version's index file, built as the prefix plus the version
		// name plus .html; for example, the KJV image loads Bible4Kjv.html in the Bible asset
		// folder.
		ImageView imageEasy = (ImageView) findViewById(R.id.imageEasy);
		imageEasy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Easy" + ".html");
			}
		});

		ImageView imageKJV = (ImageView) findViewById(R.id.imageKJV);
		imageKJV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Kjv" + ".html");
			}
		});

		ImageView imageNKJV = (ImageView) findViewById(R.id.imageNKJV);
		imageNKJV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Nkjv" + ".html");
			}
		});

		ImageView imageNIV = (ImageView) findViewById(R.id.imageNIV);
		imageNIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Niv" + ".html");
			}
		});

		
		ImageView imageNLT = (ImageView) findViewById(R.id.imageNLT);
		imageNLT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Nlt" + ".html");
			}
		});

		ImageView imageRevision = (ImageView) findViewById(R.id.imageRevision);
		imageRevision.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Revision" + ".html");
			}
		});

		ImageView imageRevised = (ImageView) findViewById(R.id.imageRevised);
		imageRevised.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Revised" + ".html");
			}
		});

		ImageView imageStandard = (ImageView) findViewById(R.id.imageStandard);
		imageStandard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "Standard" + ".html");
			}
		});

		ImageView image60 = (ImageView) findViewById(R.id.image60);
		image60.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.loadUrl(url4BibleVersionFilePrefix + "60" + ".html");
			}
		});

		// The exit image calls the overridden finish(), so it ends the process rather than just
		// this screen.
		ImageView imageExit = (ImageView) findViewById(R.id.imageExit);
		imageExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	// END: onCreate(Bundle savedInstanceState)

	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 // No items are added to the menu.
		 Toast.makeText(getApplicationContext(), currentPageName, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Rebuilds the options menu from scratch using the current page and the bookmark list. It
	 * first clears group 0 and checks whether any bookmark has the current page's name. Chapter
	 * pages then get see-also items for the other seven versions, plus either Bookmark or Remove.
	 * Every bookmark is appended last.
	 */
	private void prepareMyOptionsMenu(Menu menu) {
		boolean isThereCurrentPage = false;
		menu.removeGroup(optionsMenuGroupID);
		// The match is by name, not address, so a bookmark made on one version's chapter also
		// counts for the same chapter in another version, since both parse to the same name.
		for (Bookmark checkBookmark : Main_Activity.bookmarks) {
			if (checkBookmark.pageName.equals(currentPageName)) {
				isThereCurrentPage = true;
				break;
			}
		}
		// Only pages outside the index prefixes get version links and a bookmark action; index
		// pages and the empty start state skip straight to listing bookmarks.
		if (!currentPageURL.equals("") && !currentPageURL.startsWith(url4BibleVersionFilePrefix) && !currentPageURL.startsWith(url4QuietTimeFilePrefix)) {			
			// Each branch builds the other versions' addresses by swapping the current folder name
			// with String.replace, which changes every occurrence in the address. For example, a
			// page under Bible/Easy/ named ab-3-16.html becomes the same file under Bible/Nkjv/,
			// Bible/Kjv/ and so on. The current version's own item is left out.
			if (currentPageURL.startsWith(url4EasyFolderPrefix)) {				
				url4SeeAlsoNkjv = currentPageURL.replace("Easy", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Easy", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Easy", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Easy", "Nlt");
				url4SeeAlsoRevision = currentPageURL.replace("Easy", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Easy", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Easy", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4NkjvFolderPrefix)) {				
				url4SeeAlsoEasy = currentPageURL.replace("Nkjv", "Easy");
				url4SeeAlsoKjv = currentPageURL.replace("Nkjv", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Nkjv", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Nkjv", "Nlt");
				url4SeeAlsoRevision = currentPageURL.replace("Nkjv", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Nkjv", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Nkjv", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}			
			else if (currentPageURL.startsWith(url4KjvFolderPrefix)) {				
				url4SeeAlsoEasy = currentPageURL.replace("Kjv", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Kjv", "Nkjv");
				url4SeeAlsoNiv = currentPageURL.replace("Kjv", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Kjv", "Nlt");
				url4SeeAlsoRevision = currentPageURL.replace("Kjv", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Kjv", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Kjv", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4NivFolderPrefix)) {
				url4SeeAlsoEasy = currentPageURL.replace("Niv", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Niv", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Niv", "Kjv");
				url4SeeAlsoNlt = currentPageURL.replace("Niv", "Nlt");
				url4SeeAlsoRevision = currentPageURL.replace("Niv", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Niv", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Niv", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4NltFolderPrefix)) {
				url4SeeAlsoEasy = currentPageURL.replace("Nlt", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Nlt", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Nlt", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Nlt", "Niv");
				url4SeeAlsoRevision = currentPageURL.replace("Nlt", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Nlt", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Nlt", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4RevisionFolderPrefix)) {
				url4SeeAlsoEasy = currentPageURL.replace("Revision", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Revision", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Revision", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Revision", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Revision", "Nlt");				
				url4SeeAlsoRevised = currentPageURL.replace("Revision", "Revised");
				url4SeeAlsoStandard = currentPageURL.replace("Revision", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4RevisedFolderPrefix)) {				
				url4SeeAlsoEasy = currentPageURL.replace("Revised", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Revised", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Revised", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Revised", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Revised", "Nlt");				
				url4SeeAlsoRevision = currentPageURL.replace("Revised", "Revision");
				url4SeeAlsoStandard = currentPageURL.replace("Revised", "Standard");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoStandard, optionsMenuReservedID4SeeAlsoStandard, "SeeAlso 표준");
			}
			else if (currentPageURL.startsWith(url4StandardFolderPrefix)) {
				url4SeeAlsoEasy = currentPageURL.replace("Standard", "Easy");
				url4SeeAlsoNkjv = currentPageURL.replace("Standard", "Nkjv");
				url4SeeAlsoKjv = currentPageURL.replace("Standard", "Kjv");
				url4SeeAlsoNiv = currentPageURL.replace("Standard", "Niv");
				url4SeeAlsoNlt = currentPageURL.replace("Standard", "Nlt");
				url4SeeAlsoRevision = currentPageURL.replace("Standard", "Revision");
				url4SeeAlsoRevised = currentPageURL.replace("Standard", "Revised");								
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoEasy, optionsMenuReservedID4SeeAlsoEasy, "SeeAlso 쉬운");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNkjv, optionsMenuReservedID4SeeAlsoNkjv, "SeeAlso NKJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoKjv, optionsMenuReservedID4SeeAlsoKjv, "SeeAlso KJV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNiv, optionsMenuReservedID4SeeAlsoNiv, "SeeAlso NIV");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoNlt, optionsMenuReservedID4SeeAlsoNlt, "SeeAlso NLT");				
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevision, optionsMenuReservedID4SeeAlsoRevision, "SeeAlso 개역");
				menu.add(optionsMenuGroupID, optionsMenuReservedID4SeeAlsoRevised, optionsMenuReservedID4SeeAlsoRevised, "SeeAlso 개정");
			}
			
			// Also reached for an address outside the index prefixes that is under no version
			// folder; that page gets this item but no see-also items.
			if (isThereCurrentPage) {
				menu.add(optionsMenuGroupID, optionsMenuReservedID4Remove, optionsMenuReservedID4Remove, "Remove this page.");
			}
			else {
				menu.add(optionsMenuGroupID, optionsMenuReservedID4Bookmark, optionsMenuReservedID4Bookmark, "Bookmark this page.");
			}		
		}
		
		// Bookmarks are listed on every build, even on index pages. Each item's id and order are
		// its execID, so a tap can be matched back in onOptionsItemSelected.
		for (Bookmark bookmark : bookmarks) {
			menu.add(optionsMenuGroupID, bookmark.execID, bookmark.execID, bookmark.pageName);
		}
	} // END: prepareMyOptionsMenu 
	
	
	/**
	 * Android calls this before each display of the menu, so rebuilding here keeps the items in
	 * step with the page shown now.
	 */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		prepareMyOptionsMenu(menu);
		return true;
	}
	

	/**
	 * Builds the first menu the same way; the following onPrepareOptionsMenu call clears and
	 * rebuilds it.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {	
		prepareMyOptionsMenu(menu);
		return true;		 
	}

	/**
	 * Dispatches by item id. Fixed see-also ids load the address stored by the last menu build.
	 * The bookmark id saves the current name and address, and the remove id deletes the first
	 * bookmark with the current name. Any other id is looked up among the bookmarks' execIDs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == optionsMenuReservedID4SeeAlsoEasy) {
			browser.loadUrl(url4SeeAlsoEasy);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoNkjv) {
			browser.loadUrl(url4SeeAlsoNkjv);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoKjv) {
			browser.loadUrl(url4SeeAlsoKjv);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoNiv) {
			browser.loadUrl(url4SeeAlsoNiv);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoNlt) {
			browser.loadUrl(url4SeeAlsoNlt);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoRevision) {
			browser.loadUrl(url4SeeAlsoRevision);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoRevised) {
			browser.loadUrl(url4SeeAlsoRevised);
		}
		else if (item.getItemId() == optionsMenuReservedID4SeeAlsoStandard) {
			browser.loadUrl(url4SeeAlsoStandard);
		}
		else if (item.getItemId() == optionsMenuReservedID4Bookmark) {
			// The new Bookmark takes the next execID from its static counter, giving it a menu id
			// no other bookmark uses.
			Bookmark newBookmark = new Bookmark();
			newBookmark.pageName = currentPageName;
			newBookmark.pageURL = currentPageURL;
			bookmarks.add(newBookmark);
		}
		else if (item.getItemId() == optionsMenuReservedID4Remove) {
			// Breaking right after remove stops the for-each loop before its iterator is used
			// again, which could otherwise throw ConcurrentModificationException.
			for (Bookmark checkBookmark : bookmarks) {
				if (checkBookmark.pageName.equals(currentPageName)) {					
					bookmarks.remove(checkBookmark);
					break;
				}
			}
		}
		else {
			// Ids that are not fixed fall through here; an id with no matching bookmark does
			// nothing.
			for (Bookmark bookmark : bookmarks) {
				if (item.getItemId() == bookmark.execID) {
					browser.loadUrl(bookmark.pageURL);
					break;
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Title changes are only logged; progress is drawn by progressRun instead of
	 * onProgressChanged, which is left empty.
	 */
	public class MyWebChromeclient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {
		}

		public void onReceivedTitle(WebView view, String url) {
			super.onReceivedTitle(view, url);
			Log.d("Debug", "onReceivedTitle(" + url + ") is called.");
		}
	}

	/**
	 * Runs on a new thread for each page start, so its sleeps do not block the UI thread. It steps
	 * the bar from 0 to 100 by 2, which is 51 steps: 51 × 50 ms ≈ 2.6 s for index pages, and 51 ×
	 * 20 ms ≈ 1 s for chapter pages.
	 */
	final private Runnable progressRun = new Runnable()
	{
		@Override
		public void run() {
			// Reads currentPageURL, which onPageFinished has not yet updated for the page now
			// loading, so the speed choice follows the previously finished page.
			progressBar.setVisibility(View.VISIBLE);
			// Index pages get a slower progress animation than the Bible pages.
			if (currentPageURL.equals("") || currentPageURL.startsWith(url4BibleVersionFilePrefix) || currentPageURL.startsWith(url4QuietTimeFilePrefix)) {
				for (int progress = 0; progress <= 100; progress += 2) {
					progressBar.setProgress(progress);
					SystemClock.sleep(50);
				}
			}
			else {
				for (int progress = 0; progress <= 100; progress += 2) {
					progressBar.setProgress(progress);
					SystemClock.sleep(20);
				}
			}
			
		} // END: run()
	}; // END: progressRun

	/**
	 * Keeps link navigation inside this WebView and records each finished page.
	 */
	public class MyWebViewClient extends WebViewClient {
		/**
		 * Loading the link here and returning true keeps navigation in this WebView rather than
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d("Debug", "onPageStarted(" + url + ") is called.");
			// Each page start launches its own thread running progressRun.
			new Thread(progressRun).start();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("Debug", "onPageFinished(" + url + ") is called.");
			// This method is the only place currentPageURL and currentPageName change, and the
			// options menu reads both.
			currentPageURL = url;
			if (currentPageURL.equals("") || currentPageURL.startsWith(url4BibleVersionFilePrefix) || currentPageURL.startsWith(url4QuietTimeFilePrefix)) {
				currentPageName = noBiblePageName;
			}
			else {				
				// Strips whichever folder prefix matches, then keeps the text before the first dot
				// and splits it on hyphens. For example, .../Bible/Niv/ab-3-16.html gives
				// "ab-3-16", then "AB 3 16". A page with fewer than three hyphen-separated parts
				// before the first dot, such as a web address, keeps the placeholder.
				String tempToParse4PageNames = currentPageURL.replace(url4NivFolderPrefix, ""); // NIV							
				String[] tempPageNames = tempToParse4PageNames.replace(url4KjvFolderPrefix, "").replace(url4NltFolderPrefix, "").replace(url4RevisionFolderPrefix, "")
				.replace(url4RevisedFolderPrefix, "").replace(url4StandardFolderPrefix, "").replace(url4EasyFolderPrefix, "").replace(url4NkjvFolderPrefix, "").split("\\.");
				tempPageNames = tempPageNames[0].split("-");
				// Only the first part is upper-cased, and parts after the third are dropped, so
				// ab-3-16-x gives AB 3 16.
				currentPageName = (tempPageNames.length < 3) ? noBiblePageName : tempPageNames[0].toUpperCase() + " " + tempPageNames[1] + " " + tempPageNames[2];									
			}
		}
	}

	/**
	 * Back opens the home screen in a new task instead of finishing this activity or stepping back
	 * in the WebView; in-page back is the double tap.
	 */
	@Override
	public void onBackPressed() {
		Log.d("Debug", "onBackPressed() is called");
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(setIntent);
	}

	/**
	 * Detects a double tap from the time between successive ACTION_DOWN events. Returning false
	 * lets the WebView still handle every touch, so scrolling and zoom keep working.
	 */
	private View.OnTouchListener onTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				long thisTime = System.currentTimeMillis();
				// lastTouchTime is updated on every down, so taps at 0, 200 and 450 ms go back
				// twice, because both gaps, 200 and 250 ms, are under 300.
				if ((thisTime - lastTouchTime) < 300) { // double-tapping within 300 ms
					if(browser.canGoBack() == true) {
						browser.goBack();
						Toast.makeText(getApplicationContext(), "Previous Page - Fast Double Tap", 2).show();
					}
					else {
						Toast.makeText(getApplicationContext(), "Previous Page - There is no page to go.", 2).show();
					}					
				}
				lastTouchTime = thisTime;
			}
			return false;
		}
	};
}
