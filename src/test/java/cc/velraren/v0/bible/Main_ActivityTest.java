/*
 * Robolectric tests drive the app's launcher activity through its buttons, WebView client, options
 * menu, touches, back key and exit button. They check which URL the browser loads, which toasts
 * appear and which menu items exist. Before each test, startFromLauncher resets the static fields
 * Main_Activity keeps, starts the launcher activity found in the manifest and runs one page load.
 * Navigation goes through follow or a button click, and idle then runs the main looper so the page
 * callbacks finish before the next check. Asset helpers read the Bible HTML, pull out href links
 * and resolve them against the page's folder, so every link and every chapter in each version can
 * be checked.
 */
package cc.velraren.v0.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.MenuBuilder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {

	private static final String BIBLE = "file:///android_asset/Bible/";
	/**
	 * Toast text a long press gives when no chapter name is known; it is also the value
	 * currentPageName is reset to.
	 */
	private static final String NOT_LOADED = "The Bible page is not loaded.";
	/**
	 * Folder and index names of the eight versions: version v has its index at Bible4 + v + .html
	 * and its chapters under Bible/v/.
	 */
	private static final String[] VERSIONS = {"Easy", "Standard", "Revised", "Revision", "Nlt", "Niv", "Nkjv", "Kjv"};
	/** The names the options menu gives each version, in the order of VERSIONS. */
	private static final String[] LABELS = {"쉬운", "표준", "개정", "개역", "NLT", "NIV", "NKJV", "KJV"};
	/**
	 * Same order as VERSIONS, so index i ties a button to its version.
	 */
	private static final int[] VERSION_BUTTONS = {R.id.imageEasy, R.id.imageStandard, R.id.imageRevised,
			R.id.imageRevision, R.id.imageNLT, R.id.imageNIV, R.id.imageNKJV, R.id.imageKJV};

	private Activity activity;
	private WebView browser;

	@Before
	public void startFromLauncher() throws Exception {
		// One sandbox serves every test, so the page state and bookmarks that Main_Activity keeps
		// in static fields are set back to what a new process has.
		setStatic("currentPageURL", "");
		setStatic("currentPageName", NOT_LOADED);
		// Zeroing the last touch time keeps a tap in this test from pairing with a tap made in an
		// earlier test.
		setStatic("lastTouchTime", 0L);
		((List<?>) field("bookmarks").get(null)).clear();

		Context context = RuntimeEnvironment.getApplication();
		// The activity class is found by resolving this intent, so the test also requires the
		// manifest to declare a MAIN/LAUNCHER activity in this package.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo found = context.getPackageManager().resolveActivity(launcher, 0);
		assertNotNull("no launcher activity in the manifest", found);
		launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// views are attached and isShown can be true.
		activity = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), launcher)
				.setup().get();
		browser = activity.findViewById(R.id.webView);
		// Runs the WebViewClient's page-load callbacks once, as a finished load would, before any
		// test acts.
		shadowOf(browser).performSuccessfulPageLoadClientCallbacks();
	}

	@Test
	public void startShowsTheTenButtonsTheProgressBarAndTheBrowser() {
		// The eight version buttons, then image60 and imageExit; each must be visible, show a
		// drawable and have a click listener.
		int[] buttons = {R.id.imageEasy, R.id.imageStandard, R.id.imageRevised, R.id.imageRevision, R.id.imageNLT,
				R.id.imageNIV, R.id.imageNKJV, R.id.imageKJV, R.id.image60, R.id.imageExit};
		for (int id : buttons) {
			ImageView button = activity.findViewById(id);
			assertTrue(button.isShown());
			assertNotNull(button.getDrawable());
			assertTrue(button.hasOnClickListeners());
		}
		ProgressBar bar = activity.findViewById(R.id.progress);
		assertTrue(bar.isShown());
		assertEquals(100, bar.getMax());
		assertTrue(browser.isShown());
	}

	@Test
	public void versionButtonsOpenTheirIndexPages() {
		for (int i = 0; i < VERSIONS.length; i++) {
			activity.findViewById(VERSION_BUTTONS[i]).performClick();
			assertEquals(BIBLE + "Bible4" + VERSIONS[i] + ".html", loadedAsset());
		}
	}

	@Test
	public void button60OpensTheQuietTimeIndexWhosePagesCountAsIndexPages() {
		activity.findViewById(R.id.image60).performClick();
		assertEquals(BIBLE + "Bible460.html", loadedAsset());
		idle();
		// The days come from the index page's own links, so the loop checks whatever days the
		// asset lists, and at least two must be there.
		List<String> days = links(BIBLE + "Bible460.html");
		assertTrue(days.size() >= 2);
		for (String day : days) {
			assertTrue(day, day.startsWith(Main_Activity.url4QuietTimeFilePrefix));
			follow(day);
			// Each day page counts as an index page, so a long press gives no chapter name.
			assertEquals(NOT_LOADED, longPressToast());
		}
	}

	@Test
	public void linksOpenInTheAppsOwnBrowser() {
		activity.findViewById(R.id.imageNIV).performClick();
		idle();
		String chapter = links(BIBLE + "Bible4Niv.html").get(0);
		// A true result means the client loaded the URL itself; with no started activity, the link
		// stayed in this WebView.
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, chapter));
		assertEquals(chapter, loadedAsset());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPageLoadStepsTheProgressBarTo100() throws InterruptedException {
		ProgressBar bar = activity.findViewById(R.id.progress);
		assertEquals(0, bar.getProgress());
		follow(BIBLE + "Niv/jn-3-16.html");
		// Polls every 10 ms for at most 500 rounds, about 5 s, and stops as soon as the bar
		// reaches 100.
		for (int wait = 0; wait < 500 && bar.getProgress() < 100; wait++) {
			Thread.sleep(10);
		}
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void longPressNamesTheChapterOrSaysNoPageIsLoaded() {
		assertEquals(NOT_LOADED, longPressToast());
		activity.findViewById(R.id.imageNIV).performClick();
		idle();
		assertEquals(NOT_LOADED, longPressToast());
		follow(BIBLE + "Niv/jn-3-16.html");
		// From this example, the chapter name is the file name jn-3-16 upper-cased with its dashes
		// turned to spaces.
		assertEquals("JN 3 16", longPressToast());
		// A link out of the Bible folders, to the web, gives no chapter name.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "https://www.example.com/");
		idle();
		assertEquals(NOT_LOADED, longPressToast());
	}

	@Test
	public void seeAlsoOpensTheSameChapterInEachOtherVersion() {
		for (String version : VERSIONS) {
			follow(BIBLE + version + "/jn-3-16.html");
			Menu menu = openMenu();
			// Counts the other versions offered: each chapter must list the seven others and never
			// its own version.
			int seeAlso = 0;
			for (int i = 0; i < VERSIONS.length; i++) {
				MenuItem item = find(menu, "SeeAlso " + LABELS[i]);
				if (VERSIONS[i].equals(version)) {
					assertNull(item);
					continue;
				}
				choose(item);
				assertEquals(BIBLE + VERSIONS[i] + "/jn-3-16.html", loadedAsset());
				seeAlso++;
			}
			assertEquals(7, seeAlso);
		}
	}

	@Test
	public void bookmarksAreAddedListedReopenedAndRemoved() {
		String chapter = BIBLE + "Niv/jn-3-16.html";
		follow(chapter);
		// After bookmarking, the menu replaces the add item with a remove item for the same page.
		choose(find(openMenu(), "Bookmark this page."));
		Menu menu = openMenu();
		assertNull(find(menu, "Bookmark this page."));
		assertNotNull(find(menu, "Remove this page."));

		activity.findViewById(R.id.imageKJV).performClick();
		idle();
		// The bookmark item is titled with the chapter name, and choosing it from an index page
		// reopens the saved chapter.
		choose(find(openMenu(), "JN 3 16"));
		assertEquals(chapter, loadedAsset());
		idle();

		// The current page is the reopened chapter, so removing it also drops its item from the
		// list of bookmarks.
		choose(find(openMenu(), "Remove this page."));
		menu = openMenu();
		assertNull(find(menu, "JN 3 16"));
		assertNotNull(find(menu, "Bookmark this page."));
	}

	@Test
	public void twoQuickTapsGoBackAPageOrSayThereIsNone() throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		tap();
		assertEquals("one tap says nothing", toasts, ShadowToast.shownToastCount());
		tap();
		assertEquals("Previous Page - There is no page to go.", ShadowToast.getTextOfLatestToast());

		Thread.sleep(400);
		// Two history entries give the browser one page to go back to, so this pair of taps goes
		// back instead of toasting that there is none.
		shadowOf(browser).pushEntryToHistory(BIBLE + "Bible4Niv.html");
		shadowOf(browser).pushEntryToHistory(BIBLE + "Niv/jn-3-16.html");
		tap();
		tap();
		assertEquals("Previous Page - Fast Double Tap", ShadowToast.getTextOfLatestToast());
		// After one step back, only the first entry remains, so nothing is left to go back to.
		assertFalse(browser.canGoBack());
	}

	@Test
	public void backKeyGoesToTheHomeScreenAndKeepsTheAppAlive() {
		// A real key press sends both down and up; the activity must start a HOME intent instead
		// of finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitEndsTheProcessWithStatus1() {
		// Stays -1 if System.exit is never called.
		final int[] status = {-1};
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the code is recorded and the test JVM
		// keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			activity.findViewById(R.id.imageExit).performClick();
		} catch (SecurityException expected) {
		} finally {
			// Restores the earlier manager even when the click throws, so later tests run without
			// it.
			System.setSecurityManager(before);
		}
		assertEquals(1, status[0]);
	}

	@Test
	public void menuListsOnlySavedBookmarksBeforeALoadAndOnIndexOrQuietTimePages() {
		// With no page loaded and no bookmarks, the menu has no items at all.
		assertEquals(0, openMenu().size());
		follow(BIBLE + "Kjv/ps-23-1.html");
		choose(find(openMenu(), "Bookmark this page."));

		// A version index, the quiet-time index and a quiet-time day page; each must show only the
		// one saved bookmark.
		String[] indexPages = {BIBLE + "Bible4Easy.html", BIBLE + "Bible460.html", BIBLE + "365/day-1.html"};
		for (String page : indexPages) {
			follow(page);
			Menu menu = openMenu();
			assertEquals(page, 1, menu.size());
			assertEquals("PS 23 1", menu.getItem(0).getTitle().toString());
		}
	}

	@Test
	public void everyLinkReachesAnAssetAndEveryChapterIsInAllEightVersions() throws Exception {
		List<String> pages = new ArrayList<String>();
		collectPages("Bible", pages);
		assertFalse(pages.isEmpty());
		for (String page : pages) {
			for (String link : links(page)) {
				assertAsset(link);
			}
			// A page under a version folder must exist under every version folder at the same
			// path, e.g. Bible/Kjv/ps-23-1.html needs Bible/Easy/ps-23-1.html and six more.
			for (String version : VERSIONS) {
				String folder = BIBLE + version + "/";
				if (page.startsWith(folder)) {
					for (String other : VERSIONS) {
						assertAsset(page.replace(folder, BIBLE + other + "/"));
					}
				}
			}
		}
	}

	/**
	 * Walks the asset tree depth first; a name not ending in .html is listed as a folder, and a
	 * plain file lists no entries, so it adds nothing.
	 */
	private void collectPages(String folder, List<String> pages) throws Exception {
		for (String name : activity.getAssets().list(folder)) {
			if (name.endsWith(".html")) {
				pages.add("file:///android_asset/" + folder + "/" + name);
			}
			else {
				collectPages(folder + "/" + name, pages);
			}
		}
	}

	/** Follows a link as a tap on it would, and lets the page finish loading. */
	private void follow(String url) {
		// Fails if the client leaves the URL to the WebView or to another app.
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, url));
		assertEquals(url, loadedAsset());
		idle();
	}

	private void idle() {
		// Runs the tasks queued on the main thread, such as the callbacks a page load posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The URL last loaded into the browser, which must name an existing asset. */
	private String loadedAsset() {
		String url = shadowOf(browser).getLastLoadedUrl();
		// A URL with no asset behind it fails the test here.
		assertAsset(url);
		return url;
	}

	private void assertAsset(String url) {
		try {
			// Opening and closing the stream is the existence check; any exception counts as a
			// missing asset.
			activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
		} catch (Exception missing) {
			throw new AssertionError("no asset for " + url);
		}
	}

	private List<String> links(String url) {
		List<String> links = new ArrayList<String>();
		try (InputStream in = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String folder = url.substring("file://".length(), url.lastIndexOf('/'));
			// Matches only double-quoted href values; single-quoted or unquoted ones are not
			// collected.
			Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
			while (href.find()) {
				links.add("file://" + Paths.get(folder).resolve(href.group(1)).normalize());
			}
		} catch (Exception unreadable) {
			throw new AssertionError("can't read " + url, unreadable);
		}
		return links;
	}

	private String longPressToast() {
		int toasts = ShadowToast.shownToastCount();
		// Opening the context menu acts as a long press, and it must show exactly one new toast.
		browser.showContextMenu();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private void tap() {
		// Down and up share one time stamp, so each tap takes no time; two calls in a row make a
		// double tap.
		long now = SystemClock.uptimeMillis();
		browser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		browser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The options menu as the window builds it each time it opens. */
	private Menu openMenu() {
		// A new MenuBuilder for each opening keeps items from an earlier one out; create then
		// prepare is the order the window calls them.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private void choose(MenuItem item) {
		assertNotNull(item);
		// Delivers the choice through onMenuItemSelected, the same path the options panel uses.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private static Field field(String name) throws Exception {
		// getDeclaredField finds only fields declared on Main_Activity itself; setAccessible lets
		// the test reach private ones.
		Field field = Main_Activity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void setStatic(String name, Object value) throws Exception {
		// The target is null because the fields are static.
		field(name).set(null, value);
	}
}
