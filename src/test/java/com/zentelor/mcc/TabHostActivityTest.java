/*
 * Checks the app's start screen under Robolectric. The tab host must show four tabs labelled
 * Schedule, Tracking, Agencies and News, with the schedule activity in the first. Starting it must
 * launch the background service and the registration screen. A second start within the same test
 * must open no registration screen.
 */
package com.zentelor.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest {

	@Test
	public void startRecordsFourTabsStartsServiceAndRegistersOnFirstRunOnly() {
		TabHostActivity first = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TabHost tabs = first.getTabHost();
		List<String> labels = new ArrayList<String>();
		// Each tab is selected in turn because the shadow reports only the current tab's spec.
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			labels.add(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
		}
		assertEquals("[Schedule, Tracking, Agencies, News]", labels.toString());
		tabs.setCurrentTab(0);
		assertEquals(ScheduleActivity.class.getName(),
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		Intent service = shadowOf(first.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		assertEquals(RegisterActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		TabHostActivity later = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		assertNull(shadowOf(later).getNextStartedActivity());
	}
}
