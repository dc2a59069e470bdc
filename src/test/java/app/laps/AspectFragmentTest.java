/*
 * Robolectric tests for the period screen (LapActivity), run against a DataServer helper that
 * serves fixture plists. The first test goes from the home screen into the period screen and
 * checks five things in turn: the tab counts, the pager titles, the list rows, the intent a row
 * tap starts, and that swipe refresh schedules a job. It then edits the server data, refreshes,
 * and checks that the list and counts change. The other tests check that each options menu item
 * starts the expected fragment, schedules a job or restarts the activity. They also check that a
 * failed refresh shows a toast or relaunches the app.
 */
package app.laps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.R;
import app.config.DatePeriod;
import app.server.ServerApi;
import app.util.WidgetUpdater;
import settings.AppSettings;
import testutil.DataServer;
import testutil.AppEnv;

import static testutil.AppScreens.find;
import static testutil.AppScreens.launchHome;
import static testutil.AppScreens.start;
import static testutil.AppScreens.tapRow;
import static testutil.AppScreens.load;
import static testutil.AppScreens.open;
import static testutil.AppScreens.texts;

@RunWith(RobolectricTestRunner.class)
public class AspectFragmentTest {
    private Context ctx;
    private DataServer stub;

    @Before
    public void setUp() throws Exception {
        // German is set before any screen is built, because the assertions compare German labels
        // such as "Diese Woche" and "Vor 53 Wochen".
        Locale.setDefault(Locale.GERMANY);
        ctx = RuntimeEnvironment.getApplication();
        // Each test gets its own DataServer. tearDown stops it after every test, whether the test
        // passed or failed.
        stub = new DataServer(ctx);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Reads the count badge of each tab label, in tab order. A hidden badge is reported as "-", so
     * a tab with no badge is told apart from a tab whose badge reads "0".
     */
    private static List<String> counts(View root) {
        List<String> out = new ArrayList<>();
        ViewGroup labels = root.findViewById(R.id.tab_labels);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView count = labels.getChildAt(i).findViewById(R.id.tab_label_count);
            out.add(count.getVisibility() == View.VISIBLE ? count.getText().toString() : "-");
        }
        return out;
    }

