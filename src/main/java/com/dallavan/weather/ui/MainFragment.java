/*
 * Hosts the main weather screen: a three-tab pager for current, hourly and daily data, a side
 * drawer whose entries open other screens over the activity layout, a temperature unit switch, a
 * wallpaper background and an ad banner. To show a location, it registers itself with
 * WeatherListenerManager under "home" plus the location key and starts WeatherService with that
 * location. Results come back through the WeatherListener callbacks, which store the data in
 * fields and post a message to a Handler. The handler pushes each result into whichever tab
 * fragment exists, sets a loaded flag for that kind of data, and notifies MainActivity once all
 * three kinds have arrived. Tab fragments are found by the tag FragmentPagerAdapter gives them,
 * and every tab operation is skipped for a tab that has not been created yet.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.core.CoreUtils;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.util.AppLog;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.bstech.weatherlib.utils.TimeUtils;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.listener.WeatherListenerManager;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.nabilbnh.R;

import java.util.ArrayList;
import java.util.List;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

/**
 * The fragment serves as its own callback for location management, unit settings, the wallpaper
 * dialog and weather results; the screens it opens for those roles receive this instance through
 * newInstance, and WeatherListenerManager receives it on register.
 */
public class MainFragment extends Fragment implements ManagerLocationFragment.Callback, UnitSettingFragment.OnUnitChangedListener, ChangeWallpaperDialog.OnWallpaperSelectedListener, WeatherListener {
    /**
     * These views are set by ButterKnife.bind in onCreateView, so any method that touches them
     * must run after the view has been created.
     */
    @BindView(R.id.drawer_layout)
    DuoDrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.text_location)
    TextView textLocation;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.text_new_prepare)
    View textNewWarning;
    @BindView(R.id.text_new_widgets)
    View textNewWidgets;
    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;
    @BindView(R.id.iv_nav_wallpaper)
    ImageView ivNavWallpaper;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    @BindView(R.id.nav_pro_version)
    View proVersion;

    /**
     * Cached cast of the host activity, so the host must be a MainActivity.
     */
    private MainActivity mainActivity;
    private AppPrefs settings;
    private AdBannerLoader adBanner;
    /**
     * The location whose weather is on screen; its getKey() builds the "home" listener key used
     * for both register and unregister. It stays null until a location is shown or selected, and
     * it survives view recreation.
     */
    private LocationModel location;
    /**
     * Set by onLocationRemoved and compared in onCloseRequested to decide whether the removed
     * location is the one being shown.
     */
    private LocationModel pendingLocation;
    /**
     * The callbacks fill these lists in place with clear then addAll, and the handler passes these
     * same list objects to the tabs.
     */
    private List<DailyForecast> dailyForecasts = new ArrayList<>();
    private List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private CurrentWeather currentCondition;
    /**
     * There is one flag per kind of data. showLocation and selectLocation clear all three, the
     * handler sets each as its message is processed, and MainActivity.onWeatherLoaded runs once
     * all three are true.
     */
    private boolean currentLoaded = false;
    private boolean dailyLoaded = false;
    private boolean hourlyLoaded = false;
    /**
     * Tab indexes double as ViewPager positions; getItem, getPageTitle and the fragment tag lookup
     * all key on them, and TAB_COUNT must match the number of cases in getItem.
     */
    private static final int TAB_CURRENT = 0;
    private static final int TAB_HOURLY = 1;
    private static final int TAB_DAILY = 2;
    private static final int TAB_COUNT = 3;
    /**
     * Values of Message.what that the handler switches on, one per kind of data.
     */
    private static final int MSG_CURRENT_LOADED = 11;
    private static final int MSG_HOURLY_LOADED = 12;
    private static final int MSG_DAILY_LOADED = 13;
    /**
     * Request code for the Wi-Fi settings screen; onActivityResult matches it to decide whether to
     * retry loading.
     */
    private static final int REQUEST_NETWORK_SETTINGS = 14;
    /**
     * Indexed directly by the saved wallpaper number, so built-in numbers run from 0 to 13; -1 is
     * handled separately as a custom bitmap.
     */
    private int[] wallpapers = {
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11,
            R.drawable.wallpaper12,
            R.drawable.wallpaper13
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding has to come before initViews and onWallpaperSelected, because both use the bound
        // views. The saved wallpaper number defaults to 0, the first drawable.
        ButterKnife.bind(this, view);
        mainActivity = ((MainActivity) getActivity());
        settings = AppPrefs.getInstance();
        initViews();
        onWallpaperSelected(settings.getInt("wallpaper_number", 0));
        return view;
    }

    /**
     * Sets up ads, the toolbar, the drawer, the tabs and the unit switch from stored settings;
     * onCreateView calls it once per created view.
     */
    private void initViews() {

        // hideAds also calls showLocation with the current field, and that does nothing while no
        // location has been set.
        if (MyApplication.isPremium) {
            hideAds();
        } else {
            // The loader is kept in adBanner so loadAdBanner can reload it later; it exists only
            // if the user was not premium when the view was built.
            adBanner = new AdBannerLoader(getContext(), flAdBanner)
                    .setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id));
            adBanner.load();
        }

        // init toolbar
        initToolbar();

        // init drawer
        nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle
                drawerToggle = new nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle
                (getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                toolbar.setNavigationIcon(R.drawable.ic_nav);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }
        };
        // The toggle swaps the toolbar icon between the menu and back drawables as the drawer
        // closes and opens.
        drawerLayout.setDrawerListener(drawerToggle);

        // Shows the last saved location name before any weather arrives. A missing key yields an
        // empty string rather than null, so the app-name fallback in showLocationName is not taken
        // here.
        String locationName = settings.getString("cur_location_name", "");
        AppLog.debug("xxxxxxxxxx 1111", locationName);
        showLocationName(locationName);
        // init tabs
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs and a limit of 2, every tab fragment stays alive once created, so
        // getTabFragment can find any tab and not only the neighbours of the current page.
        viewPager.setOffscreenPageLimit(2);

        // init temperature switch
        switchTemperature.setTogglePadding(16, 6, 16, 6);
        // Position 0 means Celsius and position 1 the other unit; the change listener and
        // onUnitsChanged use the same mapping.
        switchTemperature.setCheckedTogglePosition(settings.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Stores the chosen unit, then makes every existing tab reload so its values are
                // recomputed in the new unit.
                settings.setBoolean("is_celsius_unit", position == 0);
                refreshAllTabs();
            }
        });

        // Both "new" badges default to true, so they show on first run and keep showing until the
        // matching drawer entry is tapped and clears its flag.
        if (settings.getBoolean("new_warning_feature", true)){
            textNewWarning.setVisibility(View.VISIBLE);
        }

        if (settings.getBoolean("new_widgets_feature", true)){
            textNewWidgets.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The handler runs on the looper of the thread that constructs the fragment, so tab updates
     * are applied there whatever thread the listener callbacks arrive on. onDestroy sets it to
     * null, and each callback checks for null so results that arrive late are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each case pushes stored data into the tab that shows it, if that tab exists; data
            // for a tab that is not yet created is not sent to it again later from here.
            switch (msg.what) {
                case MSG_CURRENT_LOADED:
                    BaseTabFragment currentFragment = getTabFragment(TAB_CURRENT);
                    if (currentFragment instanceof CurrentConditionFragment) {
                        ((CurrentConditionFragment) currentFragment).bindCondition(currentCondition, 0);
                    }
                    currentLoaded = true;
                    break;
                case MSG_HOURLY_LOADED:
                    BaseTabFragment hourlyFragment = getTabFragment(TAB_HOURLY);
                    if (hourlyFragment instanceof HourlyFragment) {
                        ((HourlyFragment) hourlyFragment).setHours(hourlyForecasts);
                    }
                    BaseTabFragment currentTab = getTabFragment(TAB_CURRENT);
                    if (currentTab instanceof CurrentConditionFragment) {
                        // The current tab shows the rain chance of the first hourly entry, so this
                        // path relies on the hourly list being non-empty.
                        HourlyForecast hourly = hourlyForecasts.get(0);
                        ((CurrentConditionFragment) currentTab).setRainProbability(hourly.rainProbability);
                    }
                    hourlyLoaded = true;
                    break;
                case MSG_DAILY_LOADED:
                    BaseTabFragment dailyFragment = getTabFragment(TAB_DAILY);
                    if (dailyFragment instanceof DailyFragment) {
                        ((DailyFragment) dailyFragment).showForecast(dailyForecasts);
                    }

                    // set sunrise, sunset
                    currentTab = getTabFragment(TAB_CURRENT);
                    if (currentTab instanceof CurrentConditionFragment) {
                        // The first daily entry supplies today's sunrise and sunset, and the time
                        // zone id is derived from that entry's time by TimeUtils.
                        DailyForecast dailyForecast = dailyForecasts.get(0);
                        ((CurrentConditionFragment) currentTab).showSunTimes(dailyForecast.sunset, dailyForecast.sunrise, TimeUtils.getTimeZoneId(dailyForecast.time));
                    }

                    dailyLoaded = true;
                    break;
            }
            // The check runs after every message, so MainActivity is told when the last of the
            // three arrives, whatever the order. For example, current then daily then hourly fires
            // on the hourly message. Any further message fires it again while all three flags stay
            // true.
            if (currentLoaded && dailyLoaded && hourlyLoaded) {
                // The activity can be gone when a queued message is finally processed, hence the
                // null check.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).onWeatherLoaded();
            }
        }
    };

    /**
     * The navigation click listener is a no-op. Only the location menu item is handled, and it
     * opens the location manager; other items return false so they fall through.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_location:
                        onNavManagerLocation();
                        return true;
                }
                return false;
            }
        });

        textLocation.setSelected(true);
    }

    /**
     * A null argument reuses the current location, which is how hideAds re-requests data; if no
     * location exists at all, it returns without touching the flags. Otherwise it clears the
     * loaded flags, shows the name, registers the listener and starts the service with the
     * location as an extra.
     */
    public void showLocation(LocationModel location) {
        if (location != null) {
            this.location = location;
        }

        if (this.location == null) return;

        currentLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;

        AppLog.debug("xxxxxxxxx 2222", this.location.name);
        showLocationName(this.location.name);

        // Registration happens before startService so the listener key is in place when the
        // service reports back.
        WeatherListenerManager.getInstance().register(this, "home" + this.location.getKey());
        Intent i = new Intent(getContext(), WeatherService.class);
        i.putExtra("LocationModel", this.location);
        i.setAction("action_weather_home");
        requireActivity().startService(i);
    }

    /**
     * Follows the same request path as showLocation for a non-null location, then checks the
     * network. The service is started even when offline, and the dialog lets the user open Wi-Fi
     * settings.
     */
    public void selectLocation(@NonNull LocationModel location) {
        this.location = location;
        currentLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;
        AppLog.debug("xxxxxxxxx 2222", this.location.name);
        showLocationName(this.location.name);

        WeatherListenerManager.getInstance().register(this, "home" + this.location.getKey());
        Intent i = new Intent(getContext(), WeatherService.class);
        i.putExtra("LocationModel", this.location);
        i.setAction("action_weather_home");
        requireActivity().startService(i);

        if (!WeatherUtils.isNetworkAvailable(requireContext())) {
            showNetworkDialog();
        }
    }

    /**
     * Re-registers and restarts the service for the current location without clearing the loaded
     * flags, so location must already be set.
     */
    public void requestWeather() {
        WeatherListenerManager.getInstance().register(this, "home" + location.getKey());
        Intent i = new Intent(getContext(), WeatherService.class);
        i.putExtra("LocationModel", location);
        i.setAction("action_weather_home");
        requireActivity().startService(i);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK opens Wi-Fi settings with
     * REQUEST_NETWORK_SETTINGS, which leads to onActivityResult; Cancel stops the refresh
     * spinners.
     */
    public void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialog);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_not_found)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_NETWORK_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setRefreshing(false);
                    }
                });
        builder.create().show();
    }

    /**
     * Applies the state to each tab that exists and whose swipe layout is set; any other tab is
     * skipped.
     */
    public void setRefreshing(boolean refreshing) {
        setTabRefreshing(TAB_CURRENT, refreshing);
        setTabRefreshing(TAB_DAILY, refreshing);
        setTabRefreshing(TAB_HOURLY, refreshing);
    }

    private void setTabRefreshing(int tab, boolean refreshing) {
        BaseTabFragment currentFragment = getTabFragment(tab);
        if (currentFragment != null && currentFragment.swipeRefresh != null) {
            currentFragment.swipeRefresh.setRefreshing(refreshing);
        }
    }

    /**
     * Asks each existing tab to reload its data, then restarts the notification service through
     * MainActivity when notifications are enabled.
     */
    public void refreshAllTabs() {
        refreshTab(TAB_CURRENT);
        refreshTab(TAB_DAILY);
        refreshTab(TAB_HOURLY);

        if (settings.getBoolean("enable_notification", false)) {
            mainActivity.startNotificationService();
        }
    }

    private void refreshTab(int position) {
        BaseTabFragment fragment = getTabFragment(position);
        if (fragment != null) {
            fragment.reloadData();
        }
    }

    /**
     * Covers all five widget provider classes, each paired with its layout; a provider is touched
     * only if at least one of its widgets is placed.
     */
    private void updateWidgets() {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);

    }

    /**
     * For a provider with placed widgets, it sets them to a fresh copy of the layout, then
     * broadcasts ACTION_APPWIDGET_UPDATE with their ids so the provider rebuilds them. With no
     * placed widgets, nothing is sent.
     */
    private void updateWidget(Class<?> widgetClass, int layoutRes) {
        Context context = requireContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
        if (appWidgetIds.length > 0) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutRes);
            ComponentName componentName = new ComponentName(context, widgetClass);
            appWidgetManager.updateAppWidget(componentName, remoteViews);
            Intent intent = new Intent(context, widgetClass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Numbers 0 to 13 index wallpapers; for example, 3 shows wallpaper3 on both the main and
     * drawer backgrounds. -1 loads the saved custom bitmap and leaves both images unchanged if
     * that bitmap is null. Any other negative number does nothing, and callers must keep positive
     * numbers within the array's 14 entries.
     */
    @Override
    public void onWallpaperSelected(int wallpaperNumber) {
        if (wallpaperNumber < 0) {
            if (wallpaperNumber == -1) {
                Bitmap bitmap = WeatherUtils.loadCustomWallpaper(requireContext());
                if (bitmap != null) {
                    ivWallpaper.setImageBitmap(bitmap);
                    ivNavWallpaper.setImageBitmap(bitmap);
                }
            }
        } else {
            ivWallpaper.setImageResource(wallpapers[wallpaperNumber]);
            ivNavWallpaper.setImageResource(wallpapers[wallpaperNumber]);
        }
    }

    /**
     * Called from the unit settings screen. It syncs the switch with the stored unit, redraws each
     * existing tab through updateUi rather than reloading, and then refreshes the placed widgets.
     */
    @Override
    public void onUnitsChanged() {
        switchTemperature.setCheckedTogglePosition(settings.getBoolean("is_celsius_unit", false) ? 0 : 1);
        refreshTabUnits(TAB_CURRENT);
        refreshTabUnits(TAB_HOURLY);
        refreshTabUnits(TAB_DAILY);

        // send a broadcast to update widgets
        updateWidgets();
    }

    private void refreshTabUnits(int position) {
        BaseTabFragment fragment = getTabFragment(position);
        if (fragment != null) fragment.updateUi();
    }


    /**
     * Null falls back to the app name; any other value, including an empty one, is shown as given.
     */
    public void showLocationName(String name) {
        if (name == null) {
            textLocation.setText(R.string.app_name);
            return;
        }
        textLocation.setText(name);
    }

    /**
     * Adds the screen over the activity's layout_main with a slide animation and a back-stack
     * entry, so Back removes it and returns here. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state, in which case the transaction is not
     * part of that saved state.
     */
    public void pushFragment(WallpaperFragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
        transaction.add(R.id.layout_main, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The drawer entries for location management, warnings and units show an interstitial first;
     * the notification and widget entries do not. Each of these entries pushes its screen and then
     * closes the drawer.
     */
    @OnClick(R.id.nav_manager_location)
    public void onNavManagerLocation() {
        mainActivity.showInterstitialAd();
        pushFragment(ManagerLocationFragment.newInstance(this));
        drawerLayout.closeDrawer();
    }

    @OnClick(R.id.nav_notification)
    public void onNavNotificationClick() {
        pushFragment(NotificationSettingFragment.newInstance());
        drawerLayout.closeDrawer();
    }

    @OnClick(R.id.nav_prepare)
    public void onNavPrepareClick() {

        // Tapping this entry stores false, which hides the new badge now and on every later
        // launch.
        if (settings.getBoolean("new_warning_feature", true)) {
            settings.setBoolean("new_warning_feature", false);
            textNewWarning.setVisibility(View.GONE);
        }

        mainActivity.showInterstitialAd();
        pushFragment(FeatureSettingFragment.newInstance(new FeatureSettingFragment.BackListener() {
            @Override
            public void onBack() {
                // When the feature settings screen closes, the current tab, if it exists,
                // refreshes its warnings.
                BaseTabFragment currentFragment = getTabFragment(TAB_CURRENT);
                if (currentFragment instanceof CurrentConditionFragment){
                    ((CurrentConditionFragment) currentFragment).updateWarnings();
                }
            }
        }));
        drawerLayout.closeDrawer();
    }

    @OnClick(R.id.nav_unit_setting)
    public void onNavUnitSettingClick() {
        mainActivity.showInterstitialAd();
        pushFragment(UnitSettingFragment.newInstance(this));
        drawerLayout.closeDrawer();
    }

    @OnClick(R.id.nav_widgets)
    public void onNavWidgetsClick() {

        if (settings.getBoolean("new_widgets_feature", true)) {
            settings.setBoolean("new_widgets_feature", false);
            textNewWidgets.setVisibility(View.GONE);
        }

        pushFragment(new WidgetsTabFragment());
        drawerLayout.closeDrawer();
    }

    @OnClick(R.id.nav_rate)
    public void onNavRateClick() {
        CoreUtils.openStore(mainActivity, mainActivity.getPackageName());
    }

    @OnClick(R.id.nav_more_app)
    public void onNavMoreAppClick() {
        // If the named app is installed, a more-apps dialog is shown; otherwise that app's store
        // page opens.
        if (CoreUtils.isAppInstalled("com.bsoftstudio.airforce", requireContext())) {
            CoreUtils.showMoreApps(requireActivity().getSupportFragmentManager());
        } else {
            CoreUtils.openStore(requireContext(), "com.bsoftstudio.airforce");
        }
    }

    @OnClick(R.id.nav_share_app)
    public void onNavShareAppClick() {
        CoreUtils.shareApp(mainActivity, mainActivity.getPackageName());
    }

    @OnClick(R.id.nav_feedback)
    public void onNavFeedback() {
        // Opens a feedback message titled with the app name and addressed to a fixed recipient.
        CoreUtils.sendFeedback(mainActivity, getString(R.string.app_name), "feedback@weatherapp.example");
    }

    @OnClick(R.id.nav_change_wallpaper)
    public void onNavChangeWallpaper() {
        mainActivity.showInterstitialAd();
        ChangeWallpaperDialog.newInstance(this)
                .show(getChildFragmentManager(), "DialogChangeWallpaper");
    }

    @OnClick(R.id.nav_pro_version)
    public void onNavProVersion(){
        if (getActivity() != null){
            ((MainActivity) getActivity()).showPurchaseDialog();
        }
    }

    /**
     * Reloads the banner only for non-premium users; adBanner was created in initViews only if the
     * user was not premium at that time.
     */
    public void loadAdBanner() {
        if (!MyApplication.isPremium) {
            adBanner.load();
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Hides the banner and the pro entry and removes the native ad from the current tab. It then
     * re-requests weather for the current location through showLocation, which does nothing when
     * no location is set.
     */
    public void hideAds() {
        flAdBanner.setVisibility(View.GONE);
        proVersion.setVisibility(View.GONE);
        BaseTabFragment current = getTabFragment(TAB_CURRENT);
        if (current instanceof CurrentConditionFragment) {
            ((CurrentConditionFragment) current).hideNativeAd();
        }
        showLocation(location);
    }

    public BaseTabFragment getTabFragment(int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
        // Position 1, for example, finds the hourly tab, and the method returns null when that tab
        // has not been created or is not a BaseTabFragment.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        if (fragment instanceof BaseTabFragment) {
            return ((BaseTabFragment) fragment);
        } else {
            return null;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bitmaps from both image views when the view is torn down.
        ivNavWallpaper.setImageBitmap(null);
        ivWallpaper.setImageBitmap(null);
    }

    @Override
    public void onDestroy() {
        // With the handler set to null, all three listener callbacks ignore later results. Only
        // the key of the location currently held is unregistered.
        handler = null;
        if (location != null)
            WeatherListenerManager.getInstance().unregister("home" + location.getKey());
        super.onDestroy();
    }

    /**
     * tab adapter
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter calls getItem only when no fragment with the matching switcher tag
         * exists; later lookups go through that tag in getTabFragment.
         */
        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_CURRENT:
                    return CurrentConditionFragment.newInstance();
                case TAB_HOURLY:
                    return HourlyFragment.newInstance();
                case TAB_DAILY:
                    return DailyFragment.newInstance();
                default:
                    // Not reached in practice, because getCount limits positions to 0 through 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_CURRENT:
                    return getString(R.string.today);
                case TAB_HOURLY:
                    return getString(R.string.hourly);
                case TAB_DAILY:
                    return getString(R.string.daily);
            }
            return super.getPageTitle(position);
        }
    }

    /*
    * weatherUpdated
    * */

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location) {
        // The location argument is not compared with the shown one; whatever arrives for the
        // registered key is stored and posted. Data is stored before posting so the handler reads
        // the newest value.
        if (handler != null) {
            currentCondition = currentWeather;
            handler.sendEmptyMessage(MSG_CURRENT_LOADED);
        }
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailies, LocationModel location) {
        // Refilling in place keeps the list object that the daily tab was already given.
        if (handler != null) {
            dailyForecasts.clear();
            dailyForecasts.addAll(dailies);
            handler.sendEmptyMessage(MSG_DAILY_LOADED);
        }
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlies, LocationModel location) {
        if (handler != null) {
            hourlyForecasts.clear();
            hourlyForecasts.addAll(hourlies);
            handler.sendEmptyMessage(MSG_HOURLY_LOADED);
        }
    }


    /**
     * location manager callbacks
     */
    @Override
    public void onLocationSelected(LocationModel selectedLocation) {
        // A non-null location comes from the list and turns auto-detect off. Weather reloads only
        // when no location is shown or the key differs; picking the location already on screen
        // does nothing. Null means the device location: the spinners start, the old key is
        // unregistered, and MainActivity refreshes or detects the location depending on the
        // auto-detect setting.
        if (selectedLocation != null) { // selected location from list
            MainActivity.autoDetectLocation = false;

            // refresh the home tabs when no location is loaded or the selected one differs from it
            if (location == null || location.getLocationKey() == null || !location.getLocationKey().equals(selectedLocation.getLocationKey())) {
                // The previous key is unregistered before selectLocation registers the new one.
                if (location != null)
                    WeatherListenerManager.getInstance().unregister("home" + location.getKey());
                setRefreshing(true);
                selectLocation(selectedLocation);
            }
        } else { // select current location
            setRefreshing(true);
            if (location != null)
                WeatherListenerManager.getInstance().unregister("home" + location.getKey());
            if (WeatherUtils.isAutoDetectLocation()) {
                mainActivity.refreshLocation(true);
            } else {
                mainActivity.detectLocation();
            }

            MainActivity.autoDetectLocation = true;
        }
    }

    @Override
    public void onLocationRemoved(LocationModel removedLocation) {
        // The removed location is only remembered here; onCloseRequested acts on it when the
        // manager closes.
        pendingLocation = removedLocation;
    }

    @Override
    public void onDefaultLocationChanged(final LocationModel defaultLocation) {
        // Marks MainActivity.pendingRestore, starts the spinners and unregisters the shown
        // location's key before loading the new default.
        MainActivity.pendingRestore = true;
        setRefreshing(true);
        if (location != null)
            WeatherListenerManager.getInstance().unregister("home" + location.getKey());

        // Null stands for the device location, which MainActivity reloads; a concrete default is
        // shown directly with auto-detect turned off.
        if (defaultLocation == null) { // current location
            mainActivity.refreshWeather();
            MainActivity.autoDetectLocation = true;
        } else {
            MainActivity.autoDetectLocation = false;
            showLocation(defaultLocation);
        }
    }

    @Override
    public void onCloseRequested() {
        // Acts only if the removed location is the one on screen. In that case weather is
        // re-requested through MainActivity and auto-detect is reset from the stored setting;
        // removing any other location changes nothing here.
        if (pendingLocation != null && location != null && pendingLocation.getKey().equals(location.getKey())) {
            MainActivity.pendingRestore = true;
            setRefreshing(true);
            WeatherListenerManager.getInstance().unregister("home" + location.getKey());
            mainActivity.refreshWeather();
            MainActivity.autoDetectLocation = WeatherUtils.isAutoDetectLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("xxxxxxx", "network connecting");
        // The result code is not read. Only whether a network is available after returning decides
        // between retrying the banner and weather and stopping the spinners with a toast.
        if (requestCode == REQUEST_NETWORK_SETTINGS) {
            if (WeatherUtils.isNetworkAvailable(requireContext())) {
                loadAdBanner();
                requestWeather();
            } else {
                setRefreshing(false);
                Toast.makeText(requireContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
