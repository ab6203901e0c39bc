/*
 * Builds the shop screen: one text row per subscription from ZUSubscriptionManager's getObjects,
 * each starting a purchase on tap, plus a restore button. Buying and restoring use the billing
 * service in MainActivity's mService field; while that field is null only the "unavailable"
 * message is shown. Both first call loadPeriods, which stores each product's period in the
 * manager. A finished purchase returns through onActivityResult under BUY_REQUEST_CODE, where the
 * product is activated, its expiry is built and it is written through FirebaseDatabaseManager.
 * updateMessage then marks rows and sets the status text.
 */
package br.com.belvizo.discover.oxford.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.activities.MainActivity;
import br.com.belvizo.discover.oxford.helpers.AudioHelper;
import br.com.belvizo.discover.oxford.helpers.FirebaseDatabaseManager;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscription;
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the subscriptions of subscriptions.json; buying and restoring go through the billing
 * service that MainActivity binds.
 */
public class ShopFragment extends Fragment {

    /**
     * Request code for the purchase flow; onActivityResult returns early for any other code.
     */
    public static final int BUY_REQUEST_CODE = 1001;

    /**
     * Status line: unavailable, failed, subscribed or not subscribed.
     */
    private TextView txtMessage;
    /**
     * Rows are added in getObjects order, so row i belongs to object i; updateMessage depends on
     * that.
     */
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, null, false);
        txtMessage = rootView.findViewById(R.id.shop_message);

        list = rootView.findViewById(R.id.shop_list);
        // The order of this loop fixes the row-to-object mapping that updateMessage reads by
        // index.
        for (final ZUSubscription subscription : ZUSubscriptionManager.getInstance().getObjects()) {
            TextView item = (TextView) inflater.inflate(R.layout.itemlist_shop, list, false);
            item.setText(subscription.getTitle());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioHelper.getInstance(getActivity()).playAudio(R.raw.btn_forward);
                    // Each listener holds the subscription of its own row, captured as a final
                    // loop variable.
                    buy(subscription);
                }
            });
            list.addView(item);
        }

        rootView.findViewById(R.id.shop_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
            }
        });
        // Sets the first row states and status text before the view is returned.
        updateMessage();
        return rootView;
    }

    private void buy(ZUSubscription subscription) {
        IInAppBillingService service = ((MainActivity) getActivity()).mService;
        if (service == null) {
            txtMessage.setText(R.string.shop_unavailable);
            return;
        }
        try {
            String packageName = MyApplication.getContext().getPackageName();
            // Periods are loaded before the buy intent so that onActivityResult can build the
            // expiry from them; if this throws, no purchase starts and "failed" is shown.
            loadPeriods(service);

            // Billing API version 3, item type "subs" and no developer payload; the bundle carries
            // RESPONSE_CODE and BUY_INTENT.
            Bundle buyIntentBundle = service.getBuyIntent(3, packageName, subscription.getSubID(), "subs", null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // A response code of 0 means OK; a non-zero code or a missing intent both count as a
            // failure.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with BUY_REQUEST_CODE; the fill-in intent is empty and all
                // flags are 0.
                startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0, null);
            } else {
                txtMessage.setText(R.string.shop_failed);
            }
        } catch (Exception e) {
            // A remote call error or a malformed bundle lands here and only shows "failed".
            e.printStackTrace();
            txtMessage.setText(R.string.shop_failed);
        }
    }

    /** Asks Play for the periods of the subscriptions, which their expiry is computed from. */
    private void loadPeriods(IInAppBillingService service) throws Exception {
        // Every subscription id goes into one query.
        ArrayList<String> skuList = new ArrayList<>();
        for (ZUSubscription subscription : ZUSubscriptionManager.getInstance().getObjects()) {
            skuList.add(subscription.getSubID());
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        // On RESPONSE_CODE 0 DETAILS_LIST holds one JSON string per product; any other code leaves
        // the stored periods as they were.
        Bundle skuDetails = service.getSkuDetails(3, MyApplication.getContext().getPackageName(), "subs", querySkus);
        if (skuDetails.getInt("RESPONSE_CODE") == 0) {
            for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
                JSONObject object = new JSONObject(details);
                // subscriptionPeriod is Play's ISO 8601 period, for example "P1M" for one month.
                ZUSubscriptionManager.getInstance().setSubscriptionPeriod(object.getString("productId"), object.getString("subscriptionPeriod"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BUY_REQUEST_CODE) {
            return;
        }
        // A cancelled flow or missing data activates nothing; the message is still refreshed
        // below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                // A missing INAPP_PURCHASE_DATA extra makes the JSONObject constructor throw, and
                // that is caught below.
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                String productID = purchase.getString("productId");
                // Activation with the purchase time must come before buidExpirationDate, which
                // works from the subscription's stored state.
                ZUSubscriptionManager.getInstance().activateSubscription(productID, purchase.getLong("purchaseTime"));
                ZUSubscription subscription = ZUSubscriptionManager.getInstance().getSubscription(productID);
                subscription.buidExpirationDate();
                // Written only after the expiry has been built, so the stored copy includes it.
                FirebaseDatabaseManager.getInstance().writeToDb(subscription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for a success, a cancel and a caught failure alike.
        updateMessage();
    }

    private void restore() {
        IInAppBillingService service = ((MainActivity) getActivity()).mService;
        if (service == null) {
            txtMessage.setText(R.string.shop_unavailable);
            return;
        }
        try {
            // A failed period query is only logged; the restore still goes ahead.
            loadPeriods(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Play's answer or the manager's fallback on a failure: either way, its state is shown.
        ZUSubscriptionManager.getInstance().restorePurchases(service, new ZUSubscriptionManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        // Runs straight after restorePurchases returns; both listener methods are empty.
        updateMessage();
    }

    private void updateMessage() {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Assumes as many rows as objects, in the same order, as built in onCreateView.
            list.getChildAt(i).setSelected(ZUSubscriptionManager.getInstance().getObjects().get(i).isActive());
        }
        // The status follows the manager's overall isSubscribed, not the row states.
        txtMessage.setText(ZUSubscriptionManager.getInstance().isSubscribed() ? R.string.shop_subscribed : R.string.shop_not_subscribed);
    }
}
