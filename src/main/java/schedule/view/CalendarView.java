package schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import calendar.DayDataSource;
import calendar.DayInfo;

/*
	Custom widget containing a calendar page with day button cells.
*/
public class CalendarView extends LinearLayout
{
	private List dayCells = new ArrayList(); // DayCell
	private List rowViews = new ArrayList(); // Views and ViewGroups
	private DayDataSource dataSource;
	private int lineSize;
	private boolean fullButtonMarkers;
	private int firstDayOffset;
	private Calendar startDate;
	private OnSelectionListener listener;

	public static interface OnSelectionListener
	{
		/*
			Signals that a day was selected.

			dayInfo: DayInfo instance from calendar day data base, should be valid even if no pickup days are configured.
			isInMonth: true if the date is in the month that is currently displayed.
			isInPast: true if the date is before the start date of the displayed page.
		*/
		void onDaySelected( DayInfo dayInfo, boolean isInMonth, boolean isInPast );
	}

	/*
		Gets DayInfo instance for specific index, uses index to calculate Calendar
		of day and queries calendar data source for this day. This method should always
		return non-null value as long as calendar data source is not null, even if
		there are no pickups configured for selected day because method always
		returns a dummy empty record if necessary.
	*/
	private DayInfo getDayInfo( int index )
	{
		// Null only without a data source. Otherwise an empty day stands in when the source has no
		// record.
		if( dataSource == null )
		{
			return null;
		}

		long dayMillis = getDayMillis( index );
		DayInfo dayInfo = dataSource.getDay( dayMillis );
		return dayInfo != null ? dayInfo : DayDataSource.emptyDay( dayMillis );
	}
	
	private Calendar getDayCalendar( int index )
	{
		// Works on a copy so startDate itself is never shifted.
		Calendar result = Calendar.getInstance();
		result.setTime( startDate.getTime() );
		result.add( Calendar.DAY_OF_YEAR, index );
		return result;
	}

	/*
		Gets the time of the day shown at a specific cell index, shifted by the
		offset of the start date from the first day of the week.
	*/
	private long getDayMillis( int index )
	{
		// Cell 0 is the first day of the week, so the start date sits at cell firstDayOffset, e.g.
		// a Wednesday start with Sunday as first day gives offset 3, and a Sunday start with
		// Monday as first day gives 6.
		index -= firstDayOffset;
		return getDayCalendar( index ).getTimeInMillis();
	}

	/*
		Reassigns DayInfo instances and states to the existing day cells
		instead of creating new cells.
	*/
	private void updateCells( boolean preserveSelection )
	{
		Calendar today = Calendar.getInstance();
		// startDate must be set before this runs, since getDayCalendar reads it.
		for( Iterator i = dayCells.iterator(); i.hasNext(); )
		{
			DayCell cell = ( DayCell ) i.next();
			cell.bind( getDayInfo( dayCells.indexOf( cell ) ), startDate, today, preserveSelection );
		}
	}
	
	public Calendar getStartDate()
	{
		return startDate;
	}
	
	public void refresh()
	{
		updateCells( true );
	}

// Day information.

	/*
		Sets data source for calendar days. Data source can be null, but then cells cannot be filled.
	*/
	public void setDataSource( DayDataSource dataSource )
	{
		this.dataSource = dataSource;
	}

	/*
		Sets listener for selected date, listener.onDaySelected will be notified when a date is selected by the user.
	*/
	public void setOnSelectionListener( OnSelectionListener listener )
	{
		this.listener = listener;
	}

	/*
		Selects date in calendar by seeking it in currently displayed dates;
		will clear selection if the specified date cannot be found (for example
		for different month).
	*/
	public void setSelectedDate( Calendar target )
	{
		// Calendar.equals compares the exact time and calendar settings, so target must match the
		// day's Calendar exactly, not just the date.
		for( Iterator i = dayCells.iterator(); i.hasNext(); )
		{
			DayCell cell = ( DayCell ) i.next();
			DayInfo info = getDayInfo( dayCells.indexOf( cell ) );
			cell.setSelected( info != null && info.getDate().equals( target ) );
		}
	}

