package schedule.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;

import widget.DayNumberView;

/**
 * A day number drawn with an outline around its glyphs, readable on any category colour.
 */
public class OutlinedDayNumberView extends DayNumberView
{
	private int outlineColor;
	private float outlineWidth;
	private boolean drawingOutline;

	public OutlinedDayNumberView( Context context )
	{
		super( context );
	}

	public void setOutlineColor( int color )
	{
		outlineColor = color;
		invalidate();
	}

	public void setOutlineWidth( float width )
	{
		// Width in dp converted to pixels, e.g. 2 at density 3 gives 6 px.
		outlineWidth = width * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	public void invalidate()
	{
		// Switching colours while drawing the outline must not schedule another draw.
		if( !drawingOutline )
		{
			super.invalidate();
		}
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		// Two passes: the stroke in the outline colour first, then the normal fill drawn over it,
		// covering the stroke's inner half.
		if( outlineWidth > 0 )
		{
			// Kept so the fill gets its own colours back rather than the outline colour.
			ColorStateList textColors = getTextColors();
			Paint paint = getPaint();
			drawingOutline = true;
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( outlineWidth );
			setTextColor( outlineColor );
			super.onDraw( canvas );
			paint.setStyle( Paint.Style.FILL );
			setTextColor( textColors );
			drawingOutline = false;
		}
		super.onDraw( canvas );
	}
}
