/*
 * Models a pickup location read from a plist dictionary and orders locations by address. The
 * parsing constructor reads id, city, street and zip and builds a display address from them.
 * getInstance lazily creates one shared placeholder with "?" fields and an empty id, and real
 * instances carry a mutable disabled flag that starts false.
 */
package schedule.model;

import app.config.ConfigParser;
import app.config.PathSearchException;
import plist.PlistDict;

public class Location extends ConfigParser
	implements Comparable
{
	private static Location instance;
	
	private final String id;
	private final String street;
	private final String city;
	private final String zip;
	private final String fullAddress;
	private boolean disabled;
	
	public static ObjectParser factory()
	{
		return new ObjectParser()
		{
			public Location parse( PlistDict dict, ConfigParser parser ) throws PathSearchException
			{
				return new Location( dict, parser );
			}
		};
	}

	private Location()
	{
		// The placeholder passes a null parser and sets its fields directly instead of reading a
		// dictionary.
		super( null );
		
		id = "";
		city = "?";
		street = "?";
		zip = "?";
		fullAddress = "?";
	}
	
	public Location( PlistDict dict, ConfigParser parser ) throws PathSearchException
	{
		super( parser );
		
		id = getString( dict, "id" );
		city = getString( dict, "city" );
		street = getString( dict, "street" );
		zip = getString( dict, "zip" );
		// Example: city "Springfield" and street "Main St" give "Springfield (Main St)"; an empty
		// street leaves just the trimmed city.
		String address = city;
		if( street != null && street.length() > 0 )
		{
			address = address + " (" + street + ")";
		}
		if( address != null )
		{
			address = address.trim();
		}
		fullAddress = address;
	}
	
	/**
	 * Compares city, then zip, street, full address and id, moving to the next field only while
	 * the result is still 0 and skipping any field that is null on this location.
	 */
	public int compareAddresses( Location otherLocation )
	{
		int result = 0;
		if( city != null )
		{
			result = city.compareTo( otherLocation.city );
		}
		if( result == 0 && zip != null )
		{
			result = zip.compareTo( otherLocation.zip );
		}
		if( result == 0 && street != null )
		{
			result = street.compareTo( otherLocation.street );
		}
		if( result == 0 && fullAddress != null )
		{
			result = fullAddress.compareTo( otherLocation.fullAddress );
		}
		if( result == 0 && id != null )
		{
			result = id.compareTo( otherLocation.id );
		}
		return result;
	}
	
	public int compareTo( Object otherLocation )
	{
		return compareAddresses( ( Location ) otherLocation );
	}
	
	public String getCity()
	{
		return city;
	}
	
	public String getFullAddress()
	{
		return fullAddress;
	}
	
	public String getId()
	{
		return id;
	}
	
	public static Location getInstance()
	{
		if( instance == null )
		{
			// The placeholder ignores setDisabled, so it is never left out.
			instance = new Location()
			{
				public void setDisabled( boolean disabled ) {}
				
				public int compareTo( Object other )
				{
					return super.compareAddresses( ( Location ) other );
				}
			};
		}
		return instance;
	}
	
	public boolean isDisabled()
	{
		return disabled;
	}
	
	public void setDisabled( boolean disabled )
	{
		this.disabled = disabled;
	}
	
	public String getZip()
	{
		return zip;
	}
	
	public String getStreet()
	{
		return street;
	}
}
