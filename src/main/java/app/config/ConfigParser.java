/*
 * Static helpers read typed values out of plist dictionaries for configuration objects and report
 * problems as PathSearchException, carrying the offending dictionary or array. Containers are
 * looked up through getEntry and scalars through getStringValue, and both distinguish required
 * keys from optional ones. ObjectParser lets parseAll and its list variants turn an array of
 * dictionaries into child objects linked to a parent.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util.DateParser;
import plist.PlistArray;
import plist.PlistDict;
import plist.PlistString;
import plist.PlistValue;

public abstract class ConfigParser {
   
   /**
    * Callback that builds one object from one dictionary; parseAll calls it once per array
    * element, in order.
    */
   public interface ObjectParser {
      
      public ConfigParser parse(PlistDict dict, ConfigParser parent)
         throws PathSearchException;
   }
   
   /**
    * Link to the enclosing parser object, null for objects built with the no-argument constructor;
    * ConfigNode follows it to walk toward the root.
    */
   protected ConfigParser parent;

   protected ConfigParser() {
   }

   protected ConfigParser(ConfigParser parent) {
      this.parent = parent;
   }
   
   protected static PlistArray getArray(PlistDict dict, String key,
      String failure, boolean optional) throws PathSearchException {
      return (PlistArray) getEntry(dict, key, failure, PlistArray.class, optional);
   }
   
   /**
    * Missing or blank gives defaultValue; otherwise "true" in any case, or "1", is true, and
    * everything else, such as "yes", is false.
    */
   protected static boolean getBoolean(PlistDict dict, String key,
      boolean defaultValue, boolean optional) throws PathSearchException {
      String v = getStringValue(dict, key, null, optional);
      if (v == null) {
         return defaultValue;
      } else {
         return Boolean.parseBoolean(v) || v.equals("1");
      }
   }
   
   protected static Date getDate(PlistDict dict, String key)
      throws PathSearchException {
      return getOptionalDate(dict, key, false);
   }
   
   protected static Date getOptionalDate(PlistDict dict, String key, boolean optional)
      throws PathSearchException {
      
      String value = getStringValue(dict, key, null, optional);
      return value == null ? null : parseDate(value, dict);
   }
   
   /**
    * The source object is carried into the exception so a bad date is reported together with the
    * dictionary it came from.
    */
   protected static Date parseDate(String value, Object source) throws PathSearchException {
      Date date = DateParser.parse(value);
      if (date == null) {
         throw new PathSearchException("date invalid: " + value, source);
      } else {
         return date;
      }
   }
   
   protected static PlistDict getDictionary(PlistDict parent, String key,
      String failure, boolean optional) throws PathSearchException {
      
      return (PlistDict) getEntry(parent, key, failure, PlistDict.class, optional);
   }
   
   /**
    * The class check is exact equality, so a subclass of the expected type is rejected. A missing
    * required key throws with the caller's failure text, which may be null.
    */
   private static Object getEntry(PlistDict dict, String key, String failure,
      Class assertHasSameType, boolean optional) throws PathSearchException {
      
      PlistValue value = dict.get(key);
      if (!optional && value == null) {
         throw new PathSearchException(failure, dict);
      }
      if (value != null && (!value.getClass().equals(assertHasSameType))) {
         throw new PathSearchException(
            "Entry for key '" + key + "' must be of corresponding type for '"
               + assertHasSameType.getName() + "'", dict);
      }
      return value;
   }
   
   /**
    * Rejects the whole array on the first non-dictionary element; the returned list is
    * unmodifiable and keeps array order.
    */
   protected static List parseAll(ObjectParser parser, PlistArray array,
      ConfigParser parent) throws PathSearchException {
      
      List out = new ArrayList();
      Iterator it = array.getList().iterator();
      while (it.hasNext()) {
         PlistValue entry = (PlistValue) it.next();
         if (!(entry instanceof PlistDict)) {
            throw new PathSearchException(
               "Array must only contain Dictionary values.", array);
         }
         out.add(parser.parse((PlistDict) entry, parent));
      }
      return Collections.unmodifiableList(out);
   }
   
   protected static List parseList(ObjectParser parser, String key, PlistDict parent,
      ConfigParser grandParent) throws PathSearchException {
      
      return parseListOrEmpty(parser, key, parent, grandParent, false);
   }
   
   /**
    * An absent optional array gives the shared immutable empty list; parseList passes false here,
    * so for it the array is required.
    */
   protected static List parseListOrEmpty(ObjectParser parser, String key,
      PlistDict parent, ConfigParser grandParent, boolean optional)
      throws PathSearchException {
      
      PlistArray array = getArray(parent, key, null, optional);
      return array == null ? Collections.EMPTY_LIST : parseAll(parser, array,
         grandParent);
   }
   
   /**
    * Unlike getStringValue, elements are neither trimmed nor turned into null; an absent optional
    * array gives null, not an empty list.
    */
   protected static List getStringArray(PlistDict dict, String key,
      String failure, boolean optional) throws PathSearchException {
      
      PlistArray array = getArray(dict, key, failure, optional);
      if (array == null) {
         return null;
      } else {
         List out = new ArrayList();
         Iterator it = array.getList().iterator();
         while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof PlistString) {
               out.add(((PlistString) obj).getValue());
            } else {
               throw new PathSearchException("invalid object in string array: "
                  + obj, array);
            }
         }
         return out;
      }
   }
   
   protected static String getString(PlistDict dict, String key) throws PathSearchException {
      return getStringValue(dict, key, null, false);
   }
   
   /**
    * Resolution order: an absent key returns a non-null default, or else null when optional, or
    * else throws. A present non-string throws. A string is trimmed, and blank becomes null even
    * when a default was given, so "  " with default "x" returns null.
    */
   protected static String getStringValue(PlistDict dict, String key, String defaultValue,
      boolean optional) throws PathSearchException {
      
      PlistValue value = dict.get(key);
      if (value == null) {
         if (defaultValue == null) {
            if (optional) {
               return defaultValue;
            } else {
               throw new PathSearchException(
                  "Missing required value for key '" + key + "'.", dict);
            }
         } else {
            return defaultValue;
         }
      } else {
         if (!(value instanceof PlistString)) {
            throw new PathSearchException("Object for key '" + key
               + "' is not a string.", dict);
         } else {
            String v = ((PlistString) value).getValue();
            if (v != null) {
               v = v.trim();
            }
            return v.length() == 0 ? null : v;
         }
      }
   }

}
