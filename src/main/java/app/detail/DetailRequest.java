/*
 * Describes a screen to open (host activity and fragment class, optional key, title and extra
 * fragment arguments), which BaseActivity.createIntent turns into an intent.
 */
package app.detail;

import android.os.Bundle;

public abstract class DetailRequest {

    private boolean consumed;

    public abstract Class getActivityClass();

    public abstract Class getFragmentClass();

    public String getKey() {
        return null;
    }

    public abstract String getTitle();

    public void addArguments(Bundle arguments) {
    }

    public void markUsed() {
        consumed = true;
    }

}
