package app.config;

import android.content.Context;
import android.util.Pair;

import app.server.ServerState;

import app.R;
import app.util.DateParser;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import schedule.model.Pickup;

/**
 * Diese Klasse dient der Darstellung und Berechnung der relativen Datumsbereiche, z.B. Heute, Morgen, einzelne Wochen und Monate etc.
 */
public class DatePeriod extends ConfigParser
{
    /**
     * Built lazily by getPeriods with no synchronization. It holds one instance per PeriodType
     * except UNDEFINED, in enum order.
     */
    static private List periods;

    /**
     * Der interne Key und Typ des Datumsbereichs.
     */
    public enum PeriodType
    {
        TODAY("today"),
        TOMORROW("tomorrow"),
        WEEK("week"),
        MONTH("month"),
        ALL("all"),
        UNDEFINED("undefined");

        public final String key;

        private PeriodType(String key)
        {
            this.key = key;
        }

        /**
         * Unknown or null keys map to UNDEFINED and never throw. The null-safe comparison works
         * because every constant has a non-null key.
         */
        public static PeriodType fromKey(String input)
        {
            for (PeriodType periodType : PeriodType.values())
                if (periodType.key.equals(input))
                    return periodType;
            return UNDEFINED;
        }
    }

    private final PeriodType type;
    private String statKey;
    private int descriptionRes;
    private int iconRes;
    private int titleRes;
    private int shortTitleRes;
    private int previousRes;
    private int nextRes;
    private int unitRes;

    /**
     * Only MONTH and WEEK set unitRes, previousRes and nextRes. The other types leave these
     * at 0, so getRelativeTitle must receive offset 0 for them. UNDEFINED leaves every resource at
     * 0.
     */
    protected DatePeriod(PeriodType type)
    {
        this.type = type;
        switch (type)
        {
            case ALL:
                this.titleRes = R.string.period_all_title;
                this.shortTitleRes = R.string.period_all_short_title;
                this.iconRes = R.drawable.ic_period_all;
                this.descriptionRes = R.string.period_all_description;
                this.statKey = "4";
                break;

            case MONTH:
                this.titleRes = R.string.period_month_title;
                this.shortTitleRes = R.string.period_month_short_title;
                this.unitRes = R.string.period_month_unit;
                this.previousRes = R.string.period_previous_month;
                this.nextRes = R.string.period_next_month;
                this.iconRes = R.drawable.ic_period_month;
                this.descriptionRes = R.string.period_month_description;
                this.statKey = "3";
                break;

            case WEEK:
                this.titleRes = R.string.period_week_title;
                this.shortTitleRes = R.string.period_week_short_title;
                this.unitRes = R.string.period_week_unit;
                this.previousRes = R.string.period_previous_week;
                this.nextRes = R.string.period_next_week;
                this.iconRes = R.drawable.ic_period_week;
                this.descriptionRes = R.string.period_week_description;
                this.statKey = "2";
                break;

            case TOMORROW:
                this.titleRes = R.string.period_tomorrow_title;
                this.shortTitleRes = R.string.period_tomorrow_title;
                this.iconRes = R.drawable.ic_period_tomorrow;
                this.descriptionRes = R.string.period_tomorrow_description;
                this.statKey = "1";
                break;

            case TODAY:
                this.titleRes = R.string.period_today_title;
                this.shortTitleRes = R.string.period_today_title;
                this.iconRes = R.drawable.ic_period_today;
                this.descriptionRes = R.string.period_today_description;
                this.statKey = "0";
                break;
        }
    }

    /**
     * Returns how many units can be paged in one direction: 53 for WEEK, enough for a year of
     * weeks, and 12 for every other type.
     */
    private int getMaxCount()
    {
        return (type == PeriodType.WEEK) ? 53 : 12;
    }

    /**
     * Liefert anhand des Zeitraum-Types die Daten dazu.
     *
     * @return null, wenn dieser Type nicht existiert. Ansonsten das konfigurierte Periods-Objekt
     */
    public static DatePeriod forType(PeriodType targetType)
    {
        List<DatePeriod> intervals = getPeriods();
        for (DatePeriod datePeriod : intervals)
            if (datePeriod.getType() == targetType)
                return datePeriod;
        return null;
    }

