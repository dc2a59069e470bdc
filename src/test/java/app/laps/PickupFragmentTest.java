/*
 * Robolectric tests for the pickup detail screen, with a German locale and fixture data seeded by
 * load in setUp. openPickup opens a period screen, clicks one list row and starts the activity
 * that the click asked for. text returns null for hidden views, so a test can assert that a field
 * is left out rather than empty. One test also builds the detail intent by hand with a key that
 * matches no pickup.
 */
package app.laps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppScreens.find;
import static testutil.AppScreens.load;
import static testutil.AppScreens.open;
import static testutil.AppScreens.start;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.R;
import app.config.DatePeriod;
import app.util.DateParser;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class PickupFragmentTest {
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

    /** Taps the list row of a period screen and opens the pickup screen it asks for. */
    private View openPickup(DatePeriod.PeriodType type, int row) throws Exception {
        LapActivity periods = open(ctx, type);
        ListView list = find(periods.getWindow().getDecorView(), ListView.class).get(0);
        // The row view comes from the list's own adapter, and the same index is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return start(shadowOf(periods).getNextStartedActivity()).get().getWindow().getDecorView();
    }

    /**
     * Returns null for a view that is GONE or INVISIBLE, so assertEquals(null, ...) checks that
     * the field is hidden.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void pickupFoundByItsKey() throws Exception {
        // Row 1 of today's list opens the Papier pickup.
        View root = openPickup(DatePeriod.PeriodType.TODAY, 1);
        assertEquals("Abfallart", text(root, R.id.pickup_category_label));
        assertEquals("Papier", text(root, R.id.pickup_category));
        assertEquals("Blaue Tonne", text(root, R.id.pickup_subtitle));
        // The expected date comes from DateParser's own formatting of the start of today, so the
        // assertion follows the locale rather than a fixed string.
        assertEquals(DateParser.formatDate(new java.util.Date(DateParser.startOfToday())), text(root, R.id.pickup_date));
        assertEquals("Bitte bis 6 Uhr bereitstellen.", text(root, R.id.pickup_description));
        assertEquals("Musterstadt (Hauptstraße 1)", text(root, R.id.pickup_location));
    }

    @Test
    public void hiddenLocationAndUnknownKey() throws Exception {
        // tomorrow: Bioabfall (location_hidden) before Restmüll
        View root = openPickup(DatePeriod.PeriodType.TOMORROW, 1);
        assertEquals("Bioabfall", text(root, R.id.pickup_category));
        assertEquals("Sondertour nach dem Feiertag", text(root, R.id.pickup_description));
        assertEquals(null, text(root, R.id.pickup_location));
        // With the location hidden, both the location value and its label must be hidden.
        assertEquals(null, text(root, R.id.pickup_location_label));

        // The intent names PickupFragment and the key "#1/1", which matches no pickup in the
        // fixture. The screen then shows "Termin nicht gefunden" and hides the date.
        Intent intent = new Intent(ctx, LapActivity.class).putExtra("lap_fragment", PickupFragment.class)
                .putExtra("lap_detail_key_key", "#1/1");
        root = start(intent).get().getWindow().getDecorView();
        assertEquals("Termin nicht gefunden", text(root, R.id.pickup_category));
        assertEquals(null, text(root, R.id.pickup_date));
    }
}
