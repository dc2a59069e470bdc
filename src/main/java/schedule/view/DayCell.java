/*
 * Abstract base for one calendar day button: subclasses bind a day's data and report whether it
 * lies in the displayed month, and both share createRow to build the category color slots.
 */
package schedule.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.List;

import calendar.DayInfo;

public abstract class DayCell extends FrameLayout
{
	abstract boolean isInMonth();
	abstract void bind( DayInfo info, Calendar month, Calendar today, boolean preserveSelection );

	public DayCell( Context context )
	{
		super( context );
	}

	/**
	 * Adds five equal-weight views to a new layout and appends them to targetList in the same
	 * order, so list index i is slot i.
	 */
	protected ViewGroup createRow( Context context, List targetList, int orientation )
	{
		LinearLayout layout = new LinearLayout( context );
		layout.setOrientation( orientation );
		for( int counter = 0; counter < 5; counter++ )
		{
			View categoryView = new View( context );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
			layoutParams.weight = 1f;
			categoryView.setLayoutParams( layoutParams );
			layout.addView( categoryView );
			targetList.add( categoryView );
		}
		return layout;
	}
}
