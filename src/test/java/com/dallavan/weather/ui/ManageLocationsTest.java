/*
 * Drives the saved-locations flow as a user would. home() launches with the location permission
 * refused, so the IP location, Hanoi, is shown; tests then add cities through the search screen,
 * pick, delete or make them default through row menus, and restart the activity. assertShows
 * compares the main screen's city name and its three tabs with the weather cached on disk under a
 * prefix. The prefix is "home" for the current location and for the default shown after a restart,
 * and a saved location's key otherwise, so each check covers both the screen and the cache.
 * restart() and launchRefusingLocation() replace activity and controller, and every helper reads
 * the field, so they act on the newest activity.
 */
package com.dallavan.weather.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.TimeUtils;
import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manage-locations screen as the user drives it from the main screen's drawer. */
public class ManageLocationsTest extends AppTestBase {
    private MainActivity activity;

    /**
     * Searching "par" and then "Paris" picks the same city twice, yet one row and one stored
     * location remain, so a repeat pick adds no duplicate.
     */
    @Test
    public void searchAndAddCity() {
        home();
        Fragment manager = openManager();
        addCity("par", "Paris, France");
        assertEquals(asList("Paris, France"), rows(manager));
        addCity("Paris", "Paris, France");
        assertEquals(asList("Paris, France"), rows(manager));
        assertEquals(1, WeatherUtils.loadLocations(app).size());
    }

    @Test
    public void deleteCityAfterConfirm() {
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        click(manager, "Paris, France");
        // The stored location's key is the prefix of its three cache files, which assertShows then
        // reads and the delete below must remove.
        String key = WeatherUtils.loadLocations(app).get(0).getKey();
        assertShows("Paris, France", key);
        // Picking a city returned to the main screen, so the manager is opened again before its
        // row menu is used.
        manager = openManager();
        menu(manager, "Paris, France", R.id.action_delete);
        // The row stays until the dialog's positive button is pressed, so delete only asks at
        // first.
        assertEquals(asList("Paris, France"), rows(manager));
        confirm();
        assertEquals(asList(), rows(manager));
        assertEquals(0, WeatherUtils.loadLocations(app).size());
        for (String kind : asList("current", "hourly", "daily")) {
            assertFalse(new File(WeatherRepository.getCacheDir(app), key + "_" + kind + ".json").exists());
        }
    }

    @Test
    public void setDefaultCityStaysHomeAfterRestart() {
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        menu(manager, "Paris, France", R.id.action_set_default);
        assertShows("Paris, France", WeatherUtils.loadLocations(app).get(0).getKey());
        // After the restart, with location refused again, Paris is still shown but now from the
        // "home" cache files, so the default outlives the activity.
        restart();
        assertShows("Paris, France", "home");
    }

    @Test
    public void backToCurrentLocation() {
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        click(manager, "Paris, France");
        assertShows("Paris, France", WeatherUtils.loadLocations(app).get(0).getKey());
        // Tapping the manager's current-location line brings back Hanoi and its "home" cache.
        openManager().getView().findViewById(R.id.text_cur_location).performClick();
        assertShows("Hanoi, Vietnam", "home");
    }

    @Test
    public void savedListSurvivesRestart() {
        home();
        openManager();
        addCity("Paris", "Paris, France");
        addCity("Tokyo", "Tokyo, Japan");
        restart();
        assertShows("Hanoi, Vietnam", "home");
        // This time through the toolbar's location item.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_location, 0);
        // rows() only reads laid-out children, so the wait lasts until both saved cities are bound
        // as rows.
        pump(() -> top() instanceof ManagerLocationFragment && rows(top()).size() == 2);
        Fragment manager = top();
        assertEquals(asList("Paris, France", "Tokyo, Japan"), rows(manager));
        // Each keeps the weather server's key (1007 Paris, 1005 Tokyo): the list has no coordinates.
        List<LocationModel> saved = WeatherUtils.loadLocations(app);
        assertEquals(asList("1007", "1005"), asList(saved.get(0).getLocationKey(), saved.get(1).getLocationKey()));
        click(manager, "Tokyo, Japan");
        // Tokyo is the second saved entry, index 1, in the order the cities were added.
        assertShows("Tokyo, Japan", saved.get(1).getKey());
    }

