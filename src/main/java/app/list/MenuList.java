/*
 * A ListView that shows any mix of menu entries through an ArrayAdapter over its own entries list,
 * each row's title and subtitle worked out by titleOf and subtitleOf. A MenuGroup that carries an
 * item is shown as that item. setEntries swaps the list's contents and notifies the adapter, and
 * filterBy ties a search field to matching, so each edit replaces the entries with the rows whose
 * title contains the typed text.
 */
package app.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.links.MenuLink;
import app.menu.MenuItem2;
import navigation.MenuGroup;
import settings.AppSettings;

/**
 * The list of menu entries the master, nav and A-Z screens show: MenuGroups, MenuItem2s or
 * MenuLinks, each with its title and a subtitle (a period's count, else the item's subtitle).
 */
public class MenuList extends ListView {
    /** An item with subtitles of its own: a short key (e.g. today's day) and a text for now. */
    public interface SubtitleProvider {
        String getStatKey();

        String getSubtitleFor(Context context);
    }

    /**
     * Shared with the adapter; change it only through setEntries, which notifies the adapter
     * afterwards.
     */
    private final List<Object> entries = new ArrayList<>();

    public MenuList(Context context) {
        this(context, null);
    }

    public MenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-line system layout with text1 as the adapter's default text field; getView then
        // overwrites both lines for each row.
        setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Object entry = getItem(position);
                TextView title = row.findViewById(android.R.id.text1);
                TextView subtitle = row.findViewById(android.R.id.text2);
                // Replaces the default text the super call set with titleOf's result.
                title.setText(titleOf(entry));
                String text = subtitleOf(getContext(), entry);
                subtitle.setText(text);
                // A null subtitle hides the second line, so single-line entries leave no blank
                // gap.
                subtitle.setVisibility(text == null ? GONE : VISIBLE);
                AppSettings settings = AppSettings.get(getContext());
                // The title colour comes from the server config for the current dark mode, read
                // again on every row bind.
                title.setTextColor(settings.getServer().getConfig().getMenuItemTextColor(settings.isDarkMode()));
                return row;
            }
        });
    }

    /** Replaces the shown entries. */
    public void setEntries(List<?> items) {
        // The incoming items are copied in, so later changes to that list don't show until the
        // next call; null leaves the list empty.
        entries.clear();
        if (items != null)
            entries.addAll(items);
        ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
    }

    /** The entries whose title contains the text, ignoring case (the A-Z's and nav list's search). */
    public static List<Object> matching(List<?> entries, String text) {
        // Only the needle is trimmed; both sides are lower-cased with German rules. A blank text
        // gives an empty needle, which every title contains, so all entries match.
        String needle = text.trim().toLowerCase(Locale.GERMANY);
        List<Object> shown = new ArrayList<>();
        for (Object entry : entries) {
            String title = titleOf(entry);
            // A null title counts as empty, so it only matches a blank search.
            if ((title == null ? "" : title).toLowerCase(Locale.GERMANY).contains(needle))
                shown.add(entry);
        }
        return shown;
    }

    /** Shows the rows that match the search field's text whenever it changes. */
    public void filterBy(EditText search, final List<?> rows) {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change filters the full rows anew, not the shown entries, so deleting
                // characters widens the result again.
                setEntries(matching(rows, s.toString()));
            }
        });
    }

    public Object getEntry(int position) {
        return entries.get(position);
    }

    private static Object itemOf(Object entry) {
        // A MenuGroup with an item stands for that item; one without stands for itself.
        return entry instanceof MenuGroup && ((MenuGroup) entry).getItem() != null ? ((MenuGroup) entry).getItem() : entry;
    }

    public static String titleOf(Object entry) {
        Object item = itemOf(entry);
        if (item instanceof MenuItem2)
            return ((MenuItem2) item).getTitle();
        if (item instanceof MenuLink)
            return ((MenuLink) item).getTitle();
        // Other types fall back to String.valueOf, which gives "null" for a null entry.
        return item instanceof MenuGroup ? ((MenuGroup) item).getTitle() : String.valueOf(item);
    }

    public static String subtitleOf(Context context, Object entry) {
        Object item = itemOf(entry);
        // A provider's own text wins; a null from it falls back to the type's usual subtitle.
        if (item instanceof SubtitleProvider) {
            String text = ((SubtitleProvider) item).getSubtitleFor(context);
            if (text != null)
                return text;
        }
        if (item instanceof MenuItem2)
            return ((MenuItem2) item).getSubtitle();
        // A link shows its text as subtitle; other types have none.
        return item instanceof MenuLink ? ((MenuLink) item).getText() : null;
    }
}