    public static List getPeriods()
    {
        if (periods == null)
        {
            periods = new ArrayList();
            for (PeriodType type : PeriodType.values())
            {
                if (type == PeriodType.UNDEFINED)
                    continue;
                periods.add(new DatePeriod(type));
            }
        }
        return periods;
    }

    /**
     * Liefert die Anzahl der Seiten, die bei einem zurück oder vorwärts blättern gesehen werden können.
     */
    public int getPageCount(Context context)
    {
        if (isMonthOrWeek())
            return Math.abs(getOffset()) + Math.abs(getPrevOffset(context)) + 1;
        return 1;
    }

    public String getDescription(Context context)
    {
        return context.getString(descriptionRes);
    }

    public String getShortTitle(Context context)
    {
        return context.getString(shortTitleRes);
    }

    public int getIconId()
    {
        return iconRes;
    }

    public String getTitle(Context context)
    {
        return context.getString(titleRes);
    }

    /**
     * Liefert den Titel des relativen Datumsbereichs zum definierten relativen Type, wie bei relativen
     * Datumssystemen üblich mit vor und zurückblättern, aber relativ zu diesem Type.
     * <p/>
     * Heute etc folgen dem fixen Schema und daher relativ zur Gegenwart, die anderen Typen bedeuten unter Umständen
     * etwas anderes
     *
     * @return Falls eines der der voreingestellten Systemtypen, geben wir die Namen davon aus, negative Typen
     * sind "Zurück" im jeweiligen Datumssystem und positive "Vor"
     */
    public String getRelativeTitle(Context context, int offset)
    {
        // Wenn es der eigene Offset ist, ist das der Titel.
        if (offset == 0)
            return getTitle(context);

        if (offset == -1)
            return context.getString(previousRes);

        if (offset == 1)
            return context.getString(nextRes);

        // Offsets of magnitude two or more are built as prefix, count and unit. For example, -3
        // gives pastPrefix plus " 3 " plus the unit.
        if (offset < -1)
            return context.getString(R.string.period_past_prefix) + " " + (-offset) + " " + context.getString(unitRes);

        if (offset > 1)
            return context.getString(R.string.period_future_prefix) + " " + offset + " " + context.getString(unitRes);

        // This line is unreachable, because the checks above cover every int.
        return this.getTitle(context);
    }

    private int getOffset()
    {
        if (isMonthOrWeek())
            return getMaxCount();
        return 0;
    }

    public int getPrevOffset(Context context)
    {
        // Backward paging is enabled only when the server config shows past dates. The server
        // config is read on every call.
        if (isMonthOrWeek() && AppSettings.get(context).getServer().getConfig().showsPastDates())
            return -getMaxCount();
        return 0;
    }

    /**
     * Returns midnight today in the default time zone and locale, so every range boundary falls on
     * the start of a day.
     */
    protected Calendar createStartCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    public PeriodType getType()
    {
        return type;
    }

    public boolean isMonthOrWeek()
    {
        return (getType() == PeriodType.MONTH || getType() == PeriodType.WEEK);
    }