    @Test
    public void searchClearsAndWarnsOffline() {
        home();
        openManager();
        top().getView().findViewById(R.id.ll_add_location).performClick();
        pump(() -> top() instanceof SearchLocationFragment);
        Fragment search = top();
        SearchView view = search.getView().findViewById(R.id.search_view);
        // "o" is a partial query; waiting for Tokyo among the results shows the search ran before
        // the blank query is tried.
        view.setQuery("o", false);
        pump(() -> rows(search).contains("Tokyo, Japan"));
        // A query of one space leaves the result list empty instead of keeping the earlier
        // results.
        view.setQuery(" ", false);
        pump(() -> true);
        assertEquals(asList(), rows(search));

        // With no active network, the next query raises the network_not_found toast. It is checked
        // without pumping, so the query change itself raises it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view.setQuery("Paris", false);
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = HueGeocoder.class)
    public void cityFoundByFallbackCanBeShownAndDeleted() {
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        click(manager, "Paris, France");
        assertShows("Paris, France", WeatherUtils.loadLocations(app).get(0).getKey());
        manager = openManager();
        // The weather server does not answer: the device's geocoder is asked instead.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        addCity("Hue", "Hue, Vietnam");
        startServerAndApp(); // the server answers again
        click(manager, "Hue, Vietnam");
        // Hue is the second stored location, index 1, after Paris, which was added while the
        // server answered.
        assertShows("Hue, Vietnam", WeatherUtils.loadLocations(app).get(1).getKey());
        // Deleting the city on screen brings back the current location when the list closes.
        manager = openManager();
        menu(manager, "Hue, Vietnam", R.id.action_delete);
        confirm();
        activity.onBackPressed();
        assertShows("Hanoi, Vietnam", "home");
    }

