/*
 * Hosts the weather app's main screen. It shows either a unit-setup fragment or the main weather
 * fragment, works out the home location, and hands it to that fragment or to WeatherService. The
 * location comes from a saved model (reused for up to 60 seconds in auto-detect mode, or the
 * user's chosen default), from a one-shot fused or LocationManager fix, or, as a fallback, from an
 * IP geolocation lookup run on a background thread; each successful path ends in
 * updateHomeWeather. The fields homeLocation, skipNextLoad and usingIpLocation carry state between
 * these asynchronous callbacks, and the static messageHandler lets other code request a reload or
 * report a failed location. For non-premium users it also loads ads, and it queries, offers and
 * launches the remove-ads in-app purchase through BillingManager.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dallavan.core.ExitDialog;
import com.dallavan.core.InterstitialLoader;
import com.dallavan.core.OnExitListener;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.billing.BillingManager;
import com.dallavan.weather.billing.BillingProducts;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppLog;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.data.WeatherRepository;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.weather.nabilbnh.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnNextListener so the setup fragment can hand control back through onNext, which
 * builds the main screen.
 */
public class MainActivity extends AppCompatActivity implements SetupUnitValueFragment.OnNextListener {

    /**
     * Message codes for messageHandler. MSG_RELOAD runs refreshLocation(false), and
     * MSG_RELOAD_SKIP_CACHE does the same after setting skipNextLoad. MSG_LOCATION_FAILED falls
     * back to the IP lookup unless no provider is on or the IP path is already in use.
     */
    public static final int MSG_RELOAD = 122;
    public static final int MSG_RELOAD_SKIP_CACHE = 123;
    public static final int MSG_LOCATION_FAILED = 124;
    /**
     * Set from the current setting when the class loads; checkLocationOnResume compares it with
     * the setting at that moment to choose between a forced refresh and a fresh detection.
     */
    public static boolean autoDetectLocation = WeatherUtils.isAutoDetectLocation();
    /**
     * Created in initMainScreen and cleared in onDestroy, so it is null before the main screen
     * exists and after the activity is destroyed; senders must check it for null.
     */
    public static Handler messageHandler = null;
    public static boolean pendingRestore = true;
    private static final String TAG = "WeatherApp";
    /**
     * Fused request timing: updates are requested every 10 seconds and accepted no faster than
     * every 5, although both location callbacks stop updates after the first fix.
     */
    private static final long LOCATION_UPDATE_INTERVAL_MS = 10000;
    private static final long LOCATION_FASTEST_INTERVAL_MS = 5000;

    private AppPrefs prefs;
    private ExitDialog nativeAd;
    private SkuDetails removeAdsPurchase;
    /**
     * Localized prices from the SKU details query; they stay empty until that query succeeds, and
     * while empty showPurchaseDialog leaves the layout's own text in place.
     */
    private String removeAdsPrice = "";
    private String removeAdsDefaultPrice = "";
    /**
     * Set by MSG_RELOAD_SKIP_CACHE. While it is true, refreshLocation leaves the refresh spinner
     * off, and showNetworkErrorDialog clears it and skips its dialog once; the live-location
     * branches also reset it.
     */
    private boolean skipNextLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = AppPrefs.getInstance();
        // Billing setup is asynchronous; when it finishes, queryPurchases fills the price fields
        // that the purchase dialog reads.
        setupBilling();

        // The exit dialog's listener finishes the activity, so a back press that reaches this
        // dialog leaves the app through it.
        nativeAd = new ExitDialog.Builder(this, getString(R.string.ad_native_id), new OnExitListener() {
            @Override
            public void onExit() {
                finish();
            }
        }).setPremium(MyApplication.isPremium).setCancelable(false).build();

