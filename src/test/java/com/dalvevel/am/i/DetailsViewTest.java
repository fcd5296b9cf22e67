/*
 * Robolectric tests that open the DetailsView activity, give it a location fix and check what it
 * shows, stores and starts. setUp leaves only the network provider enabled. It also makes every
 * geocoder lookup return one three-line address, runs AsyncTask work at once on the calling
 * thread, and registers a contacts provider that always answers Ann. Each test opens the activity
 * through open(), which keeps the controller that tearDown later pauses. The test then drives the
 * activity with simulated locations, clicks and looper idles, and reads back views, preferences,
 * dialogs, toasts and started intents.
 */
package com.dalvevel.am.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Both shadows are needed: every Geocoder must see the address a test sets, and a provider-wide
 * widget update must reach the widget that one test creates by id.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {HostShadows.SharedGeocoder.class, HostShadows.ProviderWidgetManager.class})
public class DetailsViewTest {
	// Expected text for the default location 12.5, 77.25: 77.25 is 77 degrees plus 0.25 × 60 = 15
	// minutes, and 12.5 is 12 degrees 30 minutes, with longitude shown first.
	private static final String LOCATION_TEXT = "Longitude: 77\u00b0 15' 0.0\"\nLatitude: 12\u00b0 30' 0.0\"";
	// The contact handed back to the activity; the provider answers Ann for any id, so the id
	// matters only where the edit intent must point back at this same Uri.
	private static final Uri CONTACT = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
	private Application app;
	private ShadowLocationManager locations;
	private ActivityController<DetailsView> controller;

	/** The contacts app: every contact it is asked for is Ann. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, projection and selection and always returns one row with only a display
		 * name column, so any lookup the activity makes finds Ann.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { "Ann" });
			return c;
		}
		/**
		 * The tests need none of these; each does nothing and returns null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With GPS off, the network provider is the only source, so tests turn it off to reach the
		// no-provider path, and the timeout retry stays on the network provider.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The tests expect these lines to be shown joined as "1 Main St, Springfield, USA.".
		HostShadows.SharedGeocoder.setAddress("1 Main St", "Springfield", "USA");
		// Makes any AsyncTask the app starts run its work immediately on the calling thread, so
		// one looper idle after a location is enough for the results to appear.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registered under the contacts authority so the activity's query for the picked contact
		// reaches Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		// Every test must call open(), since controller is null otherwise; only the last activity
		// opened is paused.
		controller.pause();
	}

	private void idle() {
		// Runs everything queued on the paused main looper without moving its clock; tests that
		// need a timeout wait it out with Thread.sleep and then idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DetailsView open() {
		// setup() takes the activity through create, start and resume, so its lookup has begun
		// when this returns; the controller is kept for pause, resume and tearDown.
		controller = Robolectric.buildActivity(DetailsView.class).setup();
		return controller.get();
	}

	private DetailsView openWithFix() {
		DetailsView activity = open();
		// The location must come after open(), since simulateLocation only reaches listeners
		// already registered.
		giveFix();
		return activity;
	}

	private void giveFix() {
		giveFix(12.5, 77.25);
	}

	private void giveFix(double latitude, double longitude) {
		// Comes from the network provider, the one setUp leaves enabled.
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		locations.simulateLocation(fix);
		// Idles so the listener's callback and whatever it posts run before the test reads the
		// views.
		idle();
	}

	private String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private SharedPreferences prefs() {
		// The app's own preference file, separate from the default one that holds fullLoc; the
		// tests read name, checkbox and the rating keys here.
		return app.getSharedPreferences("WHERE.AM.I", Context.MODE_PRIVATE);
	}

	private String sharedText() {
		// Consumes the next started activity, so two shares in a row must be read in the order
		// they happened; the text sits in the SEND intent wrapped by the chooser.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private AlertDialog shownDialog() {
		// A dialog may be posted rather than shown at once; the result is null when no dialog has
		// been shown in this test.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		// getButton only works on a dialog already shown; the idle runs what the click posts, such
		// as starting the next activity.
		dialog.getButton(button).performClick();
		idle();
	}

	/** Picks a type in the save dialog, picks Ann, and returns the rows handed to her editor. */
	private ArrayList<ContentValues> saveAs(DetailsView activity, int button, int radio, String others) {
		// With saveAddress the returned list holds a website row followed by a postal row; with
		// save it holds only the website row.
		activity.findViewById(button).performClick();
		AlertDialog dialog = shownDialog();
		((RadioGroup) dialog.findViewById(R.id.rdLocation)).check(radio);
		((EditText) dialog.findViewById(R.id.etOthers)).setText(others);
		// Lets anything the text change posts run before the positive click reads the field.
		idle();
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivered as if the picker returned the contact Uri, which the activity then looks up
		// through Contacts.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CONTACT));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(CONTACT, edit.getData());
		return edit.getParcelableArrayListExtra("data");
	}

