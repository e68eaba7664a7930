package org.kc.silvereye;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part: Android updates every widget of a provider named by its component, which
 * Robolectric's AppWidgetManager leaves undone.
 */
@Implements(AppWidgetManager.class)
public class WidgetUpdatesByName extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Sends the views to every widget id of the provider, through the id-based update that the
		// shadow records.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
