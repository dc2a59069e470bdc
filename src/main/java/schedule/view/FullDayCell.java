/*
 * Draws a calendar day cell whose category colors fill the whole button, stacked as layers in a
 * FrameLayout. bind sets the day number, the in-month and today flags and the colored layers from
 * a DayInfo, and setSelected paints the number and selection image from those flags. Selected,
 * today and ordinary days each get their own colors, with the today colors taken from the server
 * config for the current dark mode.
 */
package schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.R;
import app.config.AppConfig;
import calendar.DayInfo;
import schedule.model.WasteCategory;
import settings.AppSettings;

/*
	Day cell that fills the whole button with category colors.
	Implementation supports up to 5 categories.
*/
public class FullDayCell extends DayCell
{
	private final ViewGroup categoryRow;
	private final LinearLayout contentLayout;
	private final OutlinedDayNumberView dateLabel;
	private final ImageView selectionImage;
	private final ImageView topImage;
	private final List categoryViews = new ArrayList();
	private boolean selected;
	private boolean isToday;
	private boolean inMonth;

	@Override
	public boolean isInMonth()
	{
		return inMonth;
	}

	@Override
	public void bind( DayInfo info, Calendar month, Calendar today, boolean preserveSelection )
	{
		// A null DayInfo leaves the cell showing whatever it was last bound to.
		if( info == null )
		{
			return;
		}

		int day = info.getDayOfMonth();
		dateLabel.setText( "" + day );
		// inMonth compares only the month field of the page's start date with the day, while
		// isToday needs month, day and year to match.
		inMonth = month.get( Calendar.MONTH ) == info.getDate().get( Calendar.MONTH );
		isToday = ( today.get( Calendar.MONTH ) == info.getDate().get( Calendar.MONTH ) &&
			today.get( Calendar.DATE ) == info.getDate().get( Calendar.DATE ) &&
			today.get( Calendar.YEAR ) == info.getDate().get( Calendar.YEAR ) );
		// setSelected reads inMonth and isToday, so both are set before it runs.
		if( !preserveSelection )
		{
			setSelected( false );
		}
		// Every slot is hidden first, so a day with fewer categories than the previously bound day
		// leaves no stale colors.
		for( int counter = 0; counter < categoryViews.size(); counter++ )
		{
			View categoryView = ( View ) categoryViews.get( counter );
			categoryView.setBackground( null );
			categoryView.setVisibility( View.GONE );
		}
		List pickupCategories = info.getCategories();
		int maxCount = Math.min( pickupCategories.size(), categoryViews.size() );
		int counterStart = 0;
		// With exactly two categories the first tints the top image and the second fills slot 1;
		// slot 0 stays GONE, so in the vertical weighted layout slot 1 takes the whole height.
		// Otherwise slots fill from 0, e.g. three categories take a third each and more than five
		// are cut to five.
		if( pickupCategories.size() == 2 )
		{
			counterStart = 1;
			topImage.setVisibility( View.VISIBLE );
			WasteCategory category = ( WasteCategory ) pickupCategories.get( 0 );
			topImage.setColorFilter( category.getColorValue() );
		}
		else
		{
			topImage.setVisibility( View.GONE );
		}
		for( int counter = counterStart; counter < maxCount; counter++ )
		{
			WasteCategory category = ( WasteCategory ) pickupCategories.get( counter );
			View categoryView = ( View ) categoryViews.get( counter );
			categoryView.setBackgroundColor( category.getColorValue() );
			categoryView.setVisibility( View.VISIBLE );
		}
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected( boolean value )
	{
		Context context = getContext();
		selected = value;
		// Selection takes precedence over the today highlight, which only shows on unselected
		// cells.
		if( selected )
		{
			int textColor = inMonth ? Color.WHITE : Color.GRAY;
			dateLabel.setTextColor( textColor );
			int colorValue = Color.parseColor( "#A9A9A9" );
			dateLabel.setOutlineColor( colorValue );
			selectionImage.setColorFilter( colorValue );
			selectionImage.setVisibility( VISIBLE );
		}
		else
		{
			if( isToday )
			{
				AppSettings settings = AppSettings.get( context );
				AppConfig config = settings.getServer().getConfig();
				boolean darkMode = settings.isDarkMode();
				int textColor = config.getAlternateForegroundColor( darkMode );
				dateLabel.setTextColor( textColor );
				int colorValue = config.getBaseStartColor( darkMode );
				dateLabel.setOutlineColor( colorValue );
				selectionImage.setColorFilter( colorValue );
				selectionImage.setVisibility( VISIBLE );
			}
			else
			{
				int textColor = inMonth ? Color.BLACK : Color.GRAY;
				dateLabel.setTextColor( textColor );
				dateLabel.setOutlineColor( Color.WHITE );
				selectionImage.setColorFilter( Color.WHITE );
				selectionImage.setVisibility( GONE );
			}
		}
	}

	public FullDayCell( Context context )
	{
		super( context );
		// Flooring the display density gives the grid line thickness, e.g. density 2.625 gives 2
		// and 0.75 gives 0, so no line is drawn.
		int lineSize = ( int ) Math.floor( 1.0f * context.getResources().getDisplayMetrics().density );
		// Children are added back to front: category colors, top image, selection image, day
		// number, then grid lines on top.
		categoryRow = createRow( context, categoryViews, LinearLayout.VERTICAL );
		categoryRow.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( categoryRow );
		topImage = new ImageView( context );
		topImage.setScaleType( ScaleType.FIT_XY );
		topImage.setImageResource( R.drawable.calendar_day_top );
		topImage.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( topImage );
		selectionImage = new ImageView( context );
		selectionImage.setScaleType( ScaleType.FIT_XY );
		selectionImage.setImageResource( R.drawable.calendar_day_selection );
		selectionImage.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( selectionImage );
		contentLayout = new LinearLayout( context );
		contentLayout.setOrientation( LinearLayout.VERTICAL );
		contentLayout.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( contentLayout );
		dateLabel = new OutlinedDayNumberView( context );
		dateLabel.setOutlineWidth( 2.0f );
		LinearLayout.LayoutParams dateLabelParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		dateLabelParams.weight = 1f;
		dateLabel.setLayoutParams( dateLabelParams );
		dateLabel.setGravity( Gravity.CENTER );
		dateLabel.setTypeface( null, Typeface.BOLD );
		dateLabel.setAutoSizingFor( 22 );
		contentLayout.addView( dateLabel );
		// Draw table lines:
		View rightLine = new View( context );
		// Each cell draws only its right and top edges; CalendarView adds each row's left line and
		// the table's bottom line.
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
		// Runs last because it touches dateLabel and selectionImage; before any bind inMonth is
		// false, so the number starts gray.
		setSelected( false );
	}
}
