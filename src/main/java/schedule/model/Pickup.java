/*
 * Represents one scheduled waste pickup parsed from a plist dictionary, and orders pickups by date
 * and then category name. The factory captures a DataSnapshot so that each pickup resolves its
 * location and category ids to objects once, in the constructor; after that every field is final.
 * The constructor also gathers notification dates and chooses between a full and a short
 * notification message.
 */
package schedule.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.config.ConfigNode;
import app.config.ConfigParser;
import app.config.DataSnapshot;
import app.config.PathSearchException;
import app.util.DateParser;
import plist.PlistDict;

public final class Pickup extends ConfigNode
	implements Comparable
{
	private final String locationId;
	private final String categoryId;
	private final String uuid;
	private final String description;
	private final Date pickupDate;
	private final long pickupTime;
	private final List notificationDates;
	private final String fullNotificationMessage;
	private final String notificationMessage;
	private final Location location; // resolve on parsing
	private final WasteCategory category; // resolve on parsing
	private final boolean locationHidden;
	
	public static ObjectParser factory( final DataSnapshot snapshot )
	{
		return new ObjectParser()
		{
			public Pickup parse( PlistDict dict, ConfigParser parser ) throws PathSearchException
			{
				return new Pickup( dict, parser, snapshot );
			}
		};
	}
	
	public Pickup( PlistDict dict, ConfigParser parser, DataSnapshot snapshot ) throws PathSearchException
	{
		super( dict, parser );
		
		locationId = getString( dict, "location_id" );
		// The snapshot must already hold the locations and categories when pickups are parsed,
		// since this is the only lookup.
		location = snapshot.getLocation( locationId );
		categoryId = getString( dict, "category_id" );
		category = snapshot.getCategory( categoryId );
		uuid = getString( dict, "uuid" );
		description = getString( dict, "description" );
		pickupDate = getDate( dict, "pickup_date" );
		pickupTime = DateParser.getTimeOfDay( pickupDate );
		List tempDates = new ArrayList();
		// Notification dates are collected in order: the single "notification_date" first, then
		// each non-empty entry of "notification_dates"; e.g. "A" plus ["", "B"] gives two dates, A
		// then B.
		String oneDate = getString( dict, "notification_date" );
		if( oneDate != null && oneDate.length() > 0 )
		{
			tempDates.add( parseDate( oneDate, dict ) );
		}
		List moreDates = getStringArray( dict, "notification_dates", null, true );
		if( moreDates != null && moreDates.size() > 0 )
		{
			for( String tempString : ( List<String> ) moreDates )
			{
				if( tempString.length() > 0 )
				{
					tempDates.add( parseDate( tempString, dict ) );
				}
			}
		}
		if( tempDates.size() > 0 )
		{
			// The stored list is read-only, and an empty result uses the shared empty list, so
			// callers of getNotificationDates cannot add dates.
			notificationDates = Collections.unmodifiableList( tempDates );
		}
		else
		{
			notificationDates = Collections.EMPTY_LIST;
		}
		// A non-empty full message wins and the short message is then not read at all, so at most
		// one of the two fields is non-null.
		String tempMessage = getStringValue( dict, "notification_full_message", null, true );
		if( tempMessage != null && tempMessage.length() > 0 )
		{
			fullNotificationMessage = tempMessage;
			notificationMessage = null;
		}
		else
		{
			fullNotificationMessage = null;
			tempMessage = getStringValue( dict, "notification_message", null, true );
			if( tempMessage != null && tempMessage.length() > 0 )
			{
				notificationMessage = tempMessage;
			}
			else
			{
				notificationMessage = null;
			}
		}
		locationHidden = getBoolean( dict, "location_hidden", false, true );
	}
	
	public int compareChronologically( Pickup otherPickup )
	{
		// Pickups on the same date fall back to their categories' names, so one day's pickups list
		// in name order.
		int result = getPickupDate().compareTo( otherPickup.getPickupDate() );
		if( result == 0 )
		{
			result = getCategory().getName().compareTo( otherPickup.getCategory().getName() );
		}
		return result;
	}
	
	public int compareTo( Object otherPickup )
	{
		return compareChronologically( ( Pickup ) otherPickup );
	}
	
	public String getDisplayText()
	{
		// The pickup's own non-empty description overrides the category's; hasDisplayText checks
		// the outcome of this choice.
		if( hasDescription() )
		{
			return description;
		}
		else
		{
			return getCategory().getDescription();
		}
	}
	
	public WasteCategory getCategory()
	{
		return category;
	}
	
	public String getFormattedDate()
	{
		return DateParser.formatDate( getPickupDate() );
	}
	
	public Location getLocation()
	{
		return location;
	}
	
	public List getNotificationDates()
	{
		return notificationDates;
	}
	
	public String getFullNotificationMessage()
	{
		return fullNotificationMessage;
	}
	
	public String getNotificationMessage()
	{
		return notificationMessage;
	}
	
	public Date getPickupDate()
	{
		return pickupDate;
	}

	public long getPickupTime()
	{
		return pickupTime;
	}
	
	public String getUuid()
	{
		return uuid;
	}
	
	public boolean hasDisplayText()
	{
		String displayText = getDisplayText();
		return displayText != null && displayText.length() > 0;
	}
	
	public boolean hasDescription()
	{
		return description != null && description.length() > 0;
	}
	
	public boolean isLocationHidden()
	{
		return locationHidden;
	}
	
	public String toString()
	{
		return super.toString() + "(" + categoryId + "/" + locationId + ") / " + pickupDate.toString();
	}
}
