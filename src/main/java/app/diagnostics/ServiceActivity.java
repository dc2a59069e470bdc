package app.diagnostics;

import app.detail.DetailActivity;

/** The service screen (the reminder service's state and run log). */
public class ServiceActivity extends DetailActivity {

    @Override
    protected Class getFragmentClass() {
        return ServiceFragment.class;
    }
}
