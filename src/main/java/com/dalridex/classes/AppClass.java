/*
 * Application class that installs multidex, binds the default shared preferences and starts Flurry
 * at startup, and measures foreground time with a one-second Handler tick. StartTimeInappTicker
 * posts the runnable at once without counting. Each later run adds one second to a total stored in
 * preferences and sets the static rate flag once that total passes two minutes. It also logs, to
 * Firebase and Flurry, at most one milestone event per tick from 30 to 300 seconds. The ticker
 * stops itself past the last milestone; onCreate must set sharedPreferences before any tick runs.
 */
package com.dalridex.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppClass extends MultiDexApplication {
    public static Context appContext;
    public static boolean TimeInAppMoreThanLimitTimeForRate=false;
    private static SharedPreferences sharedPreferences=null;
    /**
     * Milestones in milliseconds, ascending from 30 s to 300 s in 30 s steps; each one gets its
     * own "already fired" preference key.
     */
    final long[] timeIntervalsWheneventsShouldBeFired={30*1000,60*1000,90*1000,120*1000,150*1000,180*1000,210*1000,240*1000,270*1000,300*1000};
    /**
     * Two minutes in milliseconds.
     */
    final long rateDialogLimit=120*1000;
    private final String totalTimeSpentInAppPrefsKey="totalTimeSpentInAppPrefsKey";
    /**
     * Tick period, which is also the amount added per tick, so the stored total counts completed
     * ticks.
     */
    long timeInteravlForTimeInappSpentHandler=1*1000;
    Handler effectiveTimeInAppHandler=new Handler();
    Runnable effectiveTimeInAppRunnable=new Runnable() {
        @Override
        public void run() {
            // The first run after StartTimeInappTicker only reads the total, so restarting the
            // ticker does not count an extra second.
            long totalTimeSpentAfterTheRun=ReturnAndIncrementTotalTimeSpentInApp(incrementTotalTimeSpentInapp);

            if(totalTimeSpentAfterTheRun>rateDialogLimit){
                TimeInAppMoreThanLimitTimeForRate=true;
            }else{
                TimeInAppMoreThanLimitTimeForRate=false;
            }
            // Scans from the highest milestone down and stops after the first unlogged one it
            // reaches, so at most one event fires per tick. For example, at 65000 ms with nothing
            // logged, 60 s fires on this tick and 30 s fires on the next.
            for (int intervalIndex = timeIntervalsWheneventsShouldBeFired.length - 1; intervalIndex >= 0; intervalIndex--) {
                if (totalTimeSpentAfterTheRun >= timeIntervalsWheneventsShouldBeFired[intervalIndex]) {
                    String prefKey = returnIntervalPrefsKey(intervalIndex);
                    if(!sharedPreferences.contains(prefKey)){
                        sharedPreferences.edit().putBoolean(prefKey, true).apply();
                        FireFirebaseEventForTimeIntervalSpentInApp(intervalIndex);
                        break;
                    }
                }
            }
            // Strictly greater, so at exactly 300000 ms the ticker runs once more and stops at
            // 301000 ms.
            if (totalTimeSpentAfterTheRun > timeIntervalsWheneventsShouldBeFired[timeIntervalsWheneventsShouldBeFired.length - 1]) {
                StopTimeInAppTicker();
            } else {
                ResqueduleTimer();
            }
        }
    };
    boolean incrementTotalTimeSpentInapp=false;
    private String returnIntervalPrefsKey(int intervalIndex) {
        // The suffix is the millisecond value, e.g. "time_spent_in_app_interval_key90000".
        return "time_spent_in_app_interval_key"+Long.toString(timeIntervalsWheneventsShouldBeFired[intervalIndex]);
    }

    private long ReturnAndIncrementTotalTimeSpentInApp(boolean incrementTotalTimeSpent){
        long totalTimeSpentInApp=sharedPreferences.getLong(totalTimeSpentInAppPrefsKey,0);
        if(incrementTotalTimeSpent){
            totalTimeSpentInApp+=timeInteravlForTimeInappSpentHandler;
            sharedPreferences.edit().putLong(totalTimeSpentInAppPrefsKey,totalTimeSpentInApp).apply();
        }
        return totalTimeSpentInApp;
    }
    private void ResqueduleTimer() {
        // From here on every run adds a tick before evaluating.
        incrementTotalTimeSpentInapp=true;
        effectiveTimeInAppHandler.postDelayed(effectiveTimeInAppRunnable,timeInteravlForTimeInappSpentHandler);
    }

    public void StartTimeInappTicker(){
        incrementTotalTimeSpentInapp=false;
        // Removing pending posts first keeps repeated starts from running two tick chains at once.
        StopTimeInAppTicker();
        effectiveTimeInAppHandler.post(effectiveTimeInAppRunnable);
    }
    public void StopTimeInAppTicker(){
        effectiveTimeInAppHandler.removeCallbacks(effectiveTimeInAppRunnable);
    }
    private void FireFirebaseEventForTimeIntervalSpentInApp(int indexOfInterval) {

        // For 90000 ms this yields "total_time_spent_90_seconds".
        String logMessage="total_time_spent_"+Integer.toString((int)timeIntervalsWheneventsShouldBeFired[indexOfInterval]/1000)+"_seconds";

        LogEventUsingFirebase(this,logMessage);

        FlurryAgent.logEvent(logMessage);
    }
    public static void LogEventUsingFirebase(Context context,String logMessage){
        // Spaces and colons become underscores; the cleaned name is both the event name and the
        // "event_name" bundle value.
        logMessage=logMessage.replace(" ","_").replace(":","_");
        Bundle bundle = new Bundle();
        bundle.putString("event_name", logMessage);
        FirebaseAnalytics.getInstance(context).logEvent(logMessage, bundle);
        Log.i("time_spent_event","Firebase event fired with message "+logMessage);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        // Keeps an already loaded instance if onCreate runs again in the same process.
        if(sharedPreferences==null){
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        InitializeExteranlSdkServices();
    }

    private void InitializeExteranlSdkServices() {
        Log.i("LoadInterstitials","InitializeExteranlSdkServices called");
        InitializeFlurry();

    }

    private void InitializeFlurry() {
        // Flurry starts with verbose logging and uncaught-exception capture; the session listener
        // does nothing.
        new FlurryAgent.Builder()
                .withLogEnabled(true).withCaptureUncaughtExceptions(true).withLogLevel(Log.VERBOSE).withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {

            }
        })
                .build(this,"YOUR_FLURRY_API_KEY");
    }


}
