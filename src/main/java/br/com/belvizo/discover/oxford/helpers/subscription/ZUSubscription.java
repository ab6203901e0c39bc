/*
 * Holds one subscription product: its title, ID and display order read from a JSON object, plus
 * the payment state that ZUSubscriptionManager fills in from preferences and billing data. The
 * expiration date is derived rather than loaded. After setLastPaymentDate and
 * setSubscriptionPeriod, buidExpirationDate adds the period to the payment time. Until it or
 * setExpirationDate runs, getNextExpirationDate returns null.
 */
package br.com.belvizo.discover.oxford.helpers.subscription;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscription {

    /**
     * ISO 8601 duration strings; buidExpirationDate compares subscriptionPeriod against exactly
     * these five, and any other value adds no time.
     */
    public final static String ONE_WEEK = "P1W";
    public final static String ONE_MONTH = "P1M";
    public final static String THREE_MONTHS = "P3M";
    public final static String SIX_MONTHS = "P6M";
    public final static String ONE_YEAR = "P1Y";

    private String title;
    private int order;
    private String subID;
    private long lastPaymentDate;
    private boolean isActive;
    /**
     * Null until buidExpirationDate or setExpirationDate runs;
     * ZUSubscriptionManager.validateSubscriptions treats null as expired.
     */
    private Date expirationDate;
    private String subscriptionPeriod;

    //region Inicializador

    public ZUSubscription (JSONObject jsonObject) {

        // Keys are read in order, so a missing key stops the rest: without "subscriptionID", subID
        // stays null and order stays 0, and the error is only printed.
        try {
            this.title = jsonObject.getString("title");
            this.subID = jsonObject.getString("subscriptionID");
            this.order = jsonObject.getInt("order");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Getters and Setters

    public String getTitle() {
        return title;
    }

    public String getSubID() {
        return subID;
    }

    public long getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(long lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public Date getNextExpirationDate() {

        return this.expirationDate;
    }

    /**
     * Uses the device's default time zone and calendar, and MONTH additions clamp the day, so a
     * payment on the 31st plus P1M lands on the last day of a shorter following month. An empty
     * period, the default loaded from preferences, matches no case, so the expiration equals the
     * payment time.
     */
    public void buidExpirationDate() {
        //Last payment date + subscription period = new expiration date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.getLastPaymentDate());
        switch (this.getSubscriptionPeriod()) {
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

        this.expirationDate = calendar.getTime();
    }

    public void setExpirationDate(long expirationDate) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expirationDate);
        this.expirationDate = calendar.getTime();
    }

    //endregion
}
