package app.laps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;
import java.util.List;

import app.R;
import app.util.AppEvent;
import app.config.DatePeriod;
import settings.AppSettings;
import app.ui.BaseFragment;
import app.util.ScreenUtil;
import app.view.TabIconDrawable;

/**
 * A {@link BaseFragment} subclass hosting the lap tabs.
 *
 */
public final class LapTabsFragment extends BaseFragment {

	// State
	private AppEvent.EventListener dataReceiver;
	private TabLayout tabLayout;
	private ViewGroup tabContainer;

	public LapTabsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        // Inflate the lap pickup tabs layout.
        View rootView = inflater.inflate(R.layout.fragment_lap_tabs, container, false);
        
        // Find the tabs and the tab label container.
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tabContainer = rootView.findViewById(R.id.tab_labels);

        // Set the tab colors.
        AppSettings settings = AppSettings.get(context);
        int baseColor = settings.getServer().getConfig().getBaseForegroundColor(settings.isDarkMode());
        tabLayout.setSelectedTabIndicatorColor(baseColor);
        tabLayout.setTabTextColors(Color.DKGRAY, baseColor);
        
        // Add a tab and a pager subfragment for each aspect.
    	FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    	int tabPosition = 0;
    	List aspects = DatePeriod.getPeriods();
        for (Iterator iter = aspects.iterator(); iter.hasNext();) {
        	DatePeriod aspect = (DatePeriod) iter.next();
        	TabLayout.Tab tab = tabLayout.newTab();

        	// Configure tab.
        	tab.setText(aspect.getShortTitle(context));
            tab.setTag(aspect.getType().key);
        	Drawable drawable = ContextCompat.getDrawable(context, aspect.getIconId());

            // The state list tints the icon with the base color when the tab is selected and dark
            // gray otherwise, the same as the tab text colors.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    StateSet.WILD_CARD
            };

            int[] colors = new int[]{
                    baseColor,
                    Color.DKGRAY
            };

        	TabIconDrawable icon = new TabIconDrawable(drawable, states, colors);
			tab.setIcon(icon);

		    // Add the tab.
			tabLayout.addTab(tab);

