/*
 * Checks the paid-removal path and the ads: the offer dialog from the drawer's pro item, how often
 * the purchase prompt appears, placeholder ads that start no activity or dialog, and a delivered
 * purchase that hides every ad and the prompt. State lives in prefs. display_count counts weather
 * loads, last_interval_time holds the "no thanks" time, and is_premium together with
 * MyApplication.isPremium marks the purchase.
 */
package com.dallavan.weather.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dallavan.weather.MyApplication;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RemoveAdsTest extends MainScreen {
    /**
     * 259,200,000 ms; the prompt test sets last_interval_time one minute either side of it.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600 * 1000L;

    @Test
    public void proItemOffersThePurchaseThatTheUnpaidStoreLeavesUnbought() {
        loadMain();
        Dialog offer = openOffer();
        assertEquals(app.getString(R.string.lib_rate_buy), price(offer));
        assertEquals(View.GONE, offer.findViewById(R.id.text_price_def).getVisibility());
        click(offer.findViewById(R.id.text_no_thank));
        assertFalse(offer.isShowing());
        // "No thanks" stores the current time in last_interval_time.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_interval_time", 0) < 60000);

        Dialog buy = openOffer();
        click(buy.findViewById(R.id.text_price));
        // The price button closes the dialog but leaves nothing bought, so premium stays off and
        // the banner and pro item stay visible.
        assertFalse(buy.isShowing() || MyApplication.isPremium || prefs.getBoolean("is_premium", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_ad_banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_pro_version).getVisibility());
    }

    @Test
    public void promptComesEveryThirdWeatherLoadOutsideTheThreeDayHold() {
        loadMain();
        // The count starts at 1 and reaches 2 after the first load. Each refresh adds 1, and the
        // prompt appears at 4 but not at 3.
        pump(() -> prefs.getInt("display_count", 1) == 2);
        activity.refreshWeather();
        pump(() -> prefs.getInt("display_count", 1) == 3);
        assertNull(ShadowDialog.getLatestDialog());
        activity.refreshWeather();
        pump(() -> prefs.getInt("display_count", 1) == 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        click(prompt.findViewById(R.id.text_no_thank));

        prefs.setInt("display_count", 6); // held back three days after "no thanks", not even counted
        // One minute still inside the hold: no new dialog, and the count stays 6.
        prefs.setLong("last_interval_time", System.currentTimeMillis() - THREE_DAYS + 60000);
        activity.maybeShowPurchasePrompt();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals(6, prefs.getInt("display_count", 1));
        // One minute past the hold: a new prompt, and the count goes to 7.
        prefs.setLong("last_interval_time", System.currentTimeMillis() - THREE_DAYS - 60000);
        activity.maybeShowPurchasePrompt();
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals(7, prefs.getInt("display_count", 1));
    }

    @Test
    public void adsArePlaceholdersThatNeverBlockAScreen() {
        prefs.setInt("value_umbrella", 101);
        prefs.setInt("value_coat_temp", -100);
        prefs.setInt("value_low_temp", -100);
        prefs.setInt("value_high_temp", 100);
        loadMain();
        // The banner holds only a view reading "Ad".
        assertEquals(Collections.singletonList("Ad"), texts(activity.findViewById(R.id.fl_ad_banner)));
        View nativeAd = view(main.getTabFragment(0), R.id.native_ad_holder);
        assertTrue(nativeAd.getVisibility() == View.VISIBLE && ((ViewGroup) nativeAd).getChildCount() > 0);
        nav(R.id.nav_manager_location); // shows the interstitial on the way
        assertTrue(top() instanceof ManagerLocationFragment);
        assertNull(ShadowDialog.getLatestDialog());
        // loadMain cleared earlier starts, so this null shows that the interstitial started no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void purchaseMakesTheAppPremiumWithoutAds() {
        loadMain();
        // Delivers a purchase of the remove-ads product, and pump waits until the app marks itself
        // premium.
        BillingClient.deliverTestPurchase("com.top.weather.remove_ads");
        pump(() -> MyApplication.isPremium);
        assertTrue(prefs.getBoolean("is_premium", false));
        for (View ad : new View[]{activity.findViewById(R.id.fl_ad_banner), activity.findViewById(R.id.nav_pro_version),
                view(main.getTabFragment(0), R.id.native_ad_holder)}) {
            assertEquals(View.GONE, ad.getVisibility());
        }
        // A count of 3 reaches 4 on the next check, the point that prompts a non-premium user, so
        // the missing dialog here is due to premium.
        prefs.setInt("display_count", 3);
        activity.maybeShowPurchasePrompt();
        assertNull(ShadowDialog.getLatestDialog());

        // On the next launch the ad containers stay empty, and back finishes without the exit
        // dialog that a non-premium user gets.
        activity.finish(); // next start: no ad anywhere, and leaving asks nothing
        loadMain();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_ad_banner)).getChildCount());
        assertEquals(0, ((ViewGroup) view(main.getTabFragment(0), R.id.native_ad_holder)).getChildCount());
        back();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private Dialog openOffer() {
        nav(R.id.nav_pro_version);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String price(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_price)).getText().toString();
    }
}
