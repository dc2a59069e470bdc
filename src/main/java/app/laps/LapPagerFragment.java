/*
 * Hosts a ViewPager for one aspect, named by the "lap_aspect_type" argument, with a
 * LapListFragment page for each period interval. onCreate gets the page count and pageOffset (the
 * index of the current period) from the DatePeriod. Pages and tab titles are numbered relative to
 * pageOffset, so the page at pageOffset has offset 0 and earlier pages have negative offsets.
 * refreshLapList jumps back to the current page and re-scrolls its list.
 */
package app.laps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.R;
import app.config.DatePeriod;
import app.ui.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public final class LapPagerFragment extends BaseFragment {

	// State
	private DatePeriod lapAspect;
	private LapPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private int itemCount;
	/**
	 * Example: getPrevOffset of -3 gives pageOffset 3, so page 0 is offset -3, page 3 is offset 0
	 * and page 5 is offset +2.
	 */
	private int pageOffset;

	public LapPagerFragment() {}

  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);

  		if (getArguments() != null) {
	        String aspectKey = getArguments().getString("lap_aspect_type");
	        DatePeriod.PeriodType aspectType = DatePeriod.PeriodType.fromKey(aspectKey);
	        
  			Context context = getContext();
  			// Determine the page count and the initial offset for the aspect type.
  			lapAspect = DatePeriod.forType(aspectType);
  			itemCount = lapAspect.getPageCount(context);
  			// The absolute value makes the count of past periods positive whatever sign
  			// getPrevOffset uses.
  			pageOffset = Math.abs(lapAspect.getPrevOffset(context));  // Number of past periods.
  		}
  	}

  	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_lap_pager, container, false);

	    // Without arguments lapAspect stays null, and the layout is returned with no adapter.
	    if (lapAspect != null) {
	    	// Set up adapter to list subfragments.
		    pagerAdapter = new LapPagerAdapter(getChildFragmentManager());
	    	
	    	// Set up view pager.
	    	viewPager = rootView.findViewById(R.id.pager);

	    	// Embed the page adapter.
		    viewPager.setAdapter(pagerAdapter);

		    // Only on fresh creation; otherwise the ViewPager restores its own page.
		    if (savedInstanceState == null) {
		    	selectCurrentItem();
		    }
	    }

	    return rootView;
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }
	
	private String getTabTitle(int position) {
		Context context = getContext();
		if (context == null) {
			return null;
		}

    	int tabOffset = position - pageOffset;

    	return lapAspect.getRelativeTitle(context, tabOffset);
    }

    private void selectCurrentItem() {
    	if (viewPager == null) {
    		return;
    	}
    	
    	viewPager.setCurrentItem(pageOffset);
    }

    /**
     * FragmentPagerAdapter keeps created pages in the child fragment manager and calls getItem
     * only for positions that have no fragment yet.
     */
    private class LapPagerAdapter extends FragmentPagerAdapter {

		public LapPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final LapListFragment f = new LapListFragment();

			int intervalOffset = position - pageOffset;  // Offset relative to the current period.

	        Bundle args = new Bundle();
	        args.putString("lap_aspect_type", lapAspect.getType().key);
			args.putInt(LapListFragment.ARG_INTERVAL_OFFSET, intervalOffset);
	        f.setArguments(args);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}

		@Override
		public int getCount() {
			return itemCount;
		}
	}

	void refreshLapList() {
        if (viewPager == null) {
            return;
        }

        selectCurrentItem();

        // Builds the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>"; the lookup returns null if the current page was never created.
        String oldFragmentTag = "android:switcher:" + viewPager.getId() + ":" + pageOffset;
        LapListFragment currentFragment = (LapListFragment) getChildFragmentManager().findFragmentByTag(oldFragmentTag);
        if (currentFragment != null) {
            currentFragment.selectClosestLap();
        }
    }
}
