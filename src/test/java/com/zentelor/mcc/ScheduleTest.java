/*
 * Robolectric tests of schedule search by route and by vessel, its result and detail lists, and
 * the schedule hotlist, run against the stub backend. Small helpers do the navigation. search
 * fills both location fields, sets the hotlist checkbox and presses search. next opens the
 * activity the given one started. row and rows read the text and count of a screen's
 * android.R.id.list adapter. Expected counts follow the result layout, such as four rows per
 * sailing plus two for the Book section, and dates are computed from today.
 */
package com.zentelor.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.androidapp.R;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Turns the next intent recorded as started by from into a running activity, so a test can
	 * walk from screen to screen.
	 */
	static Activity next(Activity from) throws Exception {
		return StartApp.open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The checkbox is clicked once, and clicked again when hotlist is false. So true toggles it
	 * once from its state after setup, and false leaves it as it was.
	 */
	static Activity search(String from, String to, boolean hotlist) throws Exception {
		ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		a.fromLoc.setText(from);
		a.toLoc.setText(to);
		a.findViewById(R.id.CheckBox1).performClick();
		if (!hotlist)
			a.findViewById(R.id.CheckBox1).performClick();
		a.findViewById(R.id.schedule_search_button).performClick();
		StartApp.settle();
		return a;
	}

	/**
	 * Returns the row's text as the adapter item's toString gives it; two-line rows read as
	 * heading, newline, value.
	 */
	static String row(Activity list, int position) {
		return ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(position).toString();
	}

	static int rows(Activity list) {
		return ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	@Test
	public void routeSearchWithOneMatchEachListsResultsAndBookRow() throws Exception {
		Activity results = next(search("Rotterdam", "Singapore", false));
		assertTrue(results instanceof ScheduleResultActivity);
		// four sailings of three lines each, then the Book section
		assertEquals(4 * 4 + 2, rows(results));
		// Row 0 is the first sailing's heading, so its departure is row 1. Row 4 is the second
		// heading and is not enabled. Row 16 is the Book heading that follows 4 × 4 sailing rows.
		assertEquals("Result 1", row(results, 0));
		assertEquals("Departure\nRotterdam, Netherlands " + LocalDate.now().plusDays(2), row(results, 1));
		assertEquals("Book", row(results, 16));
		assertFalse(((ListView) results.findViewById(android.R.id.list)).getAdapter().isEnabled(4));
	}

	@Test
	public void locationLookupOpensThePickersThatAreNeeded() throws Exception {
		// Germany matches two from-locations, so the from picker opens first. China is ambiguous
		// as well, so the to picker follows. Picking the first entry of each leads to results
		// whose first departure is four days out.
		Activity from = next(search("Germany", "China", false));
		assertTrue(from instanceof ScheduleFromActivity);
		assertEquals(2, rows(from));
		ListView list = (ListView) from.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		Activity to = next(from);
		assertTrue(to instanceof ScheduleToActivity);
		((ListView) to.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity results = next(to);
		assertEquals("Departure\nHamburg, Germany " + LocalDate.now().plusDays(4), row(results, 1));

		// A unique from-location with an ambiguous to-location goes straight to the to picker.
		assertTrue(next(search("Rotterdam", "China", false)) instanceof ScheduleToActivity);

		// An unknown from-location opens a screen that shows the toast and finishes.
		Activity none = next(search("Atlantis", "China", false));
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void pickedDateIsShownPaddedAndSentWithTheSearch() throws Exception {
		// Focusing the date field opens the picker. The picker's months count from 0, hence
		// getMonthValue() - 1.
		ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		TextView date = (TextView) a.findViewById(R.id.schedule_date_button);
		LocalDate day = LocalDate.now().plusDays(10);
		date.requestFocus();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals("Date: " + day, date.getText().toString());
		a.fromLoc.setText("Rotterdam");
		a.toLoc.setText("Singapore");
		a.OnSearchButtonClick(null);
		StartApp.settle();
		Activity results = next(a);
		// the sailings of day 2 and day 6 leave before the picked date
		assertEquals(2 * 4 + 2, rows(results));
		// With day 10 picked, the earliest remaining departure is day 16 from today.
		assertEquals("Departure\nRotterdam, Netherlands " + LocalDate.now().plusDays(16), row(results, 1));

		// Month index 2 is March, so 2027, 2, 5 must show as 2027-03-05, which checks the zero
		// padding of a one-digit month and day.
		dialog.updateDate(2027, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals("Date: 2027-03-05", date.getText().toString());
	}

	@Test
	public void resultRowOpensItsDetailsAndBookRowTheWebsite() throws Exception {
		// Position 5 lies in the second sailing (rows 4 to 7), so the details intent carries
		// result "2". The details list starts with a Summary section, and its Details 1 heading is
		// at row 6.
		Activity results = next(search("Rotterdam", "Singapore", false));
		ListView list = (ListView) results.findViewById(android.R.id.list);
		list.performItemClick(null, 5, 5);
		Intent details = shadowOf(results).getNextStartedActivity();
		assertEquals("2", details.getStringExtra("result"));
		Activity shown = StartApp.open(details);
		assertEquals("Summary", row(shown, 0));
		assertEquals("Vessel\nNordic Wind", row(shown, 1));
		assertEquals("Details 1", row(shown, 6));
		assertEquals("Port\nRotterdam, Netherlands", row(shown, 7));

		// The last row is the Book entry. It opens the booking website with ACTION_VIEW rather
		// than an app screen.
		list.performItemClick(null, rows(results) - 1, 0);
		Intent book = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, book.getAction());
		assertEquals("http://www.harborline.example", book.getDataString());
	}

	@Test
	public void tickedRouteIsAddedToTheHotlistOnceAndCanBeRemoved() throws Exception {
		// Searched with the hotlist ticked. While appHotlistItem is held, the results must show
		// with istHotlist still true; after release and settle it reads false.
		ScheduleActivity schedule = (ScheduleActivity) search("Rotterdam", "Singapore", true);
		Backend.hold("schedule/appHotlistItem");
		try {
			Activity results = Robolectric.buildActivity(ScheduleResultActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
			// Polls up to 250 times, 20 ms apart, which is about five seconds, idling the main
			// looper each time until the results list has rows.
			for (int i = 0; i < 250 && rows(results) == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("results show before the route is added", schedule.application.istHotlist());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		assertFalse(schedule.application.istHotlist());
		// The hotlist screen must open with no adapter while its request is held.
		Backend.hold("schedule/appHotlist");
		try {
			assertNull("opens before the server answers", Robolectric.buildActivity(ScheduleHotlistActivity.class).setup().get().getListAdapter());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		// The schedule screen's refresh item opens the hotlist, which now holds the one route.
		schedule.findViewById(R.id.action_bar_refresh).performClick();
		Activity hotlist = next(schedule);
		assertEquals(1, rows(hotlist));
		assertEquals("Rotterdam, Netherlands - Singapore", row(hotlist, 0));

		((ListView) hotlist.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity again = next(hotlist);
		assertEquals(18, rows(again));
		assertTrue("not added again", ((MyApplication) again.getApplication()).istHotlist());

		// Context item 1 on row 0 removes the route. The screen stays open while the delete is
		// held and finishes once it is answered. After that, the reopened hotlist is empty and
		// finishes too.
		Backend.hold("schedule/appHotlistItem");
		try {
			hotlist.onContextItemSelected(new RoboMenuItem(1) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
				}
			});
			assertFalse(hotlist.isFinishing());
		} finally {
			Backend.release();
		}
		StartApp.settle();
		assertTrue(hotlist.isFinishing());
		schedule.findViewById(R.id.action_bar_refresh).performClick();
		Activity empty = next(schedule);
		assertEquals(0, rows(empty));
		assertTrue(empty.isFinishing());
	}

	/**
	 * Class name of the activity that from started next, without launching it.
	 */
	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mixedOrBrokenAnswersLeaveNoBlankOrStaleMatches() throws Exception {
		try {
			// Backend.give sets a fixed answer for a named request, and the finally block calls
			// give(null, null) whatever happens. A good answer with one from item and one to item
			// goes straight to results.
			Backend.give("schedule/appLocations", "<results><from><item><title>Rotterdam, Netherlands</title><location>NLRTM</location>"
					+ "</item></from><to><item><title>Singapore</title><location>SGSIN</location></item></to></results>");
			assertEquals(ScheduleResultActivity.class.getName(), started(search("Rotterdam", "Singapore", false)));
			// The truncated "<results" does not parse. The same search must then open the from
			// picker instead of reusing earlier matches.
			Backend.give("schedule/appLocations", "<results");
			assertEquals(ScheduleFromActivity.class.getName(), started(search("Rotterdam", "Singapore", false)));

			// A truncated vessels answer after a good search must still lead to the vessel picker,
			// not to voyage results.
			Intent byVessel = new Intent(RuntimeEnvironment.getApplication(), ScheduleByVesselActivity.class);
			vessel(byVessel, "harbor");
			Backend.give("scheduleByVessel/appVessels", "<results");
			assertTrue(vessel(byVessel, "harbor") instanceof ScheduleByVesselVesselResultActivity);
		} finally {
			Backend.give(null, null);
		}
	}

	/**
	 * Opens the by-vessel search from the intent, types the name, searches, settles and returns
	 * the screen it started.
	 */
	static Activity vessel(Intent byVessel, String name) throws Exception {
		ScheduleByVesselActivity a = (ScheduleByVesselActivity) StartApp.open(byVessel);
		a.vesselName.setText(name);
		a.findViewById(R.id.schedule_search_button).performClick();
		StartApp.settle();
		return next(a);
	}

	@Test
	public void vesselSearchGoesToResultsOrThePicker() throws Exception {
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		// The vessel item in the action bar produces the intent for the by-vessel search.
		schedule.findViewById(R.id.action_bar_vessel).performClick();
		Intent byVessel = shadowOf(schedule).getNextStartedActivity();

		// "harbor" matches one vessel, so its two voyages show at once with 5 rows each. "Nordic"
		// matches two vessels and opens the picker, and the second vessel's voyages take 7 rows
		// each. "Titanic" matches nothing, so the screen toasts and finishes.
		Activity voyages = vessel(byVessel, "harbor");
		assertTrue(voyages instanceof ScheduleByVesselResultActivity);
		assertEquals(2 * 5, rows(voyages));
		assertEquals("Voyage\nHarbor Queen 301W", row(voyages, 1));

		Activity picker = vessel(byVessel, "Nordic");
		assertTrue(picker instanceof ScheduleByVesselVesselResultActivity);
		assertEquals(2, rows(picker));
		((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Activity voyage = next(picker);
		assertEquals(2 * 7, rows(voyage));
		assertEquals("Voyage\nNordic Wind 201E", row(voyage, 1));

		assertTrue(vessel(byVessel, "Titanic").isFinishing());
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
	}
}
