/*
 * Robolectric test for the locations screen. Switching off a location must remove its pickups from
 * the period list and lower the today count once the screen is closed. The choice must also
 * survive a refresh of server data. Fixture data is seeded in setUp under a German locale.
 */
package app.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppScreens.close;
import static testutil.AppScreens.find;
import static testutil.AppScreens.load;
import static testutil.AppScreens.open;
import static testutil.AppScreens.start;
import static testutil.AppScreens.texts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Locale;

import app.R;
import app.config.DatePeriod;
import app.laps.LapActivity;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class LocationsFragmentTest {
    private Context ctx;
    private DataServer stub;

    @Before
    public void setUp() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
        load(ctx, stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Reads the count badge of the first tab label, which on this screen is today.
     */
    private static String todayCount(View root) {
        ViewGroup labels = root.findViewById(R.id.tab_labels);
        return ((TextView) labels.getChildAt(0).findViewById(R.id.tab_label_count)).getText().toString();
    }

    @Test
    public void switchesFollowedByListsAndCountsOnClose() throws Exception {
        LapActivity periods = open(ctx, DatePeriod.PeriodType.TODAY);
        View root = periods.getWindow().getDecorView();
        ListView list = find(root, ListView.class).get(0);
        assertEquals("[Papier, Gelber Sack]", texts(list, R.id.list_title).toString());

        shadowOf(periods).clickMenuItem(R.id.aspect_locations);
        // The menu click starts the locations screen, and start(...) brings it up from the intent
        // the click left behind.
        ActivityController<?> locations = start(shadowOf(periods).getNextStartedActivity());
        List<SwitchCompat> switches = find(locations.get().getWindow().getDecorView(), SwitchCompat.class);
        assertEquals("Beispieldorf (Am Anger 3)", switches.get(0).getText().toString());
        assertEquals("Musterstadt (Hauptstraße 1)", switches.get(1).getText().toString());
        // Both locations start switched on, listed as Beispieldorf then Musterstadt.
        assertTrue(switches.get(0).isChecked() && switches.get(1).isChecked());
        switches.get(0).performClick();
        // The list and the count are read only after close, which is when the test expects them to
        // change.
        close(locations);

        // Gelber Sack belonged to the location just switched off. The list shrinks from [Papier,
        // Gelber Sack] to [Papier], and the count drops from 2 to 1.
        assertEquals("[Papier]", texts(list, R.id.list_title).toString());
        assertEquals("1", todayCount(root));

        // the switch stays with new data from the server (the flag marks a location left out)
        AppSettings.get(ctx).getDataSource().refresh(ctx, false, true);
        // "ort2" is the id that stays disabled after the refresh, matching the Beispieldorf switch
        // clicked above.
        assertTrue(AppSettings.get(ctx).getServer().getSnapshot().getLocation("ort2").isDisabled());
        assertFalse(AppSettings.get(ctx).getServer().getSnapshot().getLocation("ort1").isDisabled());
    }
}
