/*
 * Tests DatePeriod's period types against the test server's data, with the default locale forced
 * to German so titles compare as fixed strings. Each test first applies a common configuration
 * through config() and then checks entry lists, counts, titles and page counts, or the calendar
 * ranges from computeRange. Later config() calls switch on past dates or a Sunday week start, and
 * the next assertions see the new settings.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.util.DateParser;
import plist.PlistReader;
import schedule.model.Pickup;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class DatePeriodTest {
    /**
     * Application context, reused for every DatePeriod and settings call.
     */
    private Context ctx;
    /**
     * Test data server started in setUp; tearDown must stop it.
     */
    private DataServer stub;
    /**
     * Snapshot of the loaded data; the test changes a location on it directly.
     */
    private DataSnapshot snapshot;
    /**
     * Bumped before each applied configuration, so every plist built by config() carries a new
     * revision number.
     */
    private int revision;
    /**
     * Default locale captured when the instance is created, before setUp replaces it, so tearDown
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // German titles such as "Heute" and "Diese Woche" are only expected with this locale.
        Locale.setDefault(Locale.GERMANY);
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
        snapshot = stub.loadData(ctx);
    }

    @After
    public void tearDown() {
        // Restores the process-wide default so later test classes do not run in German.
        Locale.setDefault(locale);
        stub.stop();
    }

    /**
     * Wraps the given plist fragment as the common dict of a full configuration, with an empty
     * android dict, and applies it through the server's config. An empty argument gives a
     * configuration with no common keys set.
     */
    private void config(String common) throws Exception {
        AppSettings.get(ctx).getServer().getConfig().applyConfig(ctx, PlistReader.parse("<plist><dict><key>revision</key><string>"
                + (++revision) + "</string><key>common</key><dict>" + common + "</dict><key>android</key><dict/></dict></plist>"));
    }

    /**
     * Turns the period's entries at the given page offset into their uuids, in the order
     * getEntries returns them, so a whole list compares as one string.
     */
    private static List<String> uuids(DatePeriod period, Context ctx, int offset) {
        List<String> out = new ArrayList<>();
        for (Pickup pickup : period.getEntries(ctx, offset))
            out.add(pickup.getUuid());
        return out;
    }

    @Test
    public void periodsOfTheData() throws Exception {
        config("");
        DatePeriod today = DatePeriod.forType(DatePeriod.PeriodType.TODAY);
        DatePeriod week = DatePeriod.forType(DatePeriod.PeriodType.WEEK);
        DatePeriod all = DatePeriod.forType(DatePeriod.PeriodType.ALL);
        // The number of periods getPeriods returns for this data; the TODAY, TOMORROW, WEEK, MONTH
        // and ALL types are the ones used in these tests.
        assertEquals(5, DatePeriod.getPeriods().size());
        assertEquals("[p03, p04]", uuids(today, ctx, 0).toString());
        // same day: ordered by category name
        assertEquals("[p06, p05]", uuids(DatePeriod.forType(DatePeriod.PeriodType.TOMORROW), ctx, 0).toString());
        // Ten pickups before past dates are shown; the check below finds 12 once they are enabled,
        // so two dates in the data lie in the past.
        assertEquals("10", all.getCountText(ctx));
        assertEquals("" + DateParser.today(), today.getStatKey());
        assertEquals("Heute", today.getTitle(ctx));
        assertEquals("Diese Woche", week.getRelativeTitle(ctx, 0));
        assertEquals("Nächste Woche", week.getRelativeTitle(ctx, 1));
        assertEquals("Vor 3 Wochen", week.getRelativeTitle(ctx, -3));
        assertEquals("In 2 Monaten", DatePeriod.forType(DatePeriod.PeriodType.MONTH).getRelativeTitle(ctx, 2));
        // Without past dates there is no earlier page, so 54 pages are the current week plus 53
        // later ones; TODAY has a single page.
        assertEquals(54, week.getPageCount(ctx));
        assertEquals(1, today.getPageCount(ctx));

        config("<key>show_past_dates</key><string>true</string>");
        // With past dates on, the earliest page sits 53 weeks back, so the count becomes 53 + 1 +
        // 53 = 107.
        assertEquals(-53, week.getPrevOffset(ctx));
        assertEquals(107, week.getPageCount(ctx));
        assertEquals(12, all.getEntries(ctx, 0).size());

        // a disabled location is left out
        snapshot.getLocation("ort2").setDisabled(true);
        // Only p04 disappears, so it belongs to the location ort2.
        assertEquals("[p03]", uuids(today, ctx, 0).toString());
        // Enabled again so the flag does not stay set on the snapshot object after this test.
        snapshot.getLocation("ort2").setDisabled(false);
    }

    @Test
    public void weekAndMonthRanges() throws Exception {
        config("");
        DatePeriod week = DatePeriod.forType(DatePeriod.PeriodType.WEEK);
        // Each computeRange call below gets its own clone, so one call changing its calendar
        // cannot shift the start of the next.
        Calendar start = week.createStartCalendar();
        Pair<Calendar, Calendar> range = week.computeRange(ctx, DatePeriod.PeriodType.WEEK, (Calendar) start.clone(), 0, false);
        // At offset 0 the range starts exactly at the start calendar and ends on a Monday, the
        // first day of the following week under the default week start.
        assertEquals(start, range.first);
        assertEquals(Calendar.MONDAY, range.second.get(Calendar.DAY_OF_WEEK));
        range = week.computeRange(ctx, DatePeriod.PeriodType.WEEK, (Calendar) start.clone(), 2, false);
        // Hours between the range ends of the week two pages ahead. The assertEquals overload for
        // doubles is used with a delta of 1, so a week that crosses a daylight saving change (167
        // or 169 hours) still passes.
        assertEquals(7 * 24, (range.second.getTimeInMillis() - range.first.getTimeInMillis()) / 3600000L, 1);
        config("<key>week_starts_with_sunday</key><string>true</string>");
        // With week_starts_with_sunday set and true as the last argument, both the start and the
        // end of the range fall on a Sunday.
        range = week.computeRange(ctx, DatePeriod.PeriodType.WEEK, (Calendar) start.clone(), 0, true);
        assertEquals(Calendar.SUNDAY, range.first.get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SUNDAY, range.second.get(Calendar.DAY_OF_WEEK));
        range = week.computeRange(ctx, DatePeriod.PeriodType.MONTH, (Calendar) start.clone(), 1, false);
        assertEquals(1, range.first.get(Calendar.DAY_OF_MONTH));
        // A MONTH range one page ahead starts on day 1 of the next month. The modulo wraps
        // December: month 11 + 1 = 12 becomes 0, January.
        assertEquals((start.get(Calendar.MONTH) + 1) % 12, range.first.get(Calendar.MONTH));
    }
}
