/*
 * Robolectric tests of registration, news, agencies, tracking page views and the home button, run
 * against a stub backend that is started once per class. Each test builds an activity, drives its
 * views and calls StartApp.settle before checking toasts, list contents, the values stored in the
 * application object, or the next activity started. Backend.hold with a request name and
 * Backend.release bracket checks that the screen acts before that request is answered.
 * Backend.stop exercises the path where the server is unreachable.
 */
package com.zentelor.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.androidapp.R;
import com.zentelor.mcc.Util.XMLfunctions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Fills both registration fields and presses the button, then returns without settling, so
	 * each caller chooses when to settle.
	 */
	static RegisterActivity register(String email, String company) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) a.findViewById(R.id.register_email_text)).setText(email);
		((TextView) a.findViewById(R.id.register_company_name_text)).setText(company);
		a.findViewById(R.id.register_register_button).performClick();
		return a;
	}

	@Test
	public void registrationSavesTheValuesAndCloses() throws Exception {
		// Holding registerDevice lets the assertion see the screen still open before the server
		// answers. The release sits in finally so the hold is lifted even if the assertion fails.
		Backend.hold("registerDevice");
		RegisterActivity a;
		try {
			a = register("ops@example.com", "Acme Freight");
			assertFalse("the click does not wait for the server", a.isFinishing());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		assertEquals("Registered Succesfully", ShadowToast.getTextOfLatestToast());
		assertEquals("ops@example.com", a.application.getEmail());
		assertEquals("Acme Freight", a.application.getCompanyName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void registrationWithAnEmptyFieldOrNoServerSavesNothing() throws Exception {
		// An empty company name gives no toast and leaves the screen open.
		RegisterActivity empty = register("ops@example.com", "");
		assertFalse(empty.isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// With the server stopped, registration shows the failure toast, the screen stays open,
		// and the stored email reads "email" rather than the typed address. getXML returns
		// ERROR_XML, whose root has no count attribute. getAttribute then gives "", parseInt
		// throws, and numResults returns -1.
		Backend.stop();
		try {
			RegisterActivity down = register("ops@example.com", "Acme Freight");
			StartApp.settle();
			assertEquals("Could not register succesfully", ShadowToast.getTextOfLatestToast());
			assertEquals("email", down.application.getEmail());
			assertFalse(down.isFinishing());
			String xml = XMLfunctions.getXML("http://m.shipline.example/news/rss");
			assertEquals(XMLfunctions.ERROR_XML, xml);
			assertEquals(-1, XMLfunctions.numResults(XMLfunctions.XMLfromString(xml)));
		} finally {
			// Restarted in finally so the later tests in this class find the server up.
			Backend.start();
		}
	}

	@Test
	public void newsListsTheFeedAndOpensAnItemsPage() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		StartApp.settle();
		ListView list = news.getListView();
		// The feed gives three rows. Clicking row 1 must open the news page that loads that item's
		// link.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Reefer capacity grows", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		list.performItemClick(null, 1, 1);
		Activity item = ScheduleTest.next(news);
		WebView web = (WebView) item.findViewById(R.id.webView);
		assertEquals("http://www.shipline.example/news/reefer-capacity", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void agenciesOfALocationAreKeptAndShown() throws Exception {
		// Rotterdam yields two agencies, stored in the application, and row 0 reads as title and
		// value on two lines.
		AgenciesActivity a = Robolectric.buildActivity(AgenciesActivity.class).setup().get();
		a.location.setText("rotterdam");
		a.findViewById(R.id.agencies_search_button).performClick();
		StartApp.settle();
		assertEquals(2, a.application.getAgenciesResult().size());
		assertEquals("Shipline Benelux\nWilhelminakade 90, Rotterdam, +31 10 555 0101", a.list.getAdapter().getItem(0).toString());

		// Calling OnSearchButtonClick directly with a null view works because the handler never
		// reads its argument. An unknown location leaves an empty list and the toast.
		a.location.setText("Atlantis");
		a.OnSearchButtonClick(null);
		StartApp.settle();
		assertEquals(0, a.list.getAdapter().getCount());
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageViewsReachTheTracker() {
		// Creating the tracking screen must log its page path under the tracker's log tag.
		Robolectric.buildActivity(TrackingActivity.class).setup();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(l -> l.msg.contains("/trackingHome")));
	}

	@Test
	public void homeButtonOpensTheHomeActivity() {
		// The action bar's home item must start the tab host activity.
		TrackingActivity a = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		a.findViewById(R.id.gd_action_bar_home_item).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), home.getComponent().getClassName());
	}
}
