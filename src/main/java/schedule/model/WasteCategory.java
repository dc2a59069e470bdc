/*
 * Describes a waste category read from a plist dictionary: id, code, name, subtitle, description,
 * a color and an optional icon URL. The color string is kept as given and also parsed once into an
 * int. getInstance lazily creates one shared placeholder with "?" texts and black.
 */
package schedule.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.config.ConfigParser;
import app.config.PathSearchException;
import app.util.ColorMath;
import plist.PlistDict;

public final class WasteCategory extends ConfigParser
{
	private final String id;
	private final String name;
	private final String subtitle;
	private final String description;
	private final int colorValue;
	private final String colorHex;
	private final String code;
	private final String iconUrl;
	
	private static WasteCategory instance; // shared placeholder instance
	
	public static ObjectParser factory()
	{
		return new ObjectParser()
		{
			public WasteCategory parse( PlistDict dict, ConfigParser parser ) throws PathSearchException
			{
				return new WasteCategory( dict, parser );
			}
		};
	}
	
	private WasteCategory()
	{
		super( null );
		
		// The placeholder has no dictionary, so a null parser is passed and every field is set
		// here.
		id = "";
		code = "";
		name = "?";
		subtitle = "?";
		description = "?";
		colorValue = 0xFF000000; // black
		colorHex = "#000000";
		iconUrl = null;
	}
	
	public WasteCategory( PlistDict dict, ConfigParser parser ) throws PathSearchException
	{
		super( parser );
		
		id = getString( dict, "id" );
		code = getString( dict, "code" );
		name = getString( dict, "name" );
		subtitle = getString( dict, "subtitle" );
		description = getString( dict, "description" );
		colorHex = getString( dict, "color" );
		int colorValueTemp;
		try
		{
			// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", e.g. "#00FF00"
			// gives 0xFF00FF00; an unknown string throws IllegalArgumentException and a null one
			// NullPointerException, and both fall back to black.
			colorValueTemp = Color.parseColor( colorHex );
		}
		catch( IllegalArgumentException | NullPointerException exception )
		{
			colorValueTemp = 0xFF000000; // black
		}
		// colorHex keeps the raw string even after a fallback, so getColorHex and getColorValue
		// can disagree for an unparsable color.
		colorValue = colorValueTemp;
		iconUrl = getStringValue( dict, "icon_high_url", null, true );
	}
	
	public String getId()
	{
		return id;
	}
	
	public static WasteCategory getInstance() // shared placeholder instance
	{
		if( instance == null )
		{
			instance = new WasteCategory();
		}
		return instance;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public boolean hasDescription()
	{
		return description != null && description.length() > 0;
	}
	
	public int getColorValue()
	{
		return colorValue;
	}
	
	public String getColorHex()
	{
		return colorHex;
	}
	
	public Drawable getColorDrawable()
	{
		return ColorMath.createColorDrawable( colorValue );
	}
	
	public boolean hasSubtitle()
	{
		return getSubtitle() != null && getSubtitle().length() > 0;
	}
	
	public String getIconUrl()
	{
		return iconUrl;
	}
	
	public boolean hasIcon()
	{
		return iconUrl != null;
	}
}
