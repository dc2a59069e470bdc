package app.laps;

import app.detail.DetailActivity;

/**
 * The aspect screen: shows the fragment its intent names, the period screen when it names none.
 */
public class LapActivity extends DetailActivity {

    /**
     * Uses AspectFragment when the intent names no fragment class.
     */
    @Override
    protected Class getFragmentClass() {
        Class fragmentClass = super.getFragmentClass();
        return fragmentClass != null ? fragmentClass : AspectFragment.class;
    }
}
