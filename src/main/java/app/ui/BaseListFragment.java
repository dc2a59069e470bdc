/*
 * Builds a list screen from rows of four kinds held in two lists. Subclass calls such as
 * addHeader, addItem and endSection append to rows, and updateList copies rows into shown, which
 * the adapter and the click handler read. Changes to rows stay invisible until updateList runs, so
 * a subclass can clear and rebuild rows before publishing them in one step. Only ITEM rows carry a
 * ListItem, and only enabled items react to clicks.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.R;

/**
 * A list screen of sections: headers, items and messages. Subclasses fill it in populateList,
 * which runs each time the view is created.
 */
public abstract class BaseListFragment extends BaseFragment {

    /**
     * isVisible is checked only when the item is added; the other getters are read each time the
     * row's view is bound, so their changes show after the next refresh.
     */
    public abstract static class ListItem {
        protected abstract boolean isEnabled();
        protected abstract boolean isVisible();
        protected abstract String getTitle();
        protected abstract String getLabel();
        protected abstract String getDescription();
        protected abstract Drawable getIcon();
        protected abstract void onClick();
    }

    /**
     * These values double as adapter view types, so they must stay within 0 to 3 to match
     * getViewTypeCount of 4.
     */
    private static final int HEADER = 0, ITEM = 1, SECTION_END = 2, MESSAGE = 3;

    /**
     * text is set for HEADER and MESSAGE rows, item only for ITEM rows; SECTION_END rows carry
     * neither.
     */
    private static final class Row {
        final int type;
        final String text;
        final ListItem item;

        Row(int type, String text, ListItem item) {
            this.type = type;
            this.text = text;
            this.item = item;
        }
    }

    /**
     * Built by the subclass; not displayed until updateList copies it into shown.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * What the adapter displays; only updateList changes it, and it notifies the adapter right
     * after.
     */
    private final List<Row> shown = new ArrayList<>();
    /**
     * Both views are null between onDestroyView and the next onCreateView; the methods below check
     * before use.
     */
    private ListView listView;
    private BaseAdapter adapter;

    protected abstract void populateList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list, container, false);
        listView = view.findViewById(R.id.base_list);
        adapter = new RowAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes shown, the same list the adapter counted, so it matches the
                // tapped row.
                Row row = shown.get(position);
                if (row.item != null && row.item.isEnabled()) {
                    row.item.onClick();
                }
            }
        });
        // Runs after the adapter is set, so an updateList call inside populateList notifies the
        // new adapter.
        populateList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these cleared, updateList and scrollToPosition skip the view once it is gone.
        listView = null;
        adapter = null;
    }

    protected void addHeader(String title) {
        rows.add(new Row(HEADER, title, null));
    }

    protected void endSection() {
        rows.add(new Row(SECTION_END, null, null));
    }

    protected void addItem(ListItem item) {
        // Invisible items are skipped here; showing one later needs a rebuild of rows.
        if (item.isVisible()) {
            rows.add(new Row(ITEM, null, item));
        }
    }

    protected void showMessage(String message) {
        rows.add(new Row(MESSAGE, message, null));
    }

    protected void clearItems() {
        // Clears only rows; shown keeps the old list until updateList.
        rows.clear();
    }

    /** Drops a trailing section end: the list ends with its last item. */
    protected void completeList() {
        // E.g. header, item, end becomes header, item; an empty list stays empty.
        if (!rows.isEmpty() && rows.get(rows.size() - 1).type == SECTION_END) {
            rows.remove(rows.size() - 1);
        }
    }

    protected void updateList() {
        shown.clear();
        shown.addAll(rows);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected int getItemCount() {
        // Counts every row in rows, including headers, section ends and messages, and rows not yet
        // shown.
        return rows.size();
    }

    protected void scrollToPosition(int position) {
        // Does nothing, rather than throw, when there is no view or the position is out of range.
        if (listView != null && position >= 0 && position < shown.size()) {
            listView.setSelection(position);
        }
    }

    private final class RowAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        RowAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id changes when rows before it are added or removed.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type constants are the view types, so the list hands back only views
            // inflated for the same type.
            return shown.get(position).type;
        }

        @Override
        public boolean isEnabled(int position) {
            Row row = shown.get(position);
            // Only ITEM rows with an enabled item are clickable; the click listener repeats this
            // check.
            return row.item != null && row.item.isEnabled();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Row row = shown.get(position);
            // A recycled view comes from the same view type, so it already has the layout this row
            // needs.
            if (view == null) {
                int layout = row.type == HEADER ? R.layout.base_list_header : row.type == ITEM ? R.layout.base_list_item
                        : row.type == MESSAGE ? R.layout.base_list_message : R.layout.base_list_section_end;
                view = inflater.inflate(layout, parent, false);
            }
            // SECTION_END rows have nothing to bind.
            if (row.type == HEADER || row.type == MESSAGE) {
                ((TextView) view.findViewById(R.id.list_text)).setText(row.text);
            } else if (row.type == ITEM) {
                setText(view, R.id.list_title, row.item.getTitle());
                setText(view, R.id.list_label, row.item.getLabel());
                setText(view, R.id.list_description, row.item.getDescription());
                Drawable icon = row.item.getIcon();
                ImageView iconView = view.findViewById(R.id.list_icon);
                iconView.setImageDrawable(icon);
                // A null icon hides the image view, so it takes no space.
                iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            }
            return view;
        }

        private void setText(View view, int id, String text) {
            TextView textView = view.findViewById(id);
            textView.setText(text);
            // Null text hides the field with GONE, e.g. an item without a label shows only its
            // title and description.
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
