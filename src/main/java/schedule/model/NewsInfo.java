/*
 * Holds the news entry of a configuration, parsed either from a dictionary or from plist XML, and
 * tracks on the device whether its version has been seen. fromXml parses the XML and hands the
 * root dictionary to fromDict, which reads its "news" sub-dictionary; the version is then compared
 * with, or saved as, the "last_news_version" preference.
 */
package schedule.model;

import android.content.Context;

import app.config.ConfigParser;
import app.config.PathSearchException;
import app.menu.MenuItem2;
import app.util.AppPreferences;
import plist.PlistDict;
import plist.PlistException;
import plist.PlistReader;
import plist.PlistValue;

public final class NewsInfo extends MenuItem2
{
	private final String version;
	
	public NewsInfo( PlistDict dict, ConfigParser parser ) throws PathSearchException
	{
		super( dict, parser );
		
		version = ConfigParser.getString( dict, "version" );
	}
	
	public static NewsInfo fromDict( PlistDict dict ) throws PathSearchException
	{
		PlistValue value = dict.get( "news" );
		// A missing "news" key, or one holding a non-dictionary value, yields null rather than an
		// exception.
		if( !( value instanceof PlistDict ) )
		{
			return null;
		}
		PlistDict newsDict = ( PlistDict ) value;
		return new NewsInfo( newsDict, null );
	}
	
	public static NewsInfo fromXml( String xml ) throws PathSearchException
	{
		try
		{
			return fromDict( PlistReader.parse( xml ) );
		}
		catch( PlistException exception )
		{
			throw new PathSearchException( "XML does not contain dict for news", null );
		}
	}
	
	public void saveLastSeenVersion( Context context )
	{
		// An empty version is never stored, and hasUnseenVersion reports it as seen; versions
		// compare as exact strings, so stored "3" and current "4" count as unseen.
		if( version == null || version.length() == 0 )
		{
			return;
		}
		AppPreferences.putString( context, "last_news_version", version );
	}

	public boolean hasUnseenVersion( Context context )
	{
		if( version == null || version.length() == 0 )
		{
			return false;
		}
		String lastVersion = AppPreferences.getString( context, "last_news_version", "" );
		return !version.equals( lastVersion );
	}
}
