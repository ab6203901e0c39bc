/*
 * Keeps a process-wide singleton list of subscriptions loaded from the subscriptions.json asset,
 * each merged with its own SharedPreferences file named by subscription ID. Activation and
 * deactivation write the preference file first and then the in-memory flag, so state survives
 * restarts and load restores it. restorePurchases asks the Play in-app billing service for owned
 * subscriptions, marks each returned product active or inactive and sends active ones to
 * FirebaseDatabaseManager. The validate methods instead decide from dates held locally, and
 * resetSubscriptions swaps the singleton for a freshly loaded one.
 */
package br.com.belvizo.discover.oxford.helpers.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.helpers.FileHelper;
import br.com.belvizo.discover.oxford.helpers.FirebaseDatabaseManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscriptionManager {

    private static ZUSubscriptionManager instance;
    private ArrayList<ZUSubscription> objects;

    //region Inicializadores

    private ZUSubscriptionManager () {

        this.load();
    }

    public static ZUSubscriptionManager getInstance() {

        // Created on the first call, which reads the asset and every subscription's preference
        // file on the calling thread.
        if (instance == null) {
            instance = new ZUSubscriptionManager();
        }

        return instance;
    }

    private void load() {

        objects = new ArrayList<>();

        try {

            // If parsing throws part way, the subscriptions already added are kept and the rest
            // are skipped.
            JSONArray jsonArray = new JSONArray(FileHelper.loadJSONFromAssets("subscriptions.json"));
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ZUSubscription zuSubscription = new ZUSubscription(jsonObject);
                objects.add(zuSubscription);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (ZUSubscription zuSubscription : objects) {

            // One preference file per subscription ID; the defaults of 0, an empty period and
            // inactive describe a subscription never paid for.
            SharedPreferences prefs = MyApplication.getContext().getSharedPreferences(zuSubscription.getSubID(), Context.MODE_PRIVATE);
            zuSubscription.setLastPaymentDate(prefs.getLong("lastPaymentDate", 0));
            zuSubscription.setSubscriptionPeriod(prefs.getString("subscriptionPeriod", ""));
            zuSubscription.setActive(prefs.getBoolean("isActive", false));
        }
    }

    public boolean isSubscribed() {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.isActive()) {
                return true;
            }
        }

        return false;
    }

    public ZUSubscription getSubscription(String productID) {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getSubID().equals(productID)) {
                return zuSubscription;
            }
        }

        // An unknown product ID gets the first loaded subscription rather than null.
        return objects.get(0);
    }

    //endregion

    //region Gestão de Subscrições

    public void validateSubscriptions() {

        // Walks in load order: each subscription without a future expiration date is deactivated
        // until the first one still unexpired is activated. The method then returns, leaving later
        // entries untouched. With expirations unset, as right after load, every entry is
        // deactivated.
        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getNextExpirationDate() != null) {

                Date currentDate = Calendar.getInstance().getTime();
                if (currentDate.before(zuSubscription.getNextExpirationDate())) {

                    activateSubscription(zuSubscription);
                    return;
                }
            }

            deactivateSubscription(zuSubscription);
        }
    }

    public void validateActiveSubscriptions() {

        for (ZUSubscription zuSubscription : objects) {

            // Only entries already active with a recorded payment are checked. The expiration is
            // recomputed from payment time and period the same way as
            // ZUSubscription.buidExpirationDate, without touching the stored expirationDate.
            // Activation here rewrites the values already held, so it only re-persists them.
            if (zuSubscription.isActive() &&
                    zuSubscription.getLastPaymentDate() > 0) {

                Date currentDate = Calendar.getInstance().getTime();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(zuSubscription.getLastPaymentDate());
                switch (zuSubscription.getSubscriptionPeriod()) {
                    case ZUSubscription.ONE_WEEK:
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        break;
                    case ZUSubscription.ONE_MONTH:
                        calendar.add(Calendar.MONTH, 1);
                        break;
                    case ZUSubscription.THREE_MONTHS:
                        calendar.add(Calendar.MONTH, 3);
                        break;
                    case ZUSubscription.SIX_MONTHS:
                        calendar.add(Calendar.MONTH, 6);
                        break;
                    case ZUSubscription.ONE_YEAR:
                        calendar.add(Calendar.YEAR, 1);
                        break;
                }
                Date expireDate = calendar.getTime();

                // The subscription stays active at the exact expiry instant, since after is
                // strict.
                if (currentDate.after(expireDate)) {

                    deactivateSubscription(zuSubscription);
                } else {

                    activateSubscription(zuSubscription);
                }
            }
        }
    }

    /**
     * Records the new payment time before persisting, so a later validateActiveSubscriptions
     * measures the period from it; an unknown ID does nothing.
     */
    public void activateSubscription(String productID, long lastPaymentDate) {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getSubID().equals(productID)) {

                zuSubscription.setLastPaymentDate(lastPaymentDate);
                activateSubscription(zuSubscription);
                break;
            }
        }
    }

    public void activateSubscription(String productID) {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getSubID().equals(productID)) {
                activateSubscription(zuSubscription);
                break;
            }
        }
    }

    public void activateSubscription(ZUSubscription zuSubscription) {

        // commit writes synchronously, so the file is updated before the in-memory flag changes
        // and before this method returns.
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences(zuSubscription.getSubID(), Context.MODE_PRIVATE).edit();
        editor.putLong("lastPaymentDate", zuSubscription.getLastPaymentDate());
        editor.putString("subscriptionPeriod", zuSubscription.getSubscriptionPeriod());
        editor.putBoolean("isActive", true);
        editor.commit();

        zuSubscription.setActive(true);
    }

    public void deactivateSubscription(String productID) {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getSubID().equals(productID)) {
                deactivateSubscription(zuSubscription);
                break;
            }
        }
    }

    public void deactivateSubscription(ZUSubscription zuSubscription) {

        // Only the flag is written; the stored payment time and period stay for a later
        // reactivation.
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences(zuSubscription.getSubID(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("isActive", false);
        editor.commit();

        zuSubscription.setActive(false);
    }

    /**
     * Changes memory only; the period reaches the preference file on the next activateSubscription
     * for that ID.
     */
    public void setSubscriptionPeriod(String productID, String ISOPeriod) {

        for (ZUSubscription zuSubscription : objects) {

            if (zuSubscription.getSubID().equals(productID)) {

                zuSubscription.setSubscriptionPeriod(ISOPeriod);
                break;
            }
        }
    }

    public void resetSubscriptions() {

        for (ZUSubscription zuSubscription : objects) {

            deactivateSubscription(zuSubscription);
        }

        // The fresh manager reloads from the asset and the now-inactive preference files;
        // references to the old instance keep its old list.
        instance = null;
        instance = new ZUSubscriptionManager();
    }

    //endregion

    //region Getters

    public ArrayList<ZUSubscription> getObjects() {
        return objects;
    }

    public interface OnRestorePurchasesListener {

        void onSuccess();

        void onFail();
    }

    //endregion

    //region Dados do utilizador

    public void restorePurchases(IInAppBillingService billingService, OnRestorePurchasesListener listener) {

        Bundle ownedItems = null;
        try {
            // Requests billing API version 3, subscription items and no continuation token, so
            // only the first page of owned items is read. A RemoteException from the service
            // reports failure without changing local state.
            ownedItems = billingService.getPurchases(3, MyApplication.getContext().getPackageName(), "subs", null);

            // Code 0 is the billing OK result. Any other code reports failure to the listener
            // first and then falls back to the date check in validateActiveSubscriptions.
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // An empty owned list means nothing is subscribed, so every known subscription is
                // deactivated.
                if (purchaseDataList.isEmpty()) {

                    for (ZUSubscription zuSubscription : objects) {

                        deactivateSubscription(zuSubscription);
                    }

                } else {

                    for (int i = 0; i < purchaseDataList.size(); i++) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(purchaseDataList.get(i));
                            String productID = jsonObject.getString("productId");
                            int purchaseState = jsonObject.getInt("purchaseState");
                            long lastPaymentDate = jsonObject.getLong("purchaseTime");

                            // A product ID not in the asset list is applied to the first
                            // subscription.
                            ZUSubscription restoredSubscription = objects.get(0);

                            for (ZUSubscription zuSubscription : objects) {

                                if (zuSubscription.getSubID().equals(productID)) {
                                    restoredSubscription = zuSubscription;
                                    break;
                                }
                            }

                            restoredSubscription.setLastPaymentDate(lastPaymentDate);
                            // Uses whatever period is already stored for this subscription, since
                            // the purchase data supplies only the payment time.
                            restoredSubscription.buidExpirationDate();

                            // Purchase state 0 means purchased; only those entries are activated
                            // and sent to the database, and others are deactivated. A malformed
                            // entry is skipped and the loop continues.
                            if (purchaseState == 0) {

                                activateSubscription(restoredSubscription);
                                FirebaseDatabaseManager.getInstance().writeToDb(restoredSubscription);

                            } else {

                                deactivateSubscription(restoredSubscription);
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }

                // Called once after all entries, including when some failed to parse.
                listener.onSuccess();

            } else {

                listener.onFail();
                ZUSubscriptionManager.getInstance().validateActiveSubscriptions();
            }

        } catch (RemoteException e) {

            listener.onFail();

            e.printStackTrace();
        }
    }

    //endregion
}