	/*
		Sets the start date of the page that is currently being displayed.
	*/
	public void setStartDate( Calendar startDate )
	{
		// Computed before updateCells so the cells are bound with the new offset.
		firstDayOffset = ( startDate.get( Calendar.DAY_OF_WEEK ) - startDate.getFirstDayOfWeek() + 7 ) % 7;
		this.startDate = startDate;
		updateCells( false );
	}

// Button markers.

	/*
		Instructs calendar to use full-height day number buttons as markers for
		waste categories (true) or to use markers in separate row (false).
	*/
	public void setUsesFullButtonCategoryMarkers( boolean value )
	{
		// Nothing is rebuilt when the mode is unchanged. Otherwise all cells are replaced and lose
		// their selection, and startDate must already be set.
		if( fullButtonMarkers == value )
		{
			return;
		}
		fullButtonMarkers = value;
		buildCells( getContext(), fullButtonMarkers ); // to create simple or full button buttons
		updateCells( false ); // to re-set correct colors
	}
	
	private void buildCells( Context context, boolean fullButtonMarkers )
	{
		// Removes the old rows and the bottom line before new cells are created.
		for( Iterator i = rowViews.iterator(); i.hasNext(); )
		{
			View rowView = ( View ) i.next();
			removeView( rowView );
		}
		rowViews.clear();
		dayCells.clear();

		/*
			Click listener: tells the day selection listener about the tapped day
			and selects it if it is in the displayed month.
		*/
		OnClickListener cellClickListener = new OnClickListener()
		{
			public void onClick( View view )
			{
				DayCell cell = ( DayCell ) view;
				int index = dayCells.indexOf( cell );
				DayInfo dayInfo = getDayInfo( index );
				// Compared with the page start date, not with today.
				boolean isInPast = getDayMillis( index ) < startDate.getTimeInMillis();

				if( listener != null )
				{
					listener.onDaySelected( dayInfo, cell.isInMonth(), isInPast );
				}
				// Tapping a day outside the displayed month still notifies the listener but clears
				// the selection.
				DayCell selectedCell = cell.isInMonth() ? cell : null;
				for( Iterator i = dayCells.iterator(); i.hasNext(); )
				{
					DayCell otherCell = ( DayCell ) i.next();
					otherCell.setSelected( otherCell == selectedCell );
				}
			}
		};
		// Table rows:
		for( int row = 0; row < 6; row++ )
		{
			LinearLayout tableRow = new LinearLayout( context );
			tableRow.setOrientation( LinearLayout.HORIZONTAL );
			LayoutParams tableRowParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			tableRowParams.weight = 1f;
			tableRow.setLayoutParams( tableRowParams );
			// Line on left side of row that is a separate view:
			View leftLine = new View( context );
			LayoutParams leftLineParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			leftLineParams.width = lineSize;
			leftLine.setLayoutParams( leftLineParams );
			leftLine.setBackgroundColor( Color.DKGRAY );
			tableRow.addView( leftLine );
			// Day cell buttons:
			for( int column = 0; column < 7; column++ )
			{
				DayCell cell;
				if( fullButtonMarkers )
				{
					cell = new FullDayCell( context );
				}
				else
				{
					cell = new SimpleDayCell( context );
				}
				LayoutParams cellParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
				cellParams.weight = 1f;
				cell.setLayoutParams( cellParams );
				cell.setOnClickListener( cellClickListener );
				tableRow.addView( cell );
				dayCells.add( cell );
			}
			addView( tableRow );
			rowViews.add( tableRow );
		}
		// Last line in table:
		View lastLine = new View( context );
		LayoutParams lastLineParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		lastLineParams.height = lineSize;
		lastLine.setLayoutParams( lastLineParams );
		lastLine.setBackgroundColor( Color.DKGRAY );
		addView( lastLine );
		rowViews.add( lastLine );
	}

	/*
		Instantiates new calendar widget, checking if day buttons should use full-button markers or markers in separate row.
	*/
	public CalendarView( Context context, boolean fullButtonMarkers )
	{
		super( context );
		this.fullButtonMarkers = fullButtonMarkers;
		setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		setOrientation( LinearLayout.VERTICAL );
		// One display pixel scaled by density and floored, used for the left and bottom table
		// lines.
		lineSize = ( int ) Math.floor( 1.0f * context.getResources().getDisplayMetrics().density );
		buildCells( context, fullButtonMarkers );
	}
}