			// Add tab subfragment
			if (savedInstanceState == null) {
				Fragment pagerFragment = new LapPagerFragment();
				Bundle args = new Bundle();
				args.putString("lap_aspect_type", aspect.getType().key);
				pagerFragment.setArguments(args);
				transaction.add(R.id.tab_content, pagerFragment, "lab_tab_fragment_" + tabPosition);
				// Only the first aspect's pager starts visible; tab 0 is the one TabLayout selects
				// by default.
				if (tabPosition > 0) {
					transaction.hide(pagerFragment);
				}
			}
			// Add a label view for this tab subfragment.
			inflater.inflate(R.layout.item_tab_label, tabContainer, true);
        	tabPosition++;
		}
        // Update tab labels.
        updateTabLabels();
        transaction.commit();
        // Runs pending transactions right away, so that selectTab below can find the fragments by
        // tag.
        getChildFragmentManager().executePendingTransactions();

		final int count = tabPosition;
		if (savedInstanceState != null) {
			int selectedTabPosition = savedInstanceState.getInt("SELECTED_TAB_POSITION_STATE_KEY");
			// Selecting the tab before the listener is added avoids a refresh; selectTab is then
			// called directly with reload set to false to show the matching fragment.
			tabLayout.getTabAt(selectedTabPosition).select();
		    selectTab(selectedTabPosition, count, false);
		}

        // Set up tab selection behavior.
	    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
	        @Override
	        public void onTabSelected(TabLayout.Tab tab) {
	        	// Show the selected tab subfragment and hide others.
	        	int position = tab.getPosition();
	        	selectTab(position, count, true);
	        }

	        @Override
	        public void onTabUnselected(TabLayout.Tab tab) { }

	        @Override
	        public void onTabReselected(TabLayout.Tab tab) {
	        	// Show the selected tab subfragment and hide others.
	        	int position = tab.getPosition();
	        	// Reselecting the current tab also triggers a reload, which jumps back to the
	        	// current period and the nearest lap.
	        	selectTab(position, count, true);
	        }
	    });

        // Craft the container for font size management.
		ViewGroup scaleLayout = new FrameLayout(context) {
			private void setTextStyle(ViewGroup parent, float fontSize, int fontStyle) {
				int children = parent.getChildCount();
				for (int index = 0; index < children; index++) {
					View child = parent.getChildAt(index);
					if (child instanceof ViewGroup) {
						setTextStyle((ViewGroup) child, fontSize, fontStyle);	// Recursion.
					} else if (child instanceof TextView) {
						TextView text = (TextView)child;
						text.setTextSize(fontSize);
						text.setTypeface(null, fontStyle);
					}
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Styles are set after the super measure, so any size changes take effect on the
				// next layout pass.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Manage fonts based on available width.
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int dpWidth = ScreenUtil.pxToDp(getContext(), width);
				// Widths over 400 dp use larger, normal-weight text and a fixed 86 dp indicator
				// line; narrower widths use 9 sp bold text and a full-width line.
				final boolean large = dpWidth > 400;

				// Configure text style for tab headers.
				final float tabTextSize = large ? 13 : 9;
				final int tabTextStyle = large ? Typeface.NORMAL : Typeface.BOLD;
				setTextStyle(tabLayout, tabTextSize, tabTextStyle);

				// Configure text style for tab labels.
				final float labelTextSize = large ? 13 : 9;

				// Configure the label and children.
				int children = tabContainer.getChildCount();
				for (int index = 0; index < children; index++) {
					View child = tabContainer.getChildAt(index);

					// Manage the tab label text.
					TextView text = child.findViewById(R.id.tab_label_count);
					text.setTextSize(labelTextSize);

					// Manage the period indicator line.
					View periodIndicator = child.findViewById(R.id.tab_label_line);
					ViewGroup.LayoutParams layout = periodIndicator.getLayoutParams();
					layout.width = large ? ScreenUtil.dpToPx(getContext(), 86) : ViewGroup.LayoutParams.MATCH_PARENT;
					periodIndicator.setLayoutParams(layout);
				}
			}
		};
        scaleLayout.addView(rootView);
        return scaleLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set up listener for data view updates.
        if (dataReceiver == null) {
            dataReceiver = AppEvent.DATAVIEW_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent intent) {
                    updateTabLabels();
                }
            });
        }
    }

    public boolean selectTabByAspect(String aspect) {
        if (tabLayout == null || aspect == null) {
            return false;
        }
        int tabCount = tabLayout.getTabCount();
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (aspect.equals(tab.getTag())) {
                tab.select();
                return true;
            }
        }
        return false;
    }

    /**
     * count must equal the number of fragments added in onCreateView; a tag that has no fragment
     * would give null here.
     */
    private void selectTab(int selectedTabPosition, final int count, boolean reload) {
		// Get transaction to coordinate tab selection and display.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// Show the selected tab subfragment and hide others.
		for (int index = 0; index < count; index++) {
		    String pagerFragmentTag = "lab_tab_fragment_" + index;
			LapPagerFragment pagerFragment = (LapPagerFragment) getChildFragmentManager().findFragmentByTag(pagerFragmentTag);
			if (index == selectedTabPosition) {
				transaction.show(pagerFragment);
				if (reload) {
					// Refresh to new lap pattern or pick data.
                    pagerFragment.refreshLapList();
                }
			} else {
				transaction.hide(pagerFragment);
			}
		}
		transaction.commit();
	}

    @Override
    public void onDetach() {
        super.onDetach();
        AppEvent.unregister(getContext(), dataReceiver);
        dataReceiver = null;
    }

	private void updateTabLabels() {
		Context context = getContext();
		if (context == null) {
			return;
		}

    	// For each aspect, get total count.
    	int tabPosition = 0;
    	List aspects = DatePeriod.getPeriods();
        for (Iterator iter = aspects.iterator(); iter.hasNext();) {
        	DatePeriod aspect = (DatePeriod) iter.next();
        	
		    // Set up counter text for each aspect.
			String countText = aspect.getCountText(context);
			// Label children follow the order of DatePeriod.getPeriods(), the same order used when
			// they were inflated.
			TextView label = tabContainer.getChildAt(tabPosition).findViewById(R.id.tab_label_count);
			label.setText(countText);
			// INVISIBLE, not GONE, so the label row keeps its layout when a count is empty or
			// zero.
			if (countText == null || countText.equals("0")) {
				label.setVisibility(View.INVISIBLE);
			} else {
                label.setVisibility(View.VISIBLE);
            }
            tabPosition++;
    	}
    }

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);

		if (tabLayout != null) {
			int selectedTabPosition = tabLayout.getSelectedTabPosition();
			savedInstanceState.putInt("SELECTED_TAB_POSITION_STATE_KEY", selectedTabPosition);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tab comes from the arguments only on a fresh creation; a restore uses the saved tab
		// position instead.
		if (savedInstanceState == null && getArguments() != null) {
			// Select the tab based on arguments.
			String aspect = getArguments().getString("lap_aspect_type");
			selectTabByAspect(aspect);
		}
	}
}
