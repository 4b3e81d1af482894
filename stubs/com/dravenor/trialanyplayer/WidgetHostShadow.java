/*
 * Stands for the phone's home screen. Robolectric's AppWidgetManager drops an update sent for a
 * provider (updateAppWidget(ComponentName, RemoteViews)); the phone applies it to every placed
 * widget of that provider, and so does this shadow. Used by WidgetsTest through @Config.
 */
package com.dravenor.trialanyplayer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
