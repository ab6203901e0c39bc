/*
 * Checks which wheel topics an unpaid or subscribed player can start, and how the shop buys,
 * stores and restores monthly and yearly subscriptions. Billing is an in-process service bound to
 * the Play billing intent; its getPurchases answers from owned and purchasesResponse. buy clicks a
 * shop row and hands the app the purchase result it asked for. signIn creates a Firebase user so
 * expiry dates land under users_data, where stored reads them back. Each test sets preferences,
 * sign-in and billing before launch, because the app checks the subscription at start and in the
 * shop.
 */
package br.com.belvizo.discover.oxford;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.activities.SplashActivity;
import br.com.belvizo.discover.oxford.fragments.ShopFragment;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;
import br.com.belvizo.discover.oxford.views.CustomWheelView;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionTest extends AppTestBase {

    /**
     * One day in milliseconds, for expiries and purchases placed days before or after now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Play billing v3 as a test's own service: subscriptions only for the "subs" type. */
    static class Billing extends IInAppBillingService.Stub {
        /**
         * Purchase JSON strings returned for "subs" queries; tests add to it before a launch or
         * restore.
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Response code getPurchases returns: 0 is OK in billing v3, and a test sets 6, the error
         * code, to make the query fail.
         */
        int purchasesResponse = 0;

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                // Each requested sku gets a details entry with period P1Y when it ends with
                // "yearly" and P1M otherwise, e.g. subscription_yearly gives P1Y.
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"subscriptionPeriod\":\"" + (sku.endsWith("yearly") ? "P1Y" : "P1M") + "\"}");
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The pending intent only names the sku in its action; the test never sends it, as buy
            // answers the request itself.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", purchasesResponse);
            // In-app queries get an empty list, so only subscriptions are ever reported as owned.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "subs".equals(type) ? owned : new ArrayList<>());
            return answer;
        }
    }

    private static String purchase(String sku, long time) {
        // purchaseState 0 marks a completed purchase in billing v3 data; time becomes
        // purchaseTime, from which expiries are computed.
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseTime\":" + time + "}";
    }

    @Before
    public void quiet() {
        OptionsTest.musicOff(this);
    }

    private Billing bindBilling() {
        Billing billing = new Billing();
        // Binding this action to the vending package makes bindService hand the app this Billing
        // as the binder; without it the app has no billing, as in the unpaid test.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
        return billing;
    }

    private DatabaseReference signIn() {
        // The user must exist before initUserManagers and getUid, which the returned reference's
        // path needs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        MyApplication.initUserManagers();
        return FirebaseDatabase.getInstance().getReference().child("users_data").child(FirebaseAuth.getInstance().getUid());
    }

    private void startHome() {
        prefs().edit().putBoolean("OnboardShowed", true).commit();
        launch();
    }

    /** From home: single player, easy level. */
    private void openEasyWheel() {
        click(R.id.start_single);
        click(R.id.ga_easy);
    }

    /** Drags the easy wheel until the topic of this index shows on the panel; index k lies mid-slice at -36k degrees. */
    private void turnWheelTo(int index) {
        CustomWheelView wheel = SplashActivity.wheelEasy;
        // Drags from 0 by the target angle minus the current one, so the wheel ends at -36 * index
        // whatever its start; e.g. from 0 degrees, index 3 is a drag to -108.
        drag(wheel, 0, -36f * index - wheel.degrees);
        idle(100);
    }

    private boolean topicStartable() {
        // Startable needs both: spin visible and unlock not, since the two swap for locked topics.
        return find(R.id.spin_button).getVisibility() == View.VISIBLE && find(R.id.unlock_button).getVisibility() != View.VISIBLE;
    }

    private String shopMessage() {
        return this.<TextView>find(R.id.shop_message).getText().toString();
    }

    private void buy(int item, long purchaseTime) {
        // The sku comes from the app's subscription list at the clicked row's index, so item 0 is
        // the monthly and item 1 the yearly, as the shop labels show.
        String sku = ZUSubscriptionManager.getInstance().getObjects().get(item).getSubID();
        ((ViewGroup) find(R.id.shop_list)).getChildAt(item).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // Only the low 16 bits are compared: a request started from a fragment carries the
        // fragment's index in the upper bits of the code.
        assertEquals(ShopFragment.BUY_REQUEST_CODE, request.requestCode & 0xffff);
        // RESULT_OK with response code 0 and the purchase JSON is the shape of a completed v3 buy;
        // the caller's purchase time drives the expiry the app stores.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase(sku, purchaseTime)));
        // A short idle lets the shop handle the result before its message or state is read.
        idle(100);
    }

    @Test
    public void unpaidPlayerFindsTopicsPastTheThirdLockedAndNoBilling() {
        startHome();
        openEasyWheel();
        // Index 2, the third topic, is the last free one; index 3 is locked without a
        // subscription.
        turnWheelTo(2);
        assertTrue(topicStartable());
        turnWheelTo(3);
        assertFalse(topicStartable());

        click(R.id.unlock_button);
        assertTrue(fragment("shop").isVisible());
        assertEquals(app.getString(R.string.shop_not_subscribed), shopMessage());
        ((ViewGroup) find(R.id.shop_list)).getChildAt(0).performClick();
        // With no billing bound, choosing a plan shows shop_unavailable and leaves the player
        // unsubscribed.
        assertEquals(app.getString(R.string.shop_unavailable), shopMessage());
        assertFalse(ZUSubscriptionManager.getInstance().isSubscribed());
    }

    @Test
    public void shopBuysASubscriptionThatUnlocksEveryTopic() {
        DatabaseReference user = signIn();
        bindBilling();
        startHome();
        click(R.id.hm_btn_shop);
        ViewGroup items = find(R.id.shop_list);
        assertEquals("Monthly", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Yearly", ((TextView) items.getChildAt(1)).getText().toString());
        assertEquals(app.getString(R.string.shop_not_subscribed), shopMessage());

        // Bought now, so the stored expiry must be exactly one calendar month after this instant.
        long bought = System.currentTimeMillis();
        buy(0, bought);
        assertEquals(app.getString(R.string.shop_subscribed), shopMessage());
        assertTrue(items.getChildAt(0).isSelected());
        assertFalse(items.getChildAt(1).isSelected());
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(bought);
        expiry.add(Calendar.MONTH, 1);
        // The expiry is kept as epoch milliseconds under the signed-in user's node.
        assertEquals(expiry.getTimeInMillis(), stored("users_data/" + FirebaseAuth.getInstance().getUid() + "/expires_date"));

        // Back plus three seconds returns to home before the wheel opens again.
        activity.onBackPressed();
        idle(3000);
        openEasyWheel();
        // Index 9, the last easy topic, is locked for an unpaid player, so starting it proves the
        // subscription unlocks every topic.
        turnWheelTo(9);
        assertEquals("Family And Friends", this.<TextView>find(R.id.painel).getText().toString());
        assertTrue(topicStartable());
        click(R.id.spin_button);
        assertNotNull(fragment("single"));
    }

    @Test
    public void startChecksTheStoredExpiryAndRestoresWhatPlayReports() {
        DatabaseReference user = signIn();
        // An earlier monthly purchase on this device left its period behind.
        app.getSharedPreferences("subscription_monthly", 0).edit().putString("subscriptionPeriod", "P1M").commit();
        Billing billing = bindBilling();
        prefs().edit().putBoolean("OnboardShowed", true).commit();

        // An expiry ten days ahead alone makes launch mark the player subscribed, though billing
        // owns nothing yet.
        user.child("expires_date").setValue(System.currentTimeMillis() + 10 * DAY);
        launch();
        assertTrue(ZUSubscriptionManager.getInstance().isSubscribed());

        // An expiry one day past makes the next launch drop the subscription, and index 3 locks
        // again.
        user.child("expires_date").setValue(System.currentTimeMillis() - DAY);
        launch();
        assertFalse(ZUSubscriptionManager.getInstance().isSubscribed());
        openEasyWheel();
        turnWheelTo(3);
        assertFalse(topicStartable());

        // Play reports the renewed purchase: the next start restores it with a new expiry.
        long renewed = System.currentTimeMillis() - DAY;
        // Bought a day ago, the monthly still runs for about a month, so its expiry is renewed
        // plus one month.
        billing.owned.add(purchase("subscription_monthly", renewed));
        launch();
        assertTrue(ZUSubscriptionManager.getInstance().isSubscribed());
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(renewed);
        expiry.add(Calendar.MONTH, 1);
        assertEquals(expiry.getTimeInMillis(), stored("users_data/" + FirebaseAuth.getInstance().getUid() + "/expires_date"));
    }

    @Test
    public void restoreWithoutPlayFallsBackToTheStoredPaymentAndPeriod() {
        Billing billing = bindBilling();
        // Code 6 makes every getPurchases query fail, so restore cannot ask Play and relies on
        // what the buys stored on the device.
        billing.purchasesResponse = 6;
        startHome();
        click(R.id.hm_btn_shop);

        // A monthly bought 40 days ago has run out, so restore unsubscribes; a yearly bought as
        // long ago still runs, as the second buy and restore show.
        buy(0, System.currentTimeMillis() - 40 * DAY);
        assertTrue(ZUSubscriptionManager.getInstance().isSubscribed());
        click(R.id.shop_restore);
        assertFalse(ZUSubscriptionManager.getInstance().isSubscribed());
        assertFalse(((ViewGroup) find(R.id.shop_list)).getChildAt(0).isSelected());
        assertEquals(app.getString(R.string.shop_not_subscribed), shopMessage());

        buy(1, System.currentTimeMillis() - 40 * DAY);
        click(R.id.shop_restore);
        assertTrue(ZUSubscriptionManager.getInstance().isSubscribed());
        assertEquals(app.getString(R.string.shop_subscribed), shopMessage());
    }

    @Test
    public void restoreOnANewInstallStoresAYearFromTheYearlyPurchase() {
        signIn();
        Billing billing = bindBilling();
        // Bought a minute ago, so the stored expiry is one calendar year from then and the yearly
        // row is selected.
        long bought = System.currentTimeMillis() - 60 * 1000;
        billing.owned.add(purchase("subscription_yearly", bought));
        startHome();
        click(R.id.hm_btn_shop);
        click(R.id.shop_restore);

        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(bought);
        expiry.add(Calendar.YEAR, 1);
        assertEquals(expiry.getTimeInMillis(), stored("users_data/" + FirebaseAuth.getInstance().getUid() + "/expires_date"));
        assertTrue(((ViewGroup) find(R.id.shop_list)).getChildAt(1).isSelected());
        activity.onBackPressed();
        idle(3000);
        openEasyWheel();
        turnWheelTo(9);
        assertTrue(topicStartable());
    }
}
