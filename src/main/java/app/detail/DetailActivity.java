/*
 * Hosts one DetailFragment whose class comes from the "lap_fragment" intent extra, built with the
 * intent's detail key and fragment arguments as BaseActivity.createIntent stored them. After
 * recreation the fragment is found again by its tag, so a new instance is created only when none
 * exists yet.
 */
package app.detail;

import android.os.Bundle;

import app.util.AppLog;

public abstract class DetailActivity extends BaseActivity {

    private static final String CONTAINER_TAG_STATE_KEY = "CONTAINER_TAG_STATE_KEY";

    /**
     * Fragment tag of the hosted fragment. It is kept in saved state because it comes from
     * hashCode, which differs for a recreated activity.
     */
    private String containerTag;

    protected Class getFragmentClass() {
        return (Class)getIntent().getSerializableExtra("lap_fragment");
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        if (savedInstanceState == null) {
            containerTag = "lap_detail_fragment_" + hashCode();
        }
        else {
            containerTag = savedInstanceState.getString(CONTAINER_TAG_STATE_KEY, containerTag);
        }

        // After recreation the fragment manager already holds the restored fragment under the
        // saved tag, so a new one is built only when none is found.
        DetailFragment fragment = (DetailFragment)getSupportFragmentManager().findFragmentByTag(containerTag);
        if (fragment == null) {
            Bundle arguments = new Bundle();
            // The detail key goes in first, so an entry with the same name in the intent's
            // fragment arguments overrides it.
            arguments.putString("lap_detail_key_key", getIntent().getStringExtra("lap_detail_key_key"));
            Bundle fromIntent = getIntent().getBundleExtra("lap_fragment_arguments");
            if (fromIntent != null) {
                arguments.putAll(fromIntent);
            }

            Class fragmentClass = getFragmentClass();
            // Without a fragment class there is nothing to show, so the activity closes.
            if (fragmentClass == null) {
                finish();
                return;
            }
            try {
                fragment = (DetailFragment) fragmentClass.newInstance();
                fragment.setArguments(arguments);
            } catch (IllegalAccessException | InstantiationException ex) {
                AppLog.error(ex);
                // On a failed instantiation fragment stays null and showFragment is still called with
                // it after finish.
                finish();
            }
        }
        showFragment(fragment, containerTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CONTAINER_TAG_STATE_KEY, containerTag);
    }

}
