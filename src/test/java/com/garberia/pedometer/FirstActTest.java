/*
 * Checks the launcher entry: the resolved activity is the start screen, its two buttons carry the
 * expected labels, Enter reaches an empty history hub, and About loads the bundled info page.
 */
package com.garberia.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActTest {

	@Test
	public void launcherOpensStartScreenAndEnterReachesHistory() throws Exception {
		Activity first = App.launch();
		assertTrue(first instanceof FirstAct);
		assertEquals("进入", App.text(first, R.id.IbtnEnter));
		assertEquals("关于", App.text(first, R.id.IbtnAbout));

		HistoryAct history = App.click(first, R.id.IbtnEnter, HistoryAct.class);
		assertEquals("0 次", App.text(history, R.id.tvHis_Count));
	}

	@Test
	public void aboutShowsInfoPage() throws Exception {
		WebAbout about = App.click(App.launch(), R.id.IbtnAbout, WebAbout.class);
		WebView web = about.findViewById(R.id.wbabout);
		// The page is loaded from the app's assets by file URL.
		assertEquals("file:///android_asset/info.htm", shadowOf(web).getLastLoadedUrl());
		// Reading the same asset confirms that it exists and that, decoded as UTF-8, it holds the
		// expected text.
		try (InputStream page = about.getAssets().open("info.htm")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("计步器"));
		}
	}
}