    /**
     * Collects the "type" extra of every job pending in the JobScheduler. This lets a test see
     * that a refresh was requested without running the job.
     */
    private List<String> pendingJobs() {
        List<String> types = new ArrayList<>();
        for (JobInfo job : ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            types.add(job.getExtras().getString("type"));
        return types;
    }

    @Test
    public void periodsTabsPagesListsAndUpdates() throws Exception {
        // from the launcher: the home's "Diese Woche" opens the period screen
        Activity home = launchHome(stub);
        // Tapping the home row starts an activity. AppEnv.nextStarted() hands back that intent,
        // and start(...) brings it up as a LapActivity.
        tapRow(home.getWindow().getDecorView(), "Diese Woche");
        LapActivity activity = (LapActivity) start(AppEnv.nextStarted()).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("Diese Woche", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = find(root, TabLayout.class).get(0);
        assertEquals(5, tabs.getTabCount());
        // The "Woche" tab is preselected because the screen was entered through the home row
        // "Diese Woche".
        assertEquals("Woche", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // show_past_dates: the year back counts in "all"
        assertEquals("2", counts(root).get(0));
        // Index 4 is the "all" tab, whose count of 12 also includes the past year.
        assertEquals("2", counts(root).get(1));
        assertEquals("12", counts(root).get(4));

        ViewPager pager = find(root, ViewPager.class).get(0);
        // Page 53 is the current week, and each title is the page index minus 53 as a week offset.
        // For example, 52 - 53 = -1 gives "Letzte Woche", 55 - 53 = 2 gives "In 2 Wochen", and 0 -
        // 53 = -53 gives "Vor 53 Wochen".
        assertEquals(53, pager.getCurrentItem());
        assertEquals("Diese Woche", pager.getAdapter().getPageTitle(53));
        assertEquals("Letzte Woche", pager.getAdapter().getPageTitle(52));
        assertEquals("In 2 Wochen", pager.getAdapter().getPageTitle(55));
        assertEquals("Vor 53 Wochen", pager.getAdapter().getPageTitle(0));

        tabs.getTabAt(0).select();
        // Idling the main looper lets the tab switch and the list refill run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(root, ListView.class).get(0);
        assertEquals("[Papier, Gelber Sack]", texts(list, R.id.list_title).toString());
        assertEquals("[Blaue Tonne, Wertstoffe]", texts(list, R.id.list_label).toString());
        // two locations: the location, then the category's description
        assertEquals("Musterstadt (Hauptstraße 1)\nPapier, Pappe und Kartonagen.", texts(list, R.id.list_description).get(0));

        // a tap opens the pickup
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // getNextStartedActivity pops the intent that the row click started. Its extras name the
        // fragment class and the title for the detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupFragment.class, detail.getSerializableExtra("lap_fragment"));
        assertEquals("Papier", detail.getStringExtra("lap_title"));

        // swipe refresh asks for a forced update
        SwipeRefreshLayout swipe = find(root, SwipeRefreshLayout.class).get(0);
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection so that onRefresh can be called without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh is expected to show up as a pending job whose type extra is "UPDR".
        assertTrue(pendingJobs().contains("UPDR"));

        // new data: lists and counts follow DATAVIEW_CHANGED
        stub.write("update.plist", stub.read("update.plist").replace("<string>{{day:+7}}</string>", "<string>{{day:+0}}</string>"));
        AppSettings.get(ctx).getDataSource().refresh(ctx, false, true);
        // The looper is idled after the direct data source refresh so that the change notification
        // reaches the list and the tab labels.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", counts(root).get(0));
        assertEquals("[Gelber Sack, Papier, Gelber Sack]", texts(list, R.id.list_title).toString());
    }

    @Test
    public void optionsReachTheActivity() throws Exception {
        // load seeds the fixture data from the stub, and open starts a LapActivity on the ALL
        // period.
        load(ctx, stub);
        LapActivity activity = open(ctx, DatePeriod.PeriodType.ALL);
        shadowOf(activity).clickMenuItem(R.id.aspect_locations);
        assertEquals("app.locations.LocationsFragment",
                ((Class) shadowOf(activity).getNextStartedActivity().getSerializableExtra("lap_fragment")).getName());
        shadowOf(activity).clickMenuItem(R.id.aspect_settings);
        assertEquals("app.web.SettingsFragment",
                ((Class) shadowOf(activity).getNextStartedActivity().getSerializableExtra("lap_fragment")).getName());
        shadowOf(activity).clickMenuItem(R.id.aspect_refresh);
        assertTrue(pendingJobs().contains("UPDR"));

        // The widget state is read before the alarm item is clicked. The assertion then expects it
        // flipped, with the activity finishing and starting again under its own component.
        boolean enabled = WidgetUpdater.isEnabled(ctx);
        shadowOf(activity).clickMenuItem(R.id.aspect_alarm);
        assertEquals(!enabled, WidgetUpdater.isEnabled(ctx));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedUpdatesShowTheirMessageAndALostSessionRelaunches() throws Exception {
        load(ctx, stub);
        LapActivity activity = open(ctx, DatePeriod.PeriodType.ALL);
        // An empty "maintenance" file on the stub is expected to make the next refresh fail with
        // the maintenance message.
        stub.write("maintenance", "");
        shadowOf(activity).clickMenuItem(R.id.aspect_refresh);
        // The toast is awaited with AppEnv.waitFor rather than read right after the click.
        AppEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ctx.getString(R.string.maintenance_message), ShadowToast.getTextOfLatestToast());

        // The maintenance file is removed so the next refresh is no longer blocked by it. After
        // logout, the refresh is expected to start the package's launch activity.
        new File(stub.dir, "maintenance").delete();
        ServerApi.logout(ctx);
        shadowOf(activity).clickMenuItem(R.id.aspect_refresh);
        assertEquals(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent(),
                AppEnv.nextStarted().getComponent());
    }
}
