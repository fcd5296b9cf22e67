/*
 * Robolectric tests of the WAIWidget home screen widget. Creating a widget through the shadow
 * manager triggers its update, which starts a network location lookup. The tests then simulate a
 * location, idle the main looper, and read the widget's rendered view, its toasts and the fullLoc
 * preference. Timeouts are waited out with Thread.sleep before idling, and the shadows named in
 * Config let each test choose the geocoder result and receive provider-wide updates.
 */
package com.dalvevel.am.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {HostShadows.SharedGeocoder.class, HostShadows.ProviderWidgetManager.class})
public class WAIWidgetTest {
	private Application app;
	private ShadowLocationManager locations;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Only the network provider is on, so a lookup starts there; one test turns GPS on later
		// to reach the retry.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		HostShadows.SharedGeocoder.setAddress("1 Main St", "Springfield", "USA");
	}

	// These tests never check the coordinates; only the geocoder result decides the text shown.
	static Location fix(String provider) {
		Location location = new Location(provider);
		location.setLatitude(12.5);
		location.setLongitude(77.6);
		return location;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_textview)).getText().toString();
	}

	private String fullLoc() {
		// Written by the widget's lookup; the share button sends this value.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("fullLoc", null);
	}

	/** Places the widget and hands its lookup a fix. */
	private View placeWithFix() {
		// The location is given after creation, so it reaches the listener that the widget's
		// update has just registered.
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		idle();
		return widgets.getViewFor(id);
	}

	@Test
	public void placedWidgetLooksUpAndShowsTheAddress() {
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		View widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.progressBar).getVisibility());
		// While the lookup runs, the spinner replaces the refresh button; after the location
		// arrives they swap back.
		assertEquals(View.GONE, widget.findViewById(R.id.refresh).getVisibility());

		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		idle();
		widget = widgets.getViewFor(id);
		// Only the first address line goes on the widget; the full address goes to fullLoc.
		assertEquals("1 Main St", text(widget));
		assertEquals(View.GONE, widget.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh).getVisibility());
		assertEquals("1 Main St, Springfield, USA.", fullLoc());
	}

	@Test
	public void withoutNetworkTheWidgetSaysSo() {
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View widget = placeWithFix();
		assertEquals(Config.INTERNET_ERROR, text(widget));
		assertEquals("Temporarily Unavailable", fullLoc());
	}

	@Test
	public void refreshClickLooksUpAgain() {
		View widget = placeWithFix();
		// Two lines are joined as "2 High St, Shelbyville.", so the final period follows however
		// many lines there are.
		HostShadows.SharedGeocoder.setAddress("2 High St", "Shelbyville");
		widget.findViewById(R.id.refresh).performClick();
		idle();
		assertEquals(View.VISIBLE, widget.findViewById(R.id.progressBar).getVisibility());
		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		idle();
		assertEquals("2 High St", text(widget));
		assertEquals("2 High St, Shelbyville.", fullLoc());
	}

	@Test
	public void textClickOpensDetailsInANewTask() {
		View widget = placeWithFix();
		widget.findViewById(R.id.widget_textview).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailsView.class.getName(), started.getComponent().getClassName());
		// The activity is started from outside an activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void shareClickSharesTheStoredAddress() {
		View widget = placeWithFix();
		widget.findViewById(R.id.share).performClick();
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My Location -\n\n1 Main St, Springfield, USA.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withNoProviderOnlyAToastShows() {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		idle();
		assertEquals("Please enable Location Access in settings for the widget to work", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.progressBar).getVisibility());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void timeoutRetriesOnTheOtherProviderThenGivesUp() throws InterruptedException {
		// A stale value, set so the test can show that giving up overwrites it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fullLoc", "old").commit();
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		// GPS is turned on only after creation, so the first lookup uses the network and the
		// timeout's retry moves to GPS.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_NETWORK + 1000);
		idle();
		assertEquals("Location not found...Trying Again", ShadowToast.getTextOfLatestToast());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// The second wait uses the GPS limit; after it the lookup gives up, shows the message,
		// offers refresh and stores "Temporarily Unavailable".
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_GPS + 1000);
		idle();
		View widget = widgets.getViewFor(id);
		assertEquals("Location temporarily unavailable..Please try again after sometime", text(widget));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.refresh).getVisibility());
		assertEquals("Temporarily Unavailable", fullLoc());
	}

	private Intent deleted(int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WAIWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	@Test
	public void removedWidgetStopsItsLookup() throws InterruptedException {
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		// Deleting the widget removes its listener and its pending timeout, so after waiting past
		// the limit no retry toast appears.
		app.sendBroadcast(deleted(id));
		idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_NETWORK + 1000);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	/** A refresh replaces the pending lookup's timeout; a timeout already due when its lookup ends does nothing. */
	@Test
	public void anEndedLookupIgnoresItsTimeout() throws InterruptedException {
		// With a limit of T ms, the first lookup's timeout is due at T, and the refresh at about
		// 5000 starts a lookup due at about 5000 + T. At T + 1000 the old timeout has passed with
		// no toast. At T + 6000 the new timeout is due, but the delete, called directly so it runs
		// before idle, ends that lookup first, so the timeout has nothing to do.
		int id = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		Thread.sleep(5000);
		widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
		idle();
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_NETWORK - 4000);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		Thread.sleep(5000);
		new WAIWidget().onReceive(app, deleted(id));
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
