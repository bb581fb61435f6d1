/*
 * Checks the bookmark home-screen widget end to end. A fresh installation gets one departure
 * bookmarked on the stub server, and the widget is created through Robolectric's shadow
 * AppWidgetManager. Rows come from the RemoteViewsFactory that TrackMyBookMarkService returns. The
 * refresh broadcast must show the widget's loading view, a data reload must hide it again, and the
 * language-change broadcast must show it once more.
 */
package com.dordetia.myflight.widget;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dordetia.myflight.Home.HomeTestSupport;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget lists the bookmarked flights from the server, and refreshes on a tap or a language change. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkWidgetTest {

    @Test
    public void widgetListsBookmarkedFlightsAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The new installation id goes into the shared CoreData field before the service builds
        // its rows.
        CoreData.INSTALLATION_ID = HomeTestSupport.newInstallation(app);
        // "D" marks a departure, which is why the row below must show the departures label.
        HomeTestSupport.bookmarkOnServer(CoreData.INSTALLATION_ID, HomeTestSupport.record(1, "D", "CX 251"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(TrackMyBookMarkWidget.class, R.layout.track_my_book_mark_widget);

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(TrackMyBookMarkService.class)
                .onGetViewFactory(new Intent(app, TrackMyBookMarkService.class));
        // The test calls onDataSetChanged itself, as a widget host would. await then waits until
        // exactly one row has loaded.
        rows.onDataSetChanged();
        await(() -> rows.getCount() == 1);
        // apply inflates the RemoteViews into a real view so its text can be read.
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("CX 251", ((TextView) row.findViewById(R.id.tv_sub_airline_one_name)).getText().toString());
        assertEquals(app.getString(R.string.departures), ((TextView) row.findViewById(R.id.tv_belong_to_what_kind)).getText().toString());

        // setClass makes the refresh an explicit broadcast to the widget provider.
        app.sendBroadcast(new Intent(TrackWidgetConstant.TRACK_MY_BOOK_MARK_REFRESH).setClass(app, TrackMyBookMarkWidget.class));
        await(() -> widgets.getViewFor(widget).findViewById(R.id.widget_loading).getVisibility() == View.VISIBLE);
        // Reloading the rows must clear the loading view that the refresh turned on.
        rows.onDataSetChanged();
        await(() -> widgets.getViewFor(widget).findViewById(R.id.widget_loading).getVisibility() == View.GONE);

        // setPackage rather than setClass: the language change goes to the app's receivers for
        // that action.
        app.sendBroadcast(new Intent(TrackWidgetConstant.CHANGE_LANGE).setPackage(app.getPackageName()));
        await(() -> widgets.getViewFor(widget).findViewById(R.id.widget_loading).getVisibility() == View.VISIBLE);
    }
}