    /**
     * The range is inclusive at its start and exclusive at its end. Pickups of disabled
     * locations are skipped. The result is a new, sorted list.
     */
    public List<Pickup> getEntries(Context context, int offset)
    {
        ServerState serverState = AppSettings.get(context).getServer();
        Collection<Pickup> pickups = serverState.getSnapshot().getDates();
        // When past dates are shown, this flag becomes rangeIncluding, which moves the start back
        // to the beginning of the unit.
        boolean showPast = serverState.getConfig().showsPastDates();

        Calendar calendar = createStartCalendar();
        Pair<Calendar, Calendar> rangeCals = computeRange(context, getType(), calendar, offset, showPast);

        if (rangeCals == null)
            return Collections.emptyList();

        long from = rangeCals.first.getTimeInMillis();   // inklusiv
        long upto = rangeCals.second.getTimeInMillis();  // exklusiv

        List<Pickup> result = new ArrayList();
        for (Pickup pickup : pickups)
        {
            if (pickup.getLocation().isDisabled())
                continue;
            long millis = pickup.getPickupDate().getTime();
            if (millis >= from && millis < upto)
                result.add(pickup);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Diese Methode errechnet einen Zeitraum aus Start- und Endzeitpunkt über ein relatives
     * Datum vom Startdatum und einen Typ. Dieses Datum dient nur dem Überspringen in x-Einheiten (weeks, years etc)
     * und wird vorwärts gerechnet. Daher wird immer ab jetzt gerechnet.
     * <p/>
     * Die Zeit ist immer am Anfang (d.h. 0 Uhr).
     *
     * @param rangeIncluding ob der Zeitraum am Anfang der Einheit beginnt statt erst ab heute.
     */
    protected Pair<Calendar, Calendar> computeRange(Context context, PeriodType type, Calendar calendar,
                                                    int offset, boolean rangeIncluding)
    {
        Calendar to = null, from = null;
        switch (type)
        {
            case TOMORROW:
                from = (Calendar) calendar.clone();
                from.add(Calendar.DAY_OF_YEAR, 1);    // Morgen 0 Uhr.

                to = (Calendar) calendar.clone();
                to.add(Calendar.DAY_OF_YEAR, 2);  // Übermorgen, 0 Uhr, d.h. Ende Morgen.
                break;

            case MONTH:
                // Ende: Anfang des Monats nach dem gewählten Monat.
                to = (Calendar) calendar.clone();
                to.add(Calendar.MONTH, offset + 1);
                // Snapping to the first day after adding offset + 1 months gives the exclusive
                // end. For example, March 15 with offset 0 becomes April 1.
                to.set(Calendar.DAY_OF_MONTH, to.getMinimum(Calendar.DAY_OF_MONTH));

                from = calendar;    // ab heute
                // Only the current page (offset 0) without rangeIncluding starts today. Every
                // other page covers the whole unit, starting one month before "to".
                if (rangeIncluding || offset > 0)     // sonst ab Anfang des Monats
                {
                    from = (Calendar) to.clone();
                    from.add(Calendar.MONTH, -1);
                }
                break;

            case WEEK:

                AppConfig config = AppSettings.get(context).getServer().getConfig();

                // Ende: Wochenanfang nach der gewählten Woche.
                to = (Calendar) calendar.clone();
                // By default the week start comes from the default locale. This switches it to
                // Sunday only when the server config asks for it.
                if (config.weekStartsWithSunday())
                    to.setFirstDayOfWeek(Calendar.SUNDAY);
                // Jumping offset + 1 whole weeks and then snapping to the first weekday lands on
                // the start of the week after the chosen one.
                to.add(Calendar.DAY_OF_YEAR, (offset + 1) * 7);
                to.set(Calendar.DAY_OF_WEEK, to.getFirstDayOfWeek());

                from = calendar;    // ab heute
                if (rangeIncluding || offset > 0)   // sonst ab Anfang der Woche
                {
                    from = (Calendar) to.clone();
                    from.add(Calendar.DAY_OF_YEAR, -7);
                }

                break;

            case TODAY:

                // Heute ist bis morgen 0 Uhr
                to = (Calendar) calendar.clone();
                to.add(Calendar.DAY_OF_YEAR, 1);

                // Both branches start at midnight today. The clone only keeps "from" separate from
                // the caller's calendar.
                if (rangeIncluding)
                    from = (Calendar) calendar.clone();
                else from = calendar; // ab heute
                break;

            default:

                // Alles: bis in einem Jahr, mit Vergangenheit ab einem Jahr zurück.
                to = (Calendar) calendar.clone();
                to.add(Calendar.YEAR, 1);

                // The ALL range ends one year ahead. With past dates it starts one year back (to
                // minus two years), otherwise today.
                if (rangeIncluding)
                {
                    from = (Calendar) to.clone();
                    from.add(Calendar.YEAR, -2);
                }
                else from = calendar; // ab heute
                break;
        }
        return new Pair(from, to);
    }

    public String getCountText(Context context)
    {
        return "" + getEntries(context, 0).size();
    }

    /**
     * Only TODAY and TOMORROW return a key, taken from DateParser. Every other type returns null,
     * even though the constructor assigns statKey.
     */
    public String getStatKey()
    {
        switch (this.type)
        {
            case TODAY:
                return "" + DateParser.today();
            case TOMORROW:
                return "" + DateParser.tomorrow();
        }
        return null;
    }
}
