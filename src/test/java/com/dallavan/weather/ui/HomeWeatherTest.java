/*
 * Covers how the main screen finds its location: refusing the permission, a device fix, no enabled
 * provider and a lost fix all end in weather for some place. The network checks stop refreshing.
 * Each test sets permissions, providers, geocoder answers or connectivity before launch() and
 * waits with pump() until the temperature shows. Failure paths are driven by sending
 * MSG_LOCATION_FAILED to the activity's static handler and reading the newest dialog or toast.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bstech.weatherlib.data.WeatherRepository;
import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.util.WeatherUtils;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeWeatherTest extends AppTestBase {
    @Test
    public void permissionRefusedUsesIpLocation() {
        MainActivity activity = launchOnIpLocation();
        // The IP lookup's place name is shown when the permission is refused.
        assertEquals("Hanoi, Vietnam", text(activity, R.id.text_location));
    }

    /** The device's geocoder: ShadowGeocoder answers per instance, and the app makes a new one per look-up. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because the shadow is created anew with each Geocoder; it is set before launch
         * and not reset after the test.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Coordinates and max are ignored: every look-up gets the same list.
            return addresses;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationFixShowsGeocodedNameAndNearestCityWeather() throws Exception {
        pastFirstLaunch();
        Address address = new Address(Locale.US);
        address.setAdminArea("Ile-de-France"); // no locality: the admin area names the place
        address.setCountryName("France");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        grantLocation(48.88, 2.34);
        MainActivity activity = launch().get();
        // Simulated again after launch so listeners registered during startup also get the fix.
        simulateLocation(48.88, 2.34);
        pump(() -> text(activity, R.id.text_temperature).length() > 0
                && ((ViewGroup) activity.findViewById(R.id.rv_hourly)).getChildCount() > 0
                && ((ViewGroup) activity.findViewById(R.id.rv_daily)).getChildCount() > 0);
        assertEquals("Ile-de-France, France", text(activity, R.id.text_location));
        assertEquals("1007", WeatherUtils.parseLocationModel(prefs.getString("home_location_model", null)).getLocationKey());
        // The Fahrenheit value is truncated: 20.5 °C gives 68.9, shown as 68°.
        assertEquals((int) (WeatherRepository.getCurrentWeather(app).temperature * 1.8 + 32) + "°",
                text(activity, R.id.text_temperature));
    }

    @Test
    public void noLocationProviderFallsBackToIpLocation() {
        pastFirstLaunch();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS and network both off, launch shows a dialog asking to enable GPS; declining it
        // leads to the IP location.
        providersOff();
        MainActivity activity = launch().get();
        AlertDialog enableGps = (AlertDialog) ShadowDialog.getLatestDialog();
        enableGps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump(() -> text(activity, R.id.text_temperature).length() > 0);
        assertEquals("Hanoi, Vietnam", text(activity, R.id.text_location));
    }

    @Test
    public void lostFixFallsBackToIpLocationAndAFailedLookupThenSaysSo() {
        pastFirstLaunch();
        grantLocation(48.88, 2.34);
        MainActivity activity = launch().get();
        // Turning providers off after launch loses the fix the app was waiting for.
        providersOff();
        pump(() -> text(activity, R.id.text_temperature).length() > 0);
        assertEquals("Hanoi, Vietnam", text(activity, R.id.text_location));

        // messageHandler is the static handler the running activity set; the message is sent
        // straight to it.
        MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOCATION_FAILED);
        pump(() -> true);
        AlertDialog noData = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_no_data),
                ((TextView) noData.findViewById(android.R.id.message)).getText().toString());
        // With no active network the same message gives a toast instead of a dialog.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOCATION_FAILED);
        pump(() -> true);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheAppSaysSoAndStopsRefreshing() {
        pastFirstLaunch();
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = launch().get();
        answerPermission(false);
        pump(() -> true);
        assertNetworkDialogCancelled(activity);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        SwipeRefreshLayout swipe = main.getTabFragment(0).swipeRefresh;
        // mListener is SwipeRefreshLayout's private listener; calling it acts as a swipe without
        // touch events.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        pump(() -> true);
        assertNetworkDialogCancelled(activity);
        // All three tabs' spinners must be stopped, not only the swiped one.
        for (int i = 0; i < 3; i++) {
            assertFalse(main.getTabFragment(i).swipeRefresh.isRefreshing());
        }
    }

    private void providersOff() {
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private void assertNetworkDialogCancelled(MainActivity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_network_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining closes this dialog, so a later call passes only if a new one is shown.
        pump(() -> true);
    }
}
