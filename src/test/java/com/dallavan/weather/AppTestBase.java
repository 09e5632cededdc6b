/*
 * Shared base for the Robolectric tests. Before each test the local weather server is started once
 * and reused, its port is published in the weather.server system property, and the Application and
 * AppPrefs are fetched. After each test the service is destroyed and the singletons and static
 * flags are reset. Robolectric only records startService calls, so pump() and idleFor() hand each
 * recorded WeatherService intent to one ServiceController, creating it on the first. Tests chain
 * launch(), answerPermission() and pump() and read the screen with text() and texts().
 */
package com.dallavan.weather;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bstech.weatherlib.listener.WeatherListenerManager;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.widget.BaseWidget;
import com.weather.nabilbnh.R;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the device would: the weather server stand-in on a free loopback port, services
 * that the app starts delivered to one WeatherService, and the main looper turned until a
 * condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server is started on first use and then shared by later tests; nothing here
     * stops it.
     */
    private static WeatherServer server;

    protected Application app;
    protected AppPrefs prefs;
    /**
     * Null until the first WeatherService intent is delivered; every later intent goes to the same
     * instance.
     */
    protected ServiceController<WeatherService> service;
    /** The activity that launch() started last. */
    protected ActivityController<MainActivity> controller;
    private int startId;

    @Before
    public void startServerAndApp() {
        if (server == null) {
            // Port 0 lets the system pick a free port; getPort() reports the one bound.
            server = WeatherServer.start(0);
        }
        // Set in every test before any activity or service starts, so it is in place for code that
        // reads weather.server.
        System.setProperty("weather.server", "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance();
    }

    @After
    public void resetStatics() {
        // Destroying the service runs what is left on the main looper, which may read AppPrefs.
        if (service != null) {
            service.destroy();
        }
        // Singletons outlive a test in Robolectric's sandbox: drop them so the next test starts clean.
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        // A load still running posts its result later; with no listener left it reaches no old service.
        ((Map<?, ?>) ReflectionHelpers.getField(WeatherListenerManager.getInstance(), "listeners")).clear();
        // Dexter's singleton and the billing library's list of open clients are static too, so
        // they are cleared for the same reason.
        ReflectionHelpers.setStaticField(com.karumi.dexter.Dexter.class, "instance", null);
        ((List<?>) ReflectionHelpers.getStaticField(com.android.billingclient.api.BillingClient.class, "OPEN_CLIENTS")).clear();
        // Static fields of the app keep their values while the class stays loaded; they go back to
        // the values the tests start from.
        MainActivity.messageHandler = null;
        MainActivity.pendingRestore = true;
        MainActivity.autoDetectLocation = true;
        BaseWidget.isLoading = false;
        BaseWidget.updateClockOnly = false;
    }

    /** Skips the first-launch unit setup, as after an earlier launch. */
    protected void pastFirstLaunch() {
        prefs.setBoolean("setup_unit_value", false);
    }

    protected void grantLocation(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Permission, an enabled GPS provider and a known fix are all set, so a location lookup
        // can succeed.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        simulateLocation(lat, lon);
    }

    protected void simulateLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow keeps it as the last known location and passes it to listeners already
        // registered.
        shadowOf(lm).simulateLocation(location);
    }

    protected ActivityController<MainActivity> launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs create through resume; one pump then runs what those steps posted and
        // delivers any service they started.
        pump(() -> true);
        return controller;
    }

    /** Answers Dexter's permission request the way the user would. */
    protected void answerPermission(boolean grant) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Earlier started activities are skipped and consumed; only Dexter's request screen is
        // answered.
        while (intent != null && !DexterActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            fail("Dexter asked for no permission");
        }
        // fail() throws, so this runs only with Dexter's intent; building the activity lets it
        // issue its request before the answer.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        pump(() -> true);
        if (grant) {
            // Granted before the result is sent, so a later permission check agrees with the
            // result.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ((DexterActivity) dexter).onRequestPermissionsResult(42,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Launches past the first launch, refuses the location permission and waits for the IP city's weather. */
    protected MainActivity launchOnIpLocation() {
        pastFirstLaunch();
        MainActivity activity = launch().get();
        answerPermission(false);
        pump(() -> text(activity, R.id.text_temperature).length() > 0);
        return activity;
    }

    /** Turns the main looper, hands started services to WeatherService, until the condition holds. */
    protected void pump(BooleanSupplier until) {
        // A wall-clock limit of 15 s; a condition never met ends in an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round moves the main looper's clock 100 ms and runs what falls due. It then
            // sleeps 20 ms of real time so background work such as network calls can progress, so
            // a load that needs 1 s of looper time takes about ten rounds.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            deliverStartedServices();
            if (until.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void idleFor(Duration duration) {
        // Moves the looper clock once by the whole duration and delivers services, with no
        // condition and no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        deliverStartedServices();
    }

    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for any other service, or with no component, are dropped from the queue.
            if (intent.getComponent() == null
                    || !WeatherService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                // The first intent creates the service; it and each later intent then go through
                // startCommand with a new id: 1, 2, 3 and so on.
                service = Robolectric.buildService(WeatherService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Every visible text under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
