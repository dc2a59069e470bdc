/*
 * Hosts DevelopmentFragment as its only detail page through getFragmentClass.
 */
package app.diagnostics;

import app.detail.DetailActivity;

/** The development screen (reminders). */
public class DevelopmentActivity extends DetailActivity {

    @Override
    protected Class getFragmentClass() {
        return DevelopmentFragment.class;
    }
}
