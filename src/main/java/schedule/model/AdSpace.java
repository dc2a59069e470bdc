/*
 * Builds an ad space from one plist dictionary, reading its space id, HTML and URL and turning the
 * height string into an int, where an unparsable, zero or over-150 value becomes 100. factory
 * returns an ObjectParser that calls the constructor for each dictionary.
 */
package schedule.model;

import app.config.ConfigParser;
import app.config.PathSearchException;
import plist.PlistDict;

public final class AdSpace extends ConfigParser
{
	private final String spaceId;
	private final String html;
	private final String url;
	
	private int height;
	
	public static ObjectParser factory()
	{
		return new ObjectParser()
		{
			public AdSpace parse( PlistDict dict, ConfigParser parser ) throws PathSearchException
			{
				return new AdSpace( dict, parser );
			}
		};
	}
	
	public AdSpace( PlistDict dict, ConfigParser parser ) throws PathSearchException
	{
		super( parser );
		
		spaceId = getString( dict, "space_id" );
		html = getString( dict, "html" );
		// html is read first because hasHtml() supplies the last argument of the url lookup.
		url = getStringValue( dict, "url", null, hasHtml() );
		String strHeight = getString( dict, "height" );
		try
		{
			// Example: "80" stays 80, while "abc" or a missing value throws here, becomes 0 and
			// then 100 below.
			height = Integer.parseInt( strHeight );
		}
		catch( NumberFormatException exception )
		{
			height = 0;
		}
		// Missing or too large heights fall back to the default height.
		if( height == 0 || height > 150 )
		{
			height = 100;
		}
	}
	
	public boolean hasHtml()
	{
		return html != null && html.length() > 0;
	}
	
	public String getSpaceId()
	{
		return spaceId;
	}
}
