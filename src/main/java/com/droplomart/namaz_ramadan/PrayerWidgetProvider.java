/*
 * The home-screen prayer widget. AppUtils.updatePrayerWidgets renders it from the
 * HomeWidgetPreferences that the Flutter side saves, on each widget update and on the refresh
 * alarm it sets for just after the next prayer.
 */
package com.droplomart.namaz_ramadan;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.support.AppUtils;

public class PrayerWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_REFRESH = "com.droplomart.namaz_ramadan.WIDGET_REFRESH";
    public static final int[] ROW_NAME_IDS = {R.id.txtName1, R.id.txtName2, R.id.txtName3, R.id.txtName4, R.id.txtName5};
    public static final int[] ROW_TIME_IDS = {R.id.txtTime1, R.id.txtTime2, R.id.txtTime3, R.id.txtTime4, R.id.txtTime5};
    /** Amber for the next prayer's row, white names and grey times, all on the dark green background. */
    public static final int COLOR_ACTIVE = 0xFFFFC107;
    public static final int COLOR_NAME = 0xFFFFFFFF;
    public static final int COLOR_TIME = 0xFFB0BEC5;

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        AppUtils.updatePrayerWidgets(context, manager, ids);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, PrayerWidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }
}
