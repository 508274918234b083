package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Facebook's app-events logger (the service is not rebuilt): events only go to the
 * log.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event, Bundle parameters) {
        Log.d("AppEventsLogger", event + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d("AppEventsLogger", "purchase " + amount + " " + currency);
    }
}