	@Test
	public void openingLooksUpAndShowsAddressAndCoordinates() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget is created while no provider is on, so its own lookup never registers a
		// listener; re-enabling the provider before open() leaves the activity's lookup as the
		// only one to get the location.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int widget = widgets.createWidget(WAIWidget.class, R.layout.widget_wai);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		DetailsView activity = open();
		assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
		giveFix();
		assertEquals("1 Main St, Springfield, USA.", text(activity, R.id.address));
		assertEquals(LOCATION_TEXT, text(activity, R.id.location_reference));
		assertEquals(View.GONE, visibility(activity, R.id.progressBar));
		assertEquals(View.VISIBLE, visibility(activity, R.id.saveAddress));
		assertEquals(View.GONE, visibility(activity, R.id.save));
		// The widget shows only the first address line, and it gets there through the
		// provider-wide update handled by ProviderWidgetManager.
		assertEquals("1 Main St", text(widgets.getViewFor(widget), R.id.widget_textview));
		assertEquals("1 Main St, Springfield, USA.", PreferenceManager.getDefaultSharedPreferences(app).getString("fullLoc", null));

		// An empty result list means no address, so the coordinates save button replaces
		// saveAddress and fullLoc falls back to "Temporarily Unavailable".
		HostShadows.SharedGeocoder.reset();
		activity.findViewById(R.id.refreshButton).performClick();
		assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
		giveFix();
		assertEquals(View.VISIBLE, visibility(activity, R.id.save));
		assertEquals(View.GONE, visibility(activity, R.id.saveAddress));
		assertEquals("Temporarily Unavailable", PreferenceManager.getDefaultSharedPreferences(app).getString("fullLoc", null));
	}

	@Test
	public void withoutNetworkTheCoordinatesStillShow() {
		// A null active network means no connection; the address holds Config.INTERNET_ERROR while
		// the coordinates come from the location alone, so only the coordinates save is offered.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DetailsView activity = openWithFix();
		assertEquals(Config.INTERNET_ERROR, text(activity, R.id.address));
		assertEquals(LOCATION_TEXT, text(activity, R.id.location_reference));
		assertEquals(View.VISIBLE, visibility(activity, R.id.save));
	}

	@Test
	public void southWestFixWithALinelessAddressShowsTheCoordinates() {
		// Gives one Address with no lines, unlike reset(), which gives none.
		HostShadows.SharedGeocoder.setAddress();
		DetailsView activity = open();
		// -12.5, -77.25 gives "-77° 15'" and "-12° 30'": the sign stays on the degrees and the
		// minutes stay positive.
		giveFix(-12.5, -77.25);
		assertEquals("Longitude: -77\u00b0 15' 0.0\"\nLatitude: -12\u00b0 30' 0.0\"", text(activity, R.id.location_reference));
		assertEquals(View.VISIBLE, visibility(activity, R.id.save));
	}

	@Test
	public void withNoProviderSettingsOpenAndTheLookupRestartsOnReturn() {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		DetailsView activity = open();
		// With no provider, no lookup starts, so there is no spinner, and a dialog offers the
		// location settings.
		assertEquals(View.GONE, visibility(activity, R.id.progressBar));
		click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Pausing and resuming restarts the lookup now that a provider is on.
		controller.pause().resume();
		assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
		giveFix();
		assertEquals("1 Main St, Springfield, USA.", text(activity, R.id.address));
	}

	@Test
	public void withNoProviderCancelAsksToEnableIt() {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		DetailsView activity = open();
		click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Please enable Location Access in settings for the widget to work", text(activity, R.id.address));
		assertEquals(View.VISIBLE, visibility(activity, R.id.rlAddress));
		// Cancelling leaves no location listener registered.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void timeoutRetriesOnceThenGivesUp() throws InterruptedException {
		DetailsView activity = open();
		// The first wait passes the network limit: the lookup retries on the network provider
		// because GPS is off, so the spinner stays and one network listener is registered again.
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_NETWORK + 1000);
		idle();
		assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		// The second timeout gives up: the message shows, the spinner hides and every listener is
		// removed, so there is only ever one retry.
		Thread.sleep(Config.MAXIMUM_WAITING_TIME_FOR_NETWORK + 1000);
		idle();
		assertEquals("Location is temporarily unavailable. Please try again later", text(activity, R.id.address));
		assertEquals(View.GONE, visibility(activity, R.id.progressBar));
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void copyButtonsShareTheAddressAndTheCoordinates() {
		DetailsView activity = openWithFix();
		activity.findViewById(R.id.addCopy).performClick();
		// Both shares put the same "My Location -" heading and a blank line before the text.
		assertEquals("My Location -\n\n1 Main St, Springfield, USA.", sharedText());
		activity.findViewById(R.id.locCopy).performClick();
		assertEquals("My Location -\n\n" + LOCATION_TEXT, sharedText());
	}

	@Test
	public void saveAddsTheMapLinkToThePickedContact() {
		// With no address only the save button is offered, and its one row is the map link.
		HostShadows.SharedGeocoder.reset();
		DetailsView activity = openWithFix();
		ArrayList<ContentValues> rows = saveAs(activity, R.id.save, R.id.office, "");
		assertEquals(1, rows.size());
		assertEquals(Website.CONTENT_ITEM_TYPE, rows.get(0).getAsString(ContactsContract.Data.MIMETYPE));
		// This is the URL-encoded form of "(Ann's Office)": %28 is "(", %27 the apostrophe, + a
		// space and %29 ")". Ann comes from the provider and Office from the chosen radio button.
		assertEquals("https://maps.google.com/maps?q=12.5,77.25%28Ann%27s+Office%29", rows.get(0).getAsString(Website.URL));
	}

	@Test
	public void noContactPickedSaysSo() {
		DetailsView activity = openWithFix();
		activity.findViewById(R.id.saveAddress).performClick();
		click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled pick with null data ends in a toast and starts no edit.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("No Contact Selected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAddressAddsThePostalRowOfTheChosenType() {
		DetailsView activity = openWithFix();
		// Index 1 is the postal row and index 0 the website row; the same activity serves each
		// later save, and each save consumes its own intents.
		ContentValues home = saveAs(activity, R.id.saveAddress, R.id.home, "").get(1);
		assertEquals(StructuredPostal.CONTENT_ITEM_TYPE, home.getAsString(ContactsContract.Data.MIMETYPE));
		assertEquals(StructuredPostal.TYPE_HOME, (int) home.getAsInteger(StructuredPostal.TYPE));
		assertEquals("1 Main St, Springfield, USA.", home.getAsString(StructuredPostal.FORMATTED_ADDRESS));
		assertEquals(StructuredPostal.TYPE_WORK, (int) saveAs(activity, R.id.saveAddress, R.id.office, "").get(1).getAsInteger(StructuredPostal.TYPE));

		// Blank text counts as no label: the URL carries only "(Ann)" and the row type is
		// TYPE_OTHER. Non-blank text gives TYPE_CUSTOM with that text as the label.
		ArrayList<ContentValues> blank = saveAs(activity, R.id.saveAddress, R.id.others, "  ");
		assertEquals("https://maps.google.com/maps?q=12.5,77.25%28Ann%29", blank.get(0).getAsString(Website.URL));
		assertEquals(StructuredPostal.TYPE_OTHER, (int) blank.get(1).getAsInteger(StructuredPostal.TYPE));

		ContentValues custom = saveAs(activity, R.id.saveAddress, R.id.others, "Gym").get(1);
		assertEquals(StructuredPostal.TYPE_CUSTOM, (int) custom.getAsInteger(StructuredPostal.TYPE));
		assertEquals("Gym", custom.getAsString(StructuredPostal.LABEL));
	}

	@Test
	public void shareURLNeedsANameThenSharesTheMapLink() {
		DetailsView activity = openWithFix();
		activity.findViewById(R.id.shareURL).performClick();
		AlertDialog dialog = shownDialog();
		EditText name = (EditText) dialog.findViewById(R.id.etName);
		// An empty name blocks the share: an error icon appears at compound drawable index 2, the
		// right side, the dialog stays open and nothing is started.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(name.getCompoundDrawables()[2]);
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Surrounding spaces are trimmed before the name is stored and used; with no type to
		// choose here, the link says Home.
		name.setText(" Ann ");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("Ann", prefs().getString("name", null));
		assertEquals("Copy the below URL and save it as a website in my contact -\n\nhttps://maps.google.com/maps?q=12.5,77.25%28Ann%27s+Home%29", sharedText());

		activity.findViewById(R.id.shareURL).performClick();
		// The stored name fills the field the next time the dialog opens.
		assertEquals("Ann", ((EditText) shownDialog().findViewById(R.id.etName)).getText().toString());
	}

	@Test
	public void tutorialShowsFirstAndAgainOnlyWhenTicked() {
		DetailsView activity = openWithFix();
		assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialOverlay));
		activity.findViewById(R.id.tutorialOverlay).performClick();
		assertEquals(View.GONE, visibility(activity, R.id.tutorialOverlay));
		// Destroyed so that the next open creates a fresh activity that reads the saved state.
		controller.pause().stop().destroy();

		activity = openWithFix();
		assertEquals(View.GONE, visibility(activity, R.id.tutorialOverlay));
		// Ticking this makes the overlay show at the next open; the tick is stored as "checkbox".
		activity.findViewById(R.id.showTutorial).performClick();
		controller.pause().stop().destroy();

		activity = openWithFix();
		assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialOverlay));
		assertTrue(prefs().getBoolean("checkbox", false));
	}

	private AlertDialog openForRating(long daysSinceFirst) {
		// daysSinceFirst is a long, so the product (86,400,000 ms a day, 518,400,000 for 6 days)
		// is computed as a long and cannot overflow int. The launch count of 6 and this date
		// together decide whether the prompt appears.
		prefs().edit().putLong("launch_count", 6).putLong("date_first_launch",
				System.currentTimeMillis() - daysSinceFirst * 24 * 60 * 60 * 1000).commit();
		// openWithFix already idles, so the rating dialog, if there is one, has been shown.
		openWithFix();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptOpensTheStoreAndEnds() {
		click(openForRating(6), AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalvevel.am.i", market.getDataString());
		assertTrue(prefs().getBoolean("dontshowagain", false));
	}

	@Test
	public void ratePromptWaitsFiveDaysAndLaterAsksAgain() {
		// 4 days is too few for the prompt and 6 is enough. Neutral leaves dontshowagain unset, so
		// the next launch with the same counts asks again; negative sets it.
		assertNull(openForRating(4));
		click(openForRating(6), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs().getBoolean("dontshowagain", false));
		AlertDialog again = openForRating(6);
		assertNotNull(again);
		click(again, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs().getBoolean("dontshowagain", false));
		// openForRating writes 6 before each launch, so 7 means the last launch added one.
		assertEquals(7, prefs().getLong("launch_count", 0));
	}
}