    /** The device's geocoder, knowing one city. */
    @Implements(Geocoder.class)
    public static class HueGeocoder {
        /**
         * Ignores name and max and always returns one address for Hue with coordinates, so any
         * fallback query finds Hue.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address hue = new Address(Locale.US);
            hue.setLocality("Hue");
            hue.setCountryName("Vietnam");
            hue.setLatitude(16.46);
            hue.setLongitude(107.59);
            return asList(hue);
        }
    }

    /** The device's geocoder, knowing the same city in no country. */
    @Implements(Geocoder.class)
    public static class CountrylessGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The Hue address with its country cleared, so the search row reads just "Hue", as
            // addCity("Hue", "Hue") expects.
            Address hue = new HueGeocoder().getFromLocationName(name, max).get(0);
            hue.setCountryName(null);
            return asList(hue);
        }
    }

    @Test
    @Config(shadows = CountrylessGeocoder.class)
    public void citiesCanBeChosenBeforeAnyLocationLoads() {
        // No location loads before the manager opens, so Hue can only come from the geocoder
        // fallback.
        launchWithoutServer();
        Fragment manager = openManager();
        addCity("Hue", "Hue");
        startServerAndApp(); // the server answers again
        addCity("Paris", "Paris, France");
        // Adding and deleting Paris while the server answers leaves Hue as the only stored
        // location, index 0, which is read below.
        menu(manager, "Paris, France", R.id.action_delete);
        confirm();
        activity.onBackPressed();
        pump(() -> top() instanceof MainFragment);
        click(openManager(), "Hue");
        String key = WeatherUtils.loadLocations(app).get(0).getKey();
        assertShows("Hue", key);

        // The activity is destroyed and relaunched with the server again refused, then the server
        // restored. This checks that the stored Hue, with no country, can still be made default
        // and shown.
        controller.pause().stop().destroy();
        launchWithoutServer();
        startServerAndApp();
        menu(openManager(), "Hue", R.id.action_set_default);
        assertShows("Hue", key);
        // Making it default also stores its name under CUR_CITY_NAME.
        assertEquals("Hue", prefs.getString(AppPrefs.CUR_CITY_NAME, null));
    }

    /** Launches as home() does while the weather server does not answer, so no location is loaded. */
    private void launchWithoutServer() {
        System.setProperty("weather.server", "http://127.0.0.1:1");
        launchRefusingLocation();
        pump(() -> true);
    }

    @Test
    public void defaultPositionFollowsDeletes() {
        // Paris, Tokyo and London sit at positions 0, 1 and 2, with Tokyo default at 1, so
        // deleting Paris must shift the stored position to 0.
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        addCity("Tokyo", "Tokyo, Japan");
        addCity("London", "London, United Kingdom");
        menu(manager, "Tokyo, Japan", R.id.action_set_default);
        assertShows("Tokyo, Japan", WeatherUtils.loadLocations(app).get(1).getKey());
        manager = openManager();
        menu(manager, "Paris, France", R.id.action_delete);
        confirm();
        assertEquals(0, prefs.getInt(AppPrefs.DEFAULT_LOCATION_POSITION, -1));

        // Deleting the default one makes the current location the default again.
        menu(manager, "Tokyo, Japan", R.id.action_delete);
        confirm();
        // -1 is also getInt's fallback, so this holds whether the key was removed or written as
        // -1; either way no saved city is default.
        assertEquals(-1, prefs.getInt(AppPrefs.DEFAULT_LOCATION_POSITION, -1));
        assertEquals(null, prefs.getString(AppPrefs.DEFAULT_LOCATION_MODEL, null));
        // The current-location row's icon is loaded from ic_home, marking it default again.
        assertEquals(R.drawable.ic_home, icon(manager.getView()));
        activity.onBackPressed();
        assertShows("Hanoi, Vietnam", "home");
    }

    @Test
    public void currentLocationMenuSetsItDefault() {
        home();
        Fragment manager = openManager();
        addCity("Paris", "Paris, France");
        menu(manager, "Paris, France", R.id.action_set_default);
        assertShows("Paris, France", WeatherUtils.loadLocations(app).get(0).getKey());
        // A null city opens the current location's menu. Choosing default stores position -1 and
        // keeps Hanoi across the restart.
        menu(openManager(), null, R.id.action_set_default);
        assertEquals(-1, prefs.getInt(AppPrefs.DEFAULT_LOCATION_POSITION, -1));
        assertShows("Hanoi, Vietnam", "home");
        restart();
        assertShows("Hanoi, Vietnam", "home");
    }

    /**
     * Destroys the activity through pause, stop and destroy, then launches a new one with location
     * refused again. activity is replaced because every helper reads it.
     */
    private void restart() {
        controller.pause().stop().destroy();
        controller = launch();
        activity = controller.get();
        answerPermission(false);
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an AlertDialog such as the
     * delete confirmation.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> true);
    }

    /** The drawable shown by the first location icon under the view. */
    private static int icon(View view) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so tests compare it
        // with an R.drawable id.
        return shadowOf(((ImageView) view.findViewById(R.id.iv_location)).getDrawable()).getCreatedFromResId();
    }

    private void home() {
        launchRefusingLocation();
        assertShows("Hanoi, Vietnam", "home");
    }

    private void launchRefusingLocation() {
        // AsyncTasks (the IP location lookup) run in turn on the main looper, so a screen closed just
        // before a lookup starts is gone when its answer arrives, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        pastFirstLaunch();
        controller = launch();
        activity = controller.get();
        answerPermission(false);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private Fragment openManager() {
        activity.findViewById(R.id.nav_manager_location).performClick();
        pump(() -> top() instanceof ManagerLocationFragment);
        return top();
    }

    /** Adds a city through the search screen opened from the manager's "add location". */
    private void addCity(String query, String city) {
        // The manager instance is kept so the final wait ends only when that same fragment is back
        // on top.
        Fragment manager = top();
        manager.getView().findViewById(R.id.ll_add_location).performClick();
        pump(() -> top() instanceof SearchLocationFragment);
        Fragment search = top();
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery(query, false);
        // pump polls until a result row holds exactly the expected text, so the query may be
        // partial, as "par" is.
        pump(() -> rows(search).contains(city));
        click(search, city);
        pump(() -> top() == manager);
    }

    /**
     * Collects texts only from children currently laid out in the list, so items not bound as
     * views are missing.
     */
    private List<String> rows(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_location);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(texts(list.getChildAt(i)));
        }
        return out;
    }

    private View row(Fragment fragment, String city) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_location);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(city)) {
                return list.getChildAt(i);
            }
        }
        // A missing city fails with the listed rows in the message.
        throw new AssertionError(city + " not in " + rows(fragment));
    }

    private void click(Fragment fragment, String city) {
        row(fragment, city).performClick();
        pump(() -> true);
    }

    /** Clicks an item of the row's "more" menu (the current location's when city is null). */
    private void menu(Fragment fragment, String city, int item) {
        View row = city == null ? fragment.getView() : row(fragment, city);
        row.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible in the menu, so a hidden option fails here instead of being
        // invoked.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // The popup's listener is called with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        pump(() -> true);
    }

    /** Waits until the main screen shows the city and, in its three tabs, the weather cached under prefix. */
    private void assertShows(String city, String prefix) {
        try {
            // Polls until the main fragment is on top and shows the city with the weather cached
            // under prefix.
            pump(() -> top() instanceof MainFragment && shows((MainFragment) top(), city, prefix));
        } catch (AssertionError e) {
            // pump's AssertionError is replaced by one naming the texts on screen, for a clearer
            // failure.
            throw new AssertionError(city + " not shown: " + texts(activity.findViewById(R.id.layout_main)));
        }
    }

    private boolean shows(MainFragment main, String city, String prefix) {
        File dir = WeatherRepository.getCacheDir(app);
        CurrentWeather now = WeatherRepository.parseCurrentWeather(read(new File(dir, prefix + "_current.json")));
        List<HourlyForecast> hours = WeatherRepository.parseHourlyForecasts(read(new File(dir, prefix + "_hourly.json")));
        List<DailyForecast> days = WeatherRepository.parseDailyForecasts(read(new File(dir, prefix + "_daily.json")));
        // read() yields null for a missing file. A null parse result or no third tab yet returns
        // false, which keeps pump polling.
        if (now == null || hours == null || days == null || main.getTabFragment(2) == null) {
            return false;
        }
        // Only the first hourly and first daily entries are compared, each formatted in the time
        // zone of its own time. Hourly uses the app's time pattern plus dd/MM/yyyy, and daily uses
        // EEEE, MMM dd.
        HourlyForecast hour = hours.get(0);
        DailyForecast day = days.get(0);
        List<String> today = texts(main.getTabFragment(0).getView());
        List<String> hourly = texts(main.getTabFragment(1).getView());
        List<String> daily = texts(main.getTabFragment(2).getView());
        return city.equals(text(activity, R.id.text_location))
                && today.contains(UnitFormatter.toUserTemperature(now.temperature) + "°")
                && today.contains(now.description)
                && hourly.contains(WeatherRepository.formatTime(TimeUtils.getTimeZoneId(hour.time), hour.time,
                WeatherUtils.getTimeFormatPattern() + " dd/MM/yyyy"))
                && daily.contains(WeatherRepository.formatTime(TimeUtils.getTimeZoneId(day.time), day.time,
                "EEEE, MMM dd"))
                && daily.contains(day.description);
    }

    /**
     * Any failure while reading, a missing file included, gives null instead of throwing.
     */
    private static String read(File file) {
        try {
            return WeatherRepository.readFile(file.getPath());
        } catch (Exception e) {
            return null;
        }
    }
}
