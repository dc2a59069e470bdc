/*
 * Extends a menu entry with a period type, read again from the same type key. The period type
 * supplies the title, the subtitle count text and the stat key through DatePeriod. The factory
 * captures a Context and passes it to each constructor call. Nested items of these entries are
 * still plain MenuItem2 instances, because the parent class parses them itself.
 */
package app.menu;

import android.content.Context;

import app.config.ConfigParser;
import app.config.ConfigParser.ObjectParser;
import app.config.DatePeriod;
import app.config.DatePeriod.PeriodType;
import app.config.PathSearchException;
import app.list.MenuList;
import app.R;
import plist.PlistDict;

public class TypedMenuItem extends MenuItem2 implements MenuList.SubtitleProvider {
    private final PeriodType periodType;
    private final String derivedTitle;

    public TypedMenuItem(Context context, PlistDict dict, ConfigParser parent)
            throws PathSearchException {
        super(dict, parent);

        this.periodType = DatePeriod.PeriodType.fromKey(ConfigParser.getStringValue(
                dict, "type", null, true));
        // A defined period takes its title from DatePeriod. Otherwise a settings entry uses the
        // string resource, and any other entry leaves derivedTitle null so getTitle falls back to
        // the plist title.
        if (periodType == DatePeriod.PeriodType.UNDEFINED) {
            if (getType() == ItemType.SETTINGS) {
                derivedTitle = context.getString(R.string.settings_title);
            } else derivedTitle = null;
        } else derivedTitle = DatePeriod.forType(periodType).getTitle(context);
    }

    public static ObjectParser factory(final Context context) {
        return new ObjectParser() {
            @Override
            public TypedMenuItem parse(PlistDict dict, ConfigParser parent)
                    throws PathSearchException {
                return new TypedMenuItem(context, dict, parent);
            }
        };
    }

    public PeriodType getPeriodType() {
        return periodType;
    }

    @Override
    public String getStatKey() {
        // Null when no period type was recognised, the same as getSubtitleFor.
        return periodType == PeriodType.UNDEFINED ? null : DatePeriod
                .forType(periodType).getStatKey();
    }

    @Override
    public String getSubtitleFor(Context context) {
        if (periodType == PeriodType.UNDEFINED) return null;
        else return DatePeriod.forType(periodType).getCountText(context);
    }

    public boolean hasType() {
        return periodType != PeriodType.UNDEFINED;
    }

    @Override
    public String getTitle() {
        return derivedTitle == null ? super.getTitle() : derivedTitle;
    }
}