        if (!MyApplication.isPremium) {
            // Auto-show is off, so the loaded interstitial appears only when showInterstitialAd is
            // called; for premium users no loader is built and interstitialAd stays null.
            interstitialAd = new InterstitialLoader(this).setAdUnitId(getString(R.string.admob_full_id)).setAutoShow(false);
            interstitialAd.load();
        }
        // The location clients and the placeholder homeLocation must exist before initMainScreen,
        // which can start a location refresh at once.
        initLocationClients();
        // When the setup_unit_value flag is set, the setup fragment is shown and initMainScreen
        // waits until that fragment calls onNext.
        if (prefs.getBoolean("setup_unit_value", false)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, SetupUnitValueFragment.newInstance(this)).commit();
        } else {
            initMainScreen();
        }
    }

    private void setupBilling() {
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Runs once the billing client has connected; SKU details are only queried after
                // that.
                queryPurchases();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                AppLog.debug(TAG, "onPurchasesUpdated");
                // Any purchase of the remove-ads SKU turns premium on in memory and in prefs; if
                // the main fragment is showing, its ads are hidden and showLocation(null) reloads
                // it.
                for (Purchase purchase : purchases) {
                    if ("com.top.weather.remove_ads".equals(purchase.getSku())) {
                        AppLog.info(TAG, "You are Premium! Congratulations!!!");
                        MyApplication.isPremium = true;
                        prefs.setBoolean("is_premium", true);
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                        if (f instanceof MainFragment) {
                            MainFragment mainFragment = (MainFragment) f;
                            mainFragment.hideAds();
                            mainFragment.showLocation(null);
                        }
                    }
                }
            }

            @Override
            public void onConsumeFinished(String b, int responseCode) {
            }
        });
    }

    private void queryPurchases() {
        // Requests in-app SKU details for every product in BillingProducts' list, and keeps the
        // remove-ads SKU and its reference price.
        billingManager.querySkuDetailsAsync("inapp", BillingProducts.getSkuList(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetails) {
                // Response code 0 is the billing library's OK code; on any other code, or a null
                // list, the price fields keep their earlier values.
                if (responseCode.getResponseCode() == 0 && skuDetails != null) {
                    for (SkuDetails skuDetail : skuDetails) {
                        String sku = skuDetail.getSku();
                        String price = skuDetail.getPrice();
                        if ("com.top.weather.remove_ads".equals(sku)) {
                            removeAdsPurchase = skuDetail;
                            removeAdsPrice = price;
                        } else if ("com.top.weather.remove_ads.def".equals(sku)) {
                            removeAdsDefaultPrice = price;
                        }
                    }
                }
            }
        });
    }

    public void showInterstitialAd() {
        // No interstitial is shown for premium users, or in sessions where the loader was never
        // created.
        if (MyApplication.isPremium) {
            return;
        }
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.show();
    }

    /**
     * Shows the purchase dialog on every third call, but only once at least 72 hours (259200000
     * ms) have passed since the user last declined. display_count starts at 1 and goes up on each
     * call that passes the time check: counts 1 and 2 only increment, count 3 shows the dialog and
     * stores 4, and it shows again at 6, 9 and so on. last_interval_time defaults to 0, so the
     * time check passes until the first decline.
     */
    public void maybeShowPurchasePrompt() {
        if (MyApplication.isPremium) {
            return;
        }
        long lastIntervalTime = prefs.getLong("last_interval_time", 0L);
        if (System.currentTimeMillis() - lastIntervalTime < 259200000L) {
            return;
        }
        int number = prefs.getInt("display_count", 1);
        if (number % 3 == 0) {
            showPurchaseDialog();
        }
        prefs.setInt("display_count", number + 1);
    }

    @SuppressLint("SetTextI18n")
    public void showPurchaseDialog() {
        // Builds the remove-ads offer from a custom layout; the dialog is final so the click
        // listeners below can dismiss it.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogLayout = inflater.inflate(R.layout.dialog_in_app_purchase, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialogLayout);
        final Dialog dialog = builder.create();

        TextView textPrice = dialogLayout.findViewById(R.id.text_price);
        if (!removeAdsPrice.isEmpty()) {
            textPrice.setText(getString(R.string.lib_rate_buy) + " " + removeAdsPrice);
        }

        // When known, the reference price is shown struck through next to the real price;
        // otherwise its view is hidden completely.
        TextView textDefPrice = dialogLayout.findViewById(R.id.text_price_def);
        if (!removeAdsDefaultPrice.isEmpty()) {
            textDefPrice.setText(removeAdsDefaultPrice);
            textDefPrice.setPaintFlags(textDefPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textDefPrice.setVisibility(View.VISIBLE);
        } else {
            textDefPrice.setVisibility(View.GONE);
        }

        TextView textNo = dialogLayout.findViewById(R.id.text_no_thank);
        textNo.setText(Html.fromHtml("<u>" + getString(R.string.lib_rate_dialog_no) + "</u>"));
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores the current time, which starts the 72-hour pause in
                // maybeShowPurchasePrompt.
                prefs.setLong("last_interval_time", System.currentTimeMillis());
                dialog.dismiss();
            }
        });

        // Tapping the price text starts the purchase and closes the dialog.
        dialogLayout.findViewById(R.id.text_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void purchaseRemoveAds() {
        // Launches the billing flow with the SKU details saved by queryPurchases;
        // removeAdsPurchase is set only after that query has returned the remove-ads SKU.
        billingManager.initiatePurchaseFlow(removeAdsPurchase);
    }

    private BillingManager billingManager;

    @SuppressLint("HandlerLeak")
    private void initMainScreen() {
        // The main fragment replaces whatever is in layout_main before the first location refresh
        // is requested.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_main, new MainFragment()).commit();
        // refreshLocation(true) runs whether permission is granted or denied; without permission
        // it takes the IP lookup path.
        if (hasLocationPermission()) {
            refreshLocation(true);
        } else {
            Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new BasePermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    super.onPermissionGranted(response);
                    refreshLocation(true);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    super.onPermissionDenied(response);
                    refreshLocation(true);
                }
            }).check();
        }

        // A no-argument Handler uses the looper of the thread running initMainScreen; each call to
        // initMainScreen replaces the previously published handler.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOAD:
                        refreshWeather();
                        break;
                    case MSG_RELOAD_SKIP_CACHE:
                        skipNextLoad = true;
                        refreshWeather();
                        break;
                    case MSG_LOCATION_FAILED:
                        // Gives up with a no-data message when no provider is enabled or the IP
                        // lookup has already been tried; otherwise it tries the IP lookup.
                        if (!isLocationProviderEnabled() || usingIpLocation) {
                            hideLoading();
                            showNoDataMessage();
                        } else {
                            fetchLocationFromIp();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void showNoDataMessage() {
        // With a network, the failure is reported as missing data in a dialog; without one, only a
        // short toast appears.
        if (WeatherUtils.isNetworkAvailable(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.title_no_data)
                    .setMessage(R.string.msg_no_data)
                    .setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Central location refresh. In auto-detect mode with a network, a non-forced call within 60
     * seconds of the last recorded live fix reuses the saved home_location_model; any other call
     * requests a live fix or falls back to the IP lookup. In default-location mode it loads the
     * saved default model. Example: the fix time is stored at T, so a call with isForceLoad false
     * at T+30 s uses the cache, while a call at T+90 s, or any forced call, fetches again.
     */
    public void refreshLocation(boolean isForceLoad) {
        // The spinner is turned on unless this reload came through MSG_RELOAD_SKIP_CACHE.
        if (!skipNextLoad) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
            if (f instanceof MainFragment) {
                ((MainFragment) f).setRefreshing(true);
            }
        }
        if (WeatherUtils.isAutoDetectLocation()) {
            AppLog.info(TAG, "auto detect location");
            // State 0 marks a live lookup, which makes updateHomeWeather record the fetch time;
            // cached models get state 1 and so do not restart the 60-second window.
            homeLocation.state = 0;
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (!isForceLoad && System.currentTimeMillis() - prefs.getLong("last_time_get_home_location", 0L) < 60 * 1000) {
                    try {
                        AppLog.info(TAG, "load from cache");
                        String saveLocationString = prefs.getString("home_location_model", null);
                        if (!TextUtils.isEmpty(saveLocationString)) {
                            homeLocation = WeatherUtils.parseLocationModel(saveLocationString);
                            homeLocation.state = 1;
                            // A cached model without a key is not used, and the code goes on to a
                            // live fix.
                            if (!TextUtils.isEmpty(homeLocation.getKey())) {
                                showLoading();
                                // updateHomeWeather runs 500 ms later on this thread; the return
                                // skips the live-fix branch below.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateHomeWeather();
                                    }
                                }, 500);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Live fix. With permission and an enabled provider, the fused client is used.
                // With the provider off, a forced call asks the user to enable GPS, while a
                // non-forced reload goes straight to the IP lookup. Without permission, only the
                // IP lookup is possible.
                skipNextLoad = false;
                if (hasLocationPermission()) {
                    if (isLocationProviderEnabled()) {
                        startLocationUpdates();
                    } else {
                        if (isForceLoad) {
                            promptEnableGps();
                        } else {
                            fetchLocationFromIp();
                        }
                    }
                } else {
                    fetchLocationFromIp();
                }
            } else {
                // Offline: the saved model is shown, then the Wi-Fi settings are offered; the
                // result returns through onActivityResult with REQUEST_NETWORK_SETTINGS.
                loadCachedLocation();
                promptNetworkSettings();
            }
        } else {
            try {
                // Default-location mode uses the model the user saved, marked type 0 as the home
                // entry; if nothing is saved, no load happens here.
                String saveLocationString = prefs.getString("default_location_model", null);
                if (!TextUtils.isEmpty(saveLocationString)) {
                    homeLocation = WeatherUtils.parseLocationModel(saveLocationString);
                    AppLog.debug("xxxxxxxx 33333", homeLocation.name);
                    homeLocation.setType(0);
                    showLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The network is checked again after the delay; if offline, the saved
                            // model and the settings prompt are used instead.
                            if (WeatherUtils.isNetworkAvailable(getApplicationContext())) {
                                skipNextLoad = false;
                                updateHomeWeather();
                            } else {
                                loadCachedLocation();
                                promptNetworkSettings();
                            }
                        }
                    }, 500);
                }
            } catch (JSONException e) {
                // A default model that cannot be parsed falls back to the IP lookup.
                e.printStackTrace();
                fetchLocationFromIp();
            }
        }
    }

    /**
     * Reads the saved model for the current mode and, if it parses and has a key, shows it after
     * 500 ms with state 1, so no fetch time is recorded. An empty string, a model without a key,
     * or a JSON error leaves homeLocation unchanged.
     */
    private void loadCachedLocation() {
        try {
            String saveLocationString;
            if (WeatherUtils.isAutoDetectLocation()) {
                saveLocationString = prefs.getString("home_location_model", null);
            } else {
                saveLocationString = prefs.getString("default_location_model", null);
            }
            if (!TextUtils.isEmpty(saveLocationString)) {
                homeLocation = WeatherUtils.parseLocationModel(saveLocationString);
                homeLocation.state = 1;
                if (!TextUtils.isEmpty(homeLocation.getKey())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateHomeWeather();
                        }
                    }, 500);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initLocationClients() {
        // Placeholder home model with a fixed key. The fused and IP paths replace it with new
        // objects, while the LocationManager listener edits it in place.
        homeLocation = new LocationModel();
        homeLocation.setKey("current_location");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                AppLog.debug("xxxxxxx", "activity onLocationChanged");
                if (location != null) {
                    // The distance check runs before the coordinates are overwritten, so it
                    // compares the new fix with the previous home position; more than 20 km away
                    // sets state 2.
                    if (isFarFromHome(location.getLatitude(), location.getLongitude())) {
                        homeLocation.state = 2;
                    }
                    homeLocation.setLatitude(location.getLatitude());
                    homeLocation.setLongitude(location.getLongitude());

                    String address = WeatherUtils.getAddress(getApplicationContext(), homeLocation.getLatitude(), homeLocation.getLongitude());
                    // A non-empty geocoded address becomes the display name; otherwise the earlier
                    // name is kept.
                    if (!TextUtils.isEmpty(address)) {
                        homeLocation.name = address;
                    }
                    updateHomeWeather();
                    // Updates are removed after the first fix, so this listener acts once per
                    // registration.
                    locationManager.removeUpdates(locationListener);
                } else {
                    fetchLocationFromIp();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String s) {
                AppLog.debug("xxxxxxx", "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String s) {
                AppLog.debug("xxxxxxx", "onProviderDisabled");
                // If the provider is turned off while waiting, the IP lookup takes over.
                fetchLocationFromIp();
            }
        };

        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        // Fused callback. It builds a new model from the batch's last location, marks it state 2
        // if it is more than 20 km from the previous home, names it by geocoding, and stops
        // updates after this first result.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                AppLog.info(TAG, "onLocationResult");
                lastLocation = result.getLastLocation();
                boolean isFar = isFarFromHome(lastLocation.getLatitude(), lastLocation.getLongitude());
                homeLocation = new LocationModel();
                if (isFar) {
                    homeLocation.state = 2;
                }
                homeLocation.setLatitude(lastLocation.getLatitude());
                homeLocation.setLongitude(lastLocation.getLongitude());

                String address = WeatherUtils.getAddress(getApplicationContext(), homeLocation.getLatitude(), homeLocation.getLongitude());
                if (!TextUtils.isEmpty(address)) {
                    homeLocation.name = address;
                }

                // In auto-detect mode the result is the home entry (type 0); otherwise it becomes
                // type 1 with a key taken from the current time in milliseconds, so each fix gets
                // its own key.
                if (WeatherUtils.isAutoDetectLocation()) {
                    homeLocation.setType(0);
                } else {
                    homeLocation.setType(1);
                    homeLocation.setKey("" + System.currentTimeMillis());
                }
                updateHomeWeather();
                removeLocationCallback();
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // When the fused provider reports that no location is available, updates stop and
                // the IP lookup takes over.
                if (!locationAvailability.isLocationAvailable()) {
                    AppLog.info(TAG, "onLocationAvailability");
                    fetchLocationFromIp();
                    removeLocationCallback();
                }
            }
        };
        // High-accuracy request; the same request is wrapped in settingsRequest so the device
        // settings can be checked against it before updates start.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    private LocationManager locationManager;
    private LocationListener locationListener;
    private FusedLocationProviderClient fusedClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private LocationCallback locationCallback;
    private Location lastLocation;
    private LocationModel homeLocation;
    /**
     * True while the IP lookup is the active source; MSG_LOCATION_FAILED uses it so the IP path is
     * not tried twice. fetchLocationFromIp sets it and startLocationUpdates clears it.
     */
    private boolean usingIpLocation = false;

    /**
     * Checks the device location settings first. On success, fused updates are requested on the
     * calling thread's looper; on failure, the status code picks the next step.
     */
    public void startLocationUpdates() {
        usingIpLocation = false;
        showLoading();
        settingsClient.checkLocationSettings(settingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            @SuppressLint("MissingPermission")
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                AppLog.info(TAG, "location setting success");
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onFailure(@NonNull Exception e) {
                // The settings client reports failures as an ApiException, whose status code
                // selects the branch.
                int statusCode = ((ApiException) e).getStatusCode();
                AppLog.info(TAG, "location setting fail " + statusCode);
                switch (statusCode) {
                    // Resolution shows the system dialog. Its answer arrives in onActivityResult
                    // as REQUEST_LOCATION_RESOLUTION, where OK retries refreshLocation(false) and
                    // any other result uses the IP lookup. Send and cast exceptions are ignored.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(MainActivity.this, REQUEST_LOCATION_RESOLUTION);
                        } catch (IntentSender.SendIntentException sie) {
                        } catch (ClassCastException cce) {
                        }
                        break;
                    // The settings cannot be changed on this device, so the IP lookup is used.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        fetchLocationFromIp();
                        break;
                    default:
                        usingIpLocation = false;
                        // Other codes fall back to the platform network provider, at most every
                        // 2000 ms with no minimum distance; the listener removes itself after one
                        // fix.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                        break;
                }
            }
        });
    }

    /**
     * Stops fused updates; called after each fused result, when availability is lost, and in
     * onDestroy. The completion listener does nothing.
     */
    public void removeLocationCallback() {
        fusedClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    /**
     * Fetches the IP geolocation JSON on a background thread and passes it to parseIpLocationJson
     * on the main thread. The weak reference lets the activity be collected while the request
     * runs; if it has been, the result is dropped.
     */
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<MainActivity> activityRef;

        IpLocationTask(MainActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchIpInfo(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleIpInfo(result);
        }

        protected String fetchIpInfo(Void... voids) {
            return WeatherRepository.fetchUrl("http://ip-api.com/json");
        }

        protected void handleIpInfo(String ipInfo) {
            super.onPostExecute(ipInfo);
            MainActivity context = activityRef.get();
            if (context != null) {
                context.parseIpLocationJson(ipInfo);
            }
        }
    }

    /**
     * Runs the IP lookup only when a network is available; offline the call does nothing. The
     * thread-pool executor lets it run alongside other AsyncTasks rather than waiting on the
     * serial default executor.
     */
    private void fetchLocationFromIp() {
        if (WeatherUtils.isNetworkAvailable(this)) {
            AppLog.info(TAG, "getLocationFromIp");
            showLoading();
            usingIpLocation = true;
            new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds a new home model from the lat, lon, city and country fields; for example, city Paris
     * and country France give the name "Paris, France". Type and key follow the same rule as the
     * fused callback. An empty response only calls hideLoading, and a missing or malformed field
     * throws JSONException, which stops the fragment's refresh spinner.
     */
    private void parseIpLocationJson(String ipInfo) {
        if (ipInfo == null) {
        } else if (TextUtils.isEmpty(ipInfo)) {
            hideLoading();
        } else {
            try {
                JSONObject jObject = new JSONObject(ipInfo);
                homeLocation = new LocationModel();
                homeLocation.setLatitude(jObject.getDouble("lat"));
                homeLocation.setLongitude(jObject.getDouble("lon"));

                String address = jObject.getString("city") + ", " + jObject.getString("country");
                homeLocation.name = address;

                if (WeatherUtils.isAutoDetectLocation()) {
                    homeLocation.setType(0);
                } else {
                    homeLocation.setType(1);
                    homeLocation.setKey("" + System.currentTimeMillis());
                }
                updateHomeWeather();
                // Saved as cur_city_name; the field was already read above, so it cannot fail
                // here.
                prefs.setString("cur_city_name", jObject.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (f instanceof MainFragment) {
                    ((MainFragment) f).setRefreshing(false);
                }
            }
        }
    }

    /**
     * Each successful location path ends here. Only models with state 0 record
     * last_time_get_home_location, which opens the 60-second cache window in refreshLocation. With
     * the main fragment showing, the model is displayed directly; otherwise it is sent to
     * WeatherService with the home-weather action.
     */
    public void updateHomeWeather() {
        AppLog.debug("xxxxxx", "updateHomeWeather");
        if (homeLocation.state == 0) {
            prefs.setLong("last_time_get_home_location", System.currentTimeMillis());
        }
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (f instanceof MainFragment) {
            ((MainFragment) f).showLocation(homeLocation);
        } else {
            Intent intent = new Intent(this, WeatherService.class);
            intent.putExtra("LocationModel", homeLocation);
            intent.setAction("action_weather_home");
            startService(intent);
        }
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public boolean isLocationProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Non-cancelable prompt. OK opens the location settings, and the return reaches
     * onActivityResult as REQUEST_GPS_SETTINGS, which starts updates if a provider is now on and
     * otherwise uses the IP lookup. Cancel uses the IP lookup at once.
     */
    public void promptEnableGps() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialog);
        alertDialogBuilder
                .setMessage(R.string.msg_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                fetchLocationFromIp();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void promptNetworkSettings() {
        showNetworkErrorDialog(REQUEST_NETWORK_SETTINGS);
    }

    /**
     * The request code decides what onActivityResult does after the user returns from Wi-Fi
     * settings: REQUEST_NETWORK_SETTINGS reloads, and REQUEST_RECHECK_LOCATION reruns
     * checkLocationOnResume. A pending skipNextLoad uses up this call with no dialog, and Cancel
     * only stops the spinner.
     */
    public void showNetworkErrorDialog(final int requestCode) {
        if (skipNextLoad) {
            skipNextLoad = false;
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_not_found)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), requestCode);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                                if (f instanceof MainFragment) {
                                    ((MainFragment) f).setRefreshing(false);
                                }
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A non-forced refresh, so in auto-detect mode a home location fixed within the last 60
     * seconds is reused.
     */
    public void refreshWeather() {
        refreshLocation(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started on every onStart with no action set, unlike the home-weather and notification
        // starts.
        startService(new Intent(this, WeatherService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static handler is cleared so messages can no longer reach this instance; both
        // location sources are stopped and the billing connection is released.
        messageHandler = null;
        locationManager.removeUpdates(locationListener);
        removeLocationCallback();
        Log.d(TAG, "Destroying helper.");
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Request codes passed to startActivityForResult and startResolutionForResult and matched in
     * onActivityResult.
     */
    private static final int REQUEST_GPS_SETTINGS = 100;
    private static final int REQUEST_NETWORK_SETTINGS = 101;
    private static final int REQUEST_LOCATION_RESOLUTION = 102;
    private static final int REQUEST_RECHECK_LOCATION = 103;

    private InterstitialLoader interstitialAd;

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the given point is more than 20000 m (20 km) from the current home model;
     * with no home model it counts as far. Example: a fix 25 km away gives true and one 5 km away
     * gives false, and for a true result the callers mark the new model state 2.
     */
    private boolean isFarFromHome(double currentLat, double currentLon) {
        if (homeLocation == null) {
            return true;
        }
        Location locationA = new Location("point A");
        locationA.setLatitude(currentLat);
        locationA.setLongitude(currentLon);

        Location locationB = new Location("point B");
        locationB.setLatitude(homeLocation.getLatitude());
        locationB.setLongitude(homeLocation.getLongitude());

        float distance = locationA.distanceTo(locationB);
        AppLog.debug(TAG, distance + "m");
        return distance > 20000;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                if (isLocationProviderEnabled()) {
                    startLocationUpdates();
                } else {
                    fetchLocationFromIp();
                }
                break;
            // Back from Wi-Fi settings. With a network, ads are reloaded and the location is
            // refreshed, forced in auto-detect mode; without one, the spinner stops and a toast is
            // shown.
            case REQUEST_NETWORK_SETTINGS:
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (WeatherUtils.isNetworkAvailable(this)) {
                    if (!MyApplication.isPremium && interstitialAd != null) {
                        interstitialAd.load();
                    }
                    if (f instanceof MainFragment) {
                        ((MainFragment) f).loadAdBanner();
                    }
                    if (WeatherUtils.isAutoDetectLocation()) {
                        refreshLocation(true);
                    } else {
                        refreshWeather();
                    }
                } else {
                    if (f instanceof MainFragment) {
                        ((MainFragment) f).setRefreshing(false);
                    }
                    Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_LOCATION_RESOLUTION:
                if (resultCode == RESULT_OK) {
                    refreshLocation(false);
                } else {
                    fetchLocationFromIp();
                }
                break;
            // Reruns the check, which can show the network dialog again until a network is
            // available.
            case REQUEST_RECHECK_LOCATION:
                checkLocationOnResume();
                break;
            default:
                break;
        }
    }

    /**
     * Asks WeatherService to start its notification through the action_start_notification action.
     */
    public void startNotificationService() {
        Intent intent = new Intent(this, WeatherService.class);
        intent.setAction("action_start_notification");
        startService(intent);
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    /**
     * Hides loading and gives the purchase prompt a chance; each call that passes the 72-hour
     * check counts toward the every-third-call rule.
     */
    public void onWeatherLoaded() {
        hideLoading();
        maybeShowPurchasePrompt();
    }

    /**
     * Back first closes an open wallpaper fragment, quits from the setup fragment, and does
     * nothing while the main fragment's drawer is open. Otherwise premium users see the exit
     * dialog only if it has already loaded and leave at once if it has not; other users get the
     * exit dialog, whose listener finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (f instanceof WallpaperFragment) {
            ((WallpaperFragment) f).closeFragment();
            return;
        } else if (f instanceof SetupUnitValueFragment) {
            finish();
            return;
        } else if (f instanceof MainFragment && ((MainFragment) f).isDrawerOpen()) {
            return;
        }
        if (MyApplication.isPremium) {
            if (!nativeAd.showIfLoaded()) {
                finish();
            }
        } else {
            nativeAd.show();
        }
    }

    /**
     * Setup is done, so the main screen is built and the first location refresh starts.
     */
    @Override
    public void onNext() {
        initMainScreen();
    }

    /**
     * Compares the mode stored in autoDetectLocation with the current setting. Stored auto with
     * auto still on forces a refresh, and stored auto with auto now off runs detectLocation.
     * Stored off reloads the main fragment when online, or otherwise shows the network dialog,
     * which brings the user back here through REQUEST_RECHECK_LOCATION.
     */
    public void checkLocationOnResume() {
        if (autoDetectLocation) {
            if (WeatherUtils.isAutoDetectLocation()) {
                refreshLocation(true);
            } else {
                detectLocation();
            }
        } else {
            if (WeatherUtils.isNetworkAvailable(this)) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (f instanceof MainFragment) {
                    ((MainFragment) f).showLocation(null);
                }
            } else {
                showNetworkErrorDialog(REQUEST_RECHECK_LOCATION);
            }
        }
    }

    /**
     * Makes the same choice as the live-fix part of refreshLocation, but without the cache or the
     * enable-GPS prompt: a disabled provider goes straight to the IP lookup, and when offline it
     * offers the network settings.
     */
    public void detectLocation() {
        AppLog.debug("xxxxxxx", "detectLocation");
        if (WeatherUtils.isNetworkAvailable(this)) {
            skipNextLoad = false;
            if (hasLocationPermission()) {
                if (isLocationProviderEnabled()) {
                    startLocationUpdates();
                } else {
                    fetchLocationFromIp();
                }
            } else {
                fetchLocationFromIp();
            }
        } else {
            promptNetworkSettings();
        }
    }
}
