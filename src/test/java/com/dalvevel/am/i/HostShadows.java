/*
 * Robolectric shadows that both test classes install. SharedGeocoder answers every reverse lookup
 * with one static list that the tests fill. ProviderWidgetManager passes updates aimed at a widget
 * provider on to each of that provider's widget ids.
 */
package com.dalvevel.am.i;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.location.Address;
import android.location.Geocoder;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the tests set of the host: geocoder results, and widget updates by provider.
 */
public class HostShadows {
	/**
	 * Results shared by every Geocoder, since CommonFunctions makes a new one for each lookup.
	 */
	@Implements(Geocoder.class)
	public static class SharedGeocoder {
		static List<Address> results = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns the same list for any coordinates and maxResults; an empty list means no
			// address was found.
			return results;
		}

		/** Makes the one result the geocoder hands back. */
		static void setAddress(String... lines) {
			Address a = new Address(Locale.US);
			for (int i = 0; i < lines.length; i++)
				a.setAddressLine(i, lines[i]);
			// A new list each time, so setAddress() with no lines gives one Address without lines,
			// while reset() gives an empty list.
			results = new ArrayList<Address>();
			results.add(a);
		}

		@Resetter
		public static void reset() {
			// Robolectric runs this between tests, so an address set in one test does not carry
			// into the next.
			results = new ArrayList<Address>();
		}
	}

	/**
	 * Robolectric's widget manager updates by id only; Android also updates every widget of a
	 * provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class ProviderWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
