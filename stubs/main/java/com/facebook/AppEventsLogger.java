// Stand-in for the Facebook SDK 3.x AppEventsLogger (sign-in service): records each event.
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Context context, String applicationId) {
        events.add("activateApp " + applicationId);
    }

    /**
     * The application id stays null here, so events logged through this logger read app=null,
     * whereas the SDK takes the manifest's application id.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId, Session session) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        events.add(eventName + " app=" + applicationId);
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(eventName + " " + valueToSum + " app=" + applicationId);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
