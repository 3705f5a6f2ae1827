/*
 * Checks the helper classes one at a time under Robolectric: file and storage helpers on a
 * temporary folder, string, URL and number helpers, device, view and cookie helpers against a
 * built Activity, and the order of XYDTimer's callbacks.
 */
package org.ixvatro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.ixvatro.common.cookie.XYDDummyAndroidCookieStore;
import org.ixvatro.constants.IOpenAdContants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void filesAndStorage() throws Exception {
		String root = folder.getRoot().getPath();
		// Reading a missing file with true returns an empty string and creates the file.
		assertEquals("", FileUtils.readFile2String(root + "/new.txt", true));
		assertTrue(new File(root + "/new.txt").exists());
		FileUtils.writeString2File(root + "/a.txt", "a\nb", false);
		FileUtils.writeString2File(root + "/a.txt", "\nc", true);
		// "a\nb" followed by an appended "\nc" reads back as "abc", so this read drops line
		// breaks.
		assertEquals("abc", FileUtils.readFile2String(root + "/a.txt", true));
		FileUtils.createDirectory(root + "/d/e");
		FileUtils.writeString2File(root + "/d/e/f", "x", false);
		// With new.txt and a.txt at the root, d/e below it and f inside e, the counts come out as
		// 2 files and 2 folders.
		assertEquals(2, FileUtils.calculateSubFiles(root));
		assertEquals(2, FileUtils.calculateSubFolders(root));
		// The keep list names A.TXT yet a.txt survives, so the match ignores case; new.txt and d
		// are deleted.
		FileUtils.deleteAll(folder.getRoot(), Arrays.asList(new File(root + "/A.TXT")));
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(folder.getRoot().list()));

		assertEquals("b.mp4", FileUtils.getFileNameByUrl("http://h/a/b.mp4?x=1"));
		assertEquals(36, FileUtils.getFileNameByUrl("http://h/a?x=/").length());
		assertEquals("unknown", FileUtils.getFileExtendName("noext"));
		// The temporary folder is not described as an SD card, so its free size is reported as -1.
		assertEquals(-1, FileSystemUtils.getSDCardFSDesByPath(root).freeSize);
		FileSystemUtils.fatFileSystem.append(root).append(",");
		assertFalse(FileSystemUtils.isFat(root));
		// The private method is reached by reflection; /b/c is dropped as lying under /b, and the
		// others keep their order.
		java.lang.reflect.Method nested = FileSystemUtils.class.getDeclaredMethod("filterBetterExternalPath", String[].class);
		nested.setAccessible(true);
		assertEquals(Arrays.asList("/a", "/x", "/b"), Arrays.asList((String[]) nested.invoke(null, (Object) new String[] {"/a", "/x", "/b", "/b/c"})));
	}

	@Test
	public void stringsUrlsAndNumbers() throws Exception {
		// With false an existing parameter keeps its value; with true it is replaced.
		assertEquals("http://h/p?a=1", URIUtil.addParameter("http://h/p?a=1", "a", "2", false));
		assertEquals("http://h/p?a=2", URIUtil.addParameter("http://h/p?a=1", "a", "2", true));
		assertEquals("file:/x?y", URIUtil.getBaseURL("file:/x?y"));
		// The encoded value comes back decoded after another parameter has been added.
		assertEquals("a&b c", URIUtil.getAllQueryParameters(URIUtil.addParameter("http://h/p?q=a%26b%20c", "tm", "1", true)).get("q"));
		assertEquals("c.png", URIUtil.getFileName("http://h/b/c.png?q"));
		assertFalse(URIUtil.isValidURL("nothing"));
		assertEquals("ef", StringUtils.n2last("abcdef", 2));
		// In UTF-8 the last character takes two bytes, which straddle the 4096-byte mark, so a
		// reader that decoded buffer by buffer would split it.
		String text = "a".repeat(4095) + "\u00e9";
		assertEquals(text, StringUtils.fromStream(new java.io.ByteArrayInputStream(text.getBytes())));
		// isEmpty returns false for null.
		assertFalse(StringUtils.isEmpty(null));
		assertFalse(StringUtils.isEmail(" a@b.cn"));
		// Full-width letters, digits and the ideographic space become their ASCII forms.
		assertEquals("A 1", StringUtils.toDBC("\uFF21\u3000\uFF11"));
		assertEquals("{\n    \"a\": 1\n}", JsonPrettyPrinter.prettyPrintJson("{\"a\":1}"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.sha1("abc"));
		assertEquals("a+b", Utils.getTextEncoder("a b"));
		// 5 is binary 101, so flag 4 is contained, while flag 0 gives false.
		assertTrue(Utils.bitMaskContainsFlag(5, 4));
		assertFalse(Utils.bitMaskContainsFlag(5, 0));
		// A minimum above the maximum gives -1; equal bounds give that value.
		assertEquals(-1, MathUtils.generateRandom(3, 2));
		assertEquals(2, MathUtils.generateRandom(2, 2));
		Calendar from = Calendar.getInstance();
		from.set(2013, Calendar.DECEMBER, 30);
		Calendar to = Calendar.getInstance();
		to.set(2014, Calendar.JANUARY, 2);
		// Three days across a year boundary, and the same with the arguments swapped.
		assertEquals(3, DateUtils.betweenDays(from.getTime(), to.getTime()));
		assertEquals(3, DateUtils.betweenDays(to.getTime(), from.getTime()));
	}

	@Test
	public void deviceViewsAndCookies() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		// A null context gives UNKNOWN rather than failing.
		assertEquals(IOpenAdContants.NetworkType.UNKNOWN, Utils.getNetworkTypeEnum((Context) null));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(IOpenAdContants.MraidNetworkType.MRAID_WIFI, Utils.getMraidNetworkType(app));
		// Wi-Fi maps to code 1000.
		assertEquals(1000, Utils.getNetworkTypeCode(app));
		assertEquals(Math.round(3 * activity.getResources().getDisplayMetrics().density), OSUtils.dip2Pix(activity, 3));
		assertTrue(Utils.getScreenWidth(activity) <= Utils.getScreenHeight(activity));

		LinearLayout parent = new LinearLayout(activity);
		View a = new View(activity);
		View b = new View(activity);
		parent.addView(a);
		parent.addView(b);
		activity.setContentView(parent);
		assertSame(parent, ActivityUtils.getRootView(activity));
		assertEquals(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP, ActivityUtils.newIntent().getFlags());
		assertEquals(1, ViewUtils.getChildIndex(b));
		FrameLayout replacement = new FrameLayout(activity);
		// The replacement takes the old root's place, so it becomes the activity's root view.
		ViewUtils.swapViews(parent, replacement);
		assertSame(replacement, ActivityUtils.getRootView(activity));
		ViewUtils.removeFromParent(a);
		assertNull(a.getParent());
		assertEquals(CalendarContract.Events.CONTENT_URI, AndroidCalendarUtils.getEventsURI());

		// Removing session cookies leaves the store with none.
		XYDDummyAndroidCookieStore cookies = new XYDDummyAndroidCookieStore();
		cookies.setCookie("d", "v");
		assertEquals("v", cookies.getCookie("d"));
		cookies.removeSessionCookie();
		assertFalse(cookies.hasCookies());
	}

	@Test
	public void theTimerCountsDownAndCompletes() throws Exception {
		// Synchronized because the timer calls back from another thread while the test thread
		// reads the list.
		final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<String>());
		XYDTimer timer = new XYDTimer(1, new XYDTimer.EventHandler() {
			public void onTimer(int timeInSeconds) {
				calls.add("" + timeInSeconds);
			}

			public void onTimerComplete() {
				calls.add("done");
			}
		});
		timer.start();
		for (int i = 0; i < 100 && !calls.contains("done"); i++) {
			Thread.sleep(50);
		}
		// The extra wait lets a callback that comes after completion arrive, giving the order 1,
		// done, 1 for a one-second timer.
		Thread.sleep(100);
		assertEquals("[1, done, 1]", calls.toString());
	}
}
