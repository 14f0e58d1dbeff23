/*
 * Robolectric tests of container tracking, its two hotlist tabs and the service that checks the
 * hotlist, run against the stub backend. track builds the tracking screen, types a number,
 * optionally flips the hotlist toggle, searches and returns the result screen. tab selects a
 * hotlist tab and opens its content intent. The service test shifts the default time zone with
 * localHour so the local clock reads a chosen hour, then calls SyncToWeb directly and counts the
 * posted notifications, restoring the zone in finally.
 */
package com.zentelor.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixronix.androidapp.R;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * The last tracking screen built by track, kept so tests can reach its action bar after the
	 * search.
	 */
	static TrackingActivity tracking;

	static Activity track(String number, boolean hotlist) throws Exception {
		tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		tracking.trackNum.setText(number);
		if (hotlist)
			tracking.findViewById(R.id.tracking_hotlist_toggle).performClick();
		tracking.findViewById(R.id.tracking_search_button).performClick();
		return ScheduleTest.next(tracking);
	}

	static Activity tab(TabHost tabs, int i) throws Exception {
		tabs.setCurrentTab(i);
		return StartApp.open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
	}

	@Test
	public void bookingNumberListsItsContainersAndTheirDetails() throws Exception {
		// BK7001 is a booking with two containers. Row 0 shows the first container's number above
		// its status.
		Activity results = track("BK7001", false);
		assertEquals(2, ScheduleTest.rows(results));
		assertTrue(ScheduleTest.row(results, 0).startsWith("ZTLU1000015\nDischarged, Singapore"));
		((ListView) results.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity details = ScheduleTest.next(results);
		// The details list opens with a Container details heading. Row 4 is the bill of lading,
		// row 5 the status, and row 6 starts the Transport plan section.
		assertEquals("Container details", ScheduleTest.row(details, 0));
		assertEquals("Container\nZTLU1000015", ScheduleTest.row(details, 1));
		assertEquals("Bill of lading\nZTLB9001", ScheduleTest.row(details, 4));
		// the server's "hotlist" line is left out
		assertEquals("Status\nDischarged, Singapore", ScheduleTest.row(details, 5));
		assertEquals("Transport plan", ScheduleTest.row(details, 6));

		// An unknown number gets the toast, and the result screen finishes, as returnRes does when
		// there are no rows.
		Activity unknown = track("XYZ123", false);
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void tickedSearchFillsTheHotlistTabsAndLongPressRemoves() throws Exception {
		// Searching with the toggle on adds both of BK7001's containers to the hotlist. Refresh
		// then opens the hotlist tab host.
		track("BK7001", true);
		tracking.findViewById(R.id.action_bar_refresh).performClick();
		TabHost tabs = ((TrackingHotlistTabs) ScheduleTest.next(tracking)).getTabHost();
		// While the hotlist request is held, both tab screens must open without an adapter.
		Backend.hold("tracking/appHotlist");
		try {
			assertNull("opens before the server answers", Robolectric.buildActivity(TrackingHotlistAllActivity.class).setup().get().getListAdapter());
			assertNull(Robolectric.buildActivity(TrackingHotlistRecentActivity.class).setup().get().getListAdapter());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		// The All tab keeps container numbers and the search term that added each in parallel
		// lists. The Recent tab shows only the first container, and tapping it starts a tracking
		// search for that number.
		TrackingHotlistAllActivity all = (TrackingHotlistAllActivity) tab(tabs, 0);
		assertEquals("[ZTLU1000015, ZTLU1000020]", all.ccodes.toString());
		assertEquals("[BK7001, BK7001]", all.searchterms.toString());
		TrackingHotlistRecentActivity recent = (TrackingHotlistRecentActivity) tab(tabs, 1);
		assertEquals("[ZTLU1000015]", recent.ccodes.toString());
		((ListView) recent.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertEquals("ZTLU1000015", shadowOf(recent).getNextStartedActivity().getStringExtra("tracknum"));

		// Context item 1 on row 1 removes the second container. The screen finishes only after the
		// held delete is answered, and the reopened tab lists the one container left. Removing row
		// 0 then empties both tabs, which toast with the server up and with it stopped.
		Backend.hold("tracking/appHotlistItem");
		try {
			all.onContextItemSelected(new RoboMenuItem(1) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
				}
			});
			assertFalse(all.isFinishing());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		assertTrue(all.isFinishing());
		assertEquals("[ZTLU1000015]", ((TrackingHotlistAllActivity) tab(tabs, 0)).ccodes.toString());
		all.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		StartApp.settle();
		assertEquals(0, ScheduleTest.rows(tab(tabs, 0)));
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		tab(tabs, 1);
		assertEquals("Nothing in your recent hotlist", ShadowToast.getTextOfLatestToast());
		Backend.stop();
		try {
			tab(tabs, 0);
			assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
			tab(tabs, 1);
			assertEquals("Nothing in your recent hotlist", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.start();
		}
	}

	/** Sets the default time zone so that the local hour is now the given one. */
	static void localHour(int hour) {
		// Example: at 20:00 UTC, hour 9 gives 9 - 20 = -11, which is kept. At 02:00 UTC, hour 15
		// gives 13, which wraps to -11. The wrap keeps the offset between -11 and +12, and %+03d
		// prints it signed and padded, as in GMT-11:00 or GMT+05:00.
		int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		offset = offset > 12 ? offset - 24 : offset < -11 ? offset + 24 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@Test
	public void serviceNotifiesMovedHotlistContainersInItsHoursOnly() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// Built through create and destroy so the test calls SyncToWeb itself.
		MyService service = Robolectric.buildService(MyService.class).create().destroy().get();
		try {
			localHour(12);
			service.SyncToWeb();
			// The hotlist is still empty here, so a sync at noon posts nothing.
			assertEquals("an empty hotlist answers 0", 0, notifications.size());

			// With BK7001 on the hotlist, syncs at 9:00 and 15:00 post nothing, and so does a
			// 10:00 sync with the server stopped. At 14:00 with the server up, notification 1
			// reports one moved container and opens the hotlist tabs.
			track("BK7001", true);
			localHour(9);
			service.SyncToWeb();
			localHour(15);
			service.SyncToWeb();
			assertEquals(0, notifications.size());

			Backend.stop();
			localHour(10);
			service.SyncToWeb();
			assertEquals(0, notifications.size());
			Backend.start();

			localHour(14);
			service.SyncToWeb();
			Notification n = notifications.getNotification(1);
			assertEquals("1 containers have moved. Click to see which.", shadowOf(n).getContentText());
			assertEquals(TrackingHotlistTabs.class.getName(),
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			TimeZone.setDefault(zone);
			Backend.start();
		}
	}
}
