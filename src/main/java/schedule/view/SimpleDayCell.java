/*
 * Draws a calendar day cell with the day number in the top quarter and a strip of up to five
 * category color slots below it. bind stores the day number, the in-month and today flags and the
 * slot colors from a DayInfo; setSelected then chooses backgrounds and text colors from those
 * flags, the selection state and the dark-mode setting, with today colors taken from the server
 * config.
 */
package schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.config.AppConfig;
import calendar.DayInfo;
import schedule.model.WasteCategory;
import settings.AppSettings;
import widget.DayNumberView;

public class SimpleDayCell extends DayCell
{
	private final ViewGroup categoryRow;
	private final LinearLayout contentLayout;
	private final DayNumberView dateLabel;
	private final List categoryViews = new ArrayList();
	private boolean selected;
	private boolean inMonth;
	private boolean isToday;

	@Override
	public boolean isInMonth()
	{
		return inMonth;
	}

	@Override
	public void bind( DayInfo info, Calendar month, Calendar today, boolean preserveSelection )
	{
		// A null DayInfo leaves the previous content in place.
		if( info == null )
		{
			return;
		}

		int day = info.getDayOfMonth();
		dateLabel.setText( "" + day );
		inMonth = month.get( Calendar.MONTH ) == info.getDate().get( Calendar.MONTH );
		isToday = ( today.get( Calendar.MONTH ) == info.getDate().get( Calendar.MONTH ) &&
			today.get( Calendar.DATE ) == info.getDate().get( Calendar.DATE ) &&
			today.get( Calendar.YEAR ) == info.getDate().get( Calendar.YEAR ) );
		// inMonth and isToday are set first because setSelected reads them.
		if( !preserveSelection )
		{
			setSelected( false );
		}
		// Slots are only cleared, not hidden, so unused ones show the category row's background,
		// #CBCBCB when unselected and white when selected; e.g. two categories color slots 0 and
		// 1, and slots 2 to 4 show that background.
		for( int counter = 0; counter < categoryViews.size(); counter++ )
		{
			View categoryView = ( View ) categoryViews.get( counter );
			categoryView.setBackground( null );
		}
		List pickupCategories = info.getCategories();
		// Days with more than five categories show only the first five.
		int maxCount = Math.min( pickupCategories.size(), categoryViews.size() );
		for( int counter = 0; counter < maxCount; counter++ )
		{
			WasteCategory category = ( WasteCategory ) pickupCategories.get( counter );
			View categoryView = ( View ) categoryViews.get( counter );
			categoryView.setBackgroundColor( category.getColorValue() );
		}
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected( boolean value )
	{
		selected = value;
		// Dark mode and theme colors are looked up on every call rather than kept in the cell.
		AppSettings settings = AppSettings.get( getContext() );
		AppConfig config = settings.getServer().getConfig();
		boolean darkMode = settings.isDarkMode(); 
		int borderColor = Color.parseColor( "#CBCBCB" );
		// Selected cells get a #A9A9A9 background; the text is white in light mode and black in
		// dark mode, and gray for days outside the month in both.
		if( selected )
		{
			categoryRow.setBackgroundColor( Color.WHITE );
			if( darkMode )
			{
				int textColor = !inMonth ? Color.GRAY : Color.BLACK;
				dateLabel.setTextColor( textColor );
			}
			else
			{
				int textColor = inMonth ? Color.WHITE : Color.GRAY;
				dateLabel.setTextColor( textColor );
			}
			int colorValue = Color.parseColor( "#A9A9A9" );
			contentLayout.setBackgroundColor( colorValue );
		}
		else
		{
			categoryRow.setBackgroundColor( borderColor );
			// Unselected cells: today uses the config's base start color and alternate foreground
			// for the current mode, other days get a black or white background matching the mode,
			// with gray text outside the month.
			if( isToday )
			{
				int colorValue = config.getBaseStartColor( darkMode );
				contentLayout.setBackgroundColor( colorValue );
				int textColor = config.getAlternateForegroundColor( darkMode );
				dateLabel.setTextColor( textColor );
			}
			else if( darkMode )
			{
				int textColor = inMonth ? Color.WHITE : Color.GRAY;
				dateLabel.setTextColor( textColor );
				contentLayout.setBackgroundColor( Color.BLACK );
			}
			else
			{
				int textColor = !inMonth ? Color.GRAY : Color.BLACK;
				dateLabel.setTextColor( textColor );
				contentLayout.setBackgroundColor( Color.WHITE );
			}
		}
	}

	public SimpleDayCell( Context context )
	{
		super( context );
		int lineSize = ( int ) Math.floor( 1.0f * context.getResources().getDisplayMetrics().density ); // floor to get 0 for <1 value
		contentLayout = new LinearLayout( context );
		contentLayout.setOrientation( LinearLayout.VERTICAL );
		contentLayout.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( contentLayout );
		dateLabel = new DayNumberView( context );
		dateLabel.setBackground( null );
		// Height 0 with weights 1 and 3 splits the cell between number and category row, e.g. a
		// 100 px cell gives 25 px to the number and 75 px to the row.
		LinearLayout.LayoutParams dateLabelParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
		dateLabelParams.weight = 1f;
		dateLabel.setLayoutParams( dateLabelParams );
		dateLabel.setGravity( Gravity.CENTER );
		dateLabel.setTypeface( null, Typeface.BOLD );
		dateLabel.setAutoSizingFor( 22 );
		contentLayout.addView( dateLabel );
		categoryRow = createRow( context, categoryViews, LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
		categoryParams.weight = 3f;
		categoryRow.setLayoutParams( categoryParams );
		contentLayout.addView( categoryRow );
		View rightLine = new View( context );
		rightLine.setBackgroundColor( Color.DKGRAY );
		FrameLayout.LayoutParams rightLineParams = new FrameLayout.LayoutParams( lineSize, LayoutParams.MATCH_PARENT );
		rightLineParams.gravity = Gravity.RIGHT;
		rightLine.setLayoutParams( rightLineParams );
		addView( rightLine );
		View topLine = new View( context );
		topLine.setBackgroundColor( Color.DKGRAY );
		FrameLayout.LayoutParams topLineParams = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, lineSize );
		topLineParams.gravity = Gravity.TOP;
		topLine.setLayoutParams( topLineParams );
		addView( topLine );
		// Runs after categoryRow, contentLayout and dateLabel exist, since setSelected colors all
		// three.
		setSelected( false );
	}
}
