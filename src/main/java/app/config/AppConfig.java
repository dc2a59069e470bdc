/*
 * Holds the app's appearance and behavior settings, filled from a plist dictionary with "android"
 * and "common" sections, optionally wrapped under "config". applyConfig first resets the fields to
 * defaults, then reads each key through ConfigParser's string lookups and ColorParser. It persists
 * the accepted dictionary in preferences, then refreshes widgets and fires CONFIG_CHANGED;
 * loadCached replays the persisted copy through the same path. The revision field gates
 * reapplication, while defaultsPending and loaded track whether the current values came from a
 * full apply. Getters taking a dark flag choose the light or dark variant, and nonzero alternate
 * colors override both.
 */
package app.config;

import android.content.Context;

import app.util.ColorParser;
import settings.AppSettings;
import app.util.AppEvent;
import app.util.AppLog;
import app.util.AppPreferences;
import app.util.WidgetUpdater;
import app.util.ColorMath;
import plist.PlistDict;
import plist.PlistException;
import plist.PlistReader;
import plist.PlistWriter;

/**
 * Instances start with defaults from the constructor, and isLoaded() stays false until a
 * dictionary with both sections has been applied.
 */
public class AppConfig {
   
   /**
    * Pair of fractions built by applyConfig from percentage settings; the private constructor
    * means only AppConfig creates them, and (-1, -1) is what both the defaults and absent center
    * keys produce.
    */
   public static final class ScreenPoint {
      
      public final double x;
      public final double y;
      
      private ScreenPoint(double x, double y) {
         this.x = x;
         this.y = y;
      }
   }
   
   /**
    * SYSTEM is the default; only the forced_interface_style values "light" and "dark", in any
    * case, select DAY and NIGHT.
    */
   public enum InterfaceStyle { 
      
      SYSTEM,
      NIGHT,
      DAY
   }
   
   /**
    * Each constant carries the exact string expected in start_screen_background_image_layout.
    */
   public enum ImageLayout {
      
      SCALE_TO_FILL("scale_stretch_fill"),
      SCALE_ASPECT_FIT("scale_aspect_fit"),
      SCALE_ASPECT_FILL("scale_aspect_fill"),
      CENTER("center"),
      TOP("top"),
      BOTTOM("bottom"),
      LEFT("left"),
      RIGHT("right"),
      TOP_LEFT("top_left"),
      TOP_RIGHT("top_right"),
      BOTTOM_LEFT("bottom_left"),
      BOTTOM_RIGHT("bottom_right");
      
      /**
       * Used both by resetDefaults and by fromValue for strings that match no constant.
       */
      private static final ImageLayout DEFAULT_LAYOUT = SCALE_TO_FILL;
      
      private final String value;
      
      ImageLayout(String value) {
         this.value = value;
      }
      
      /**
       * Linear, case-sensitive comparison against each constant's value: "center" gives CENTER,
       * but "Center" or "middle" falls back to SCALE_TO_FILL. applyConfig calls this only for a
       * present key, so s is not null there.
       */
      private static ImageLayout fromValue(String s) {
         ImageLayout[] layouts = ImageLayout.values();
         for (int i = 0; i < layouts.length; i++) {
            ImageLayout layout = layouts[i];
            if (layout.value.equals(s)) {
               return layout;
            }
         }
         return DEFAULT_LAYOUT;
      }
   }
   
   /**
    * The three alternate colors use 0 as "not set": they stay 0 unless use_alternate_colors is on
    * and both alternate values parse to nonzero, and the getters prefer them only when nonzero.
    */
   private int alternateBaseForegroundColor;
   private int alternateBaseStartColor;
   private int alternateForegroundColor;
   private int baseForegroundColor;
   private int baseForegroundColorDark;
   private int baseStartColor;
   private int baseStartColorDark;
   private int contentScreenBackgroundColor;
   private int contentScreenBackgroundColorDark;
   private boolean calendarModeDefault;
   private boolean calendarModeDisabled;
   private boolean calendarUsesFullButtonCategoryMarkers;
   private boolean datesMenuScreenDisabled;
   /**
    * True from each resetDefaults until a full apply completes; applyConfig uses it to return
    * silently on an incomplete dictionary instead of resetting and announcing again.
    */
   private boolean defaultsPending;
   private String dateDetailsCategoryLabel;
   private int foregroundColor;
   private int foregroundColorDark;
   private InterfaceStyle interfaceStyle;
   /**
    * Set only by a successful full apply and cleared only by invalidate; resetDefaults leaves it
    * unchanged.
    */
   private boolean loaded;
   private String logoImage;
   private String logoImageDark;
   private int logoBackgroundColor;
   private int logoBackgroundColorDark;
   private int logoHeight;
   private boolean logoPositionTop;
   private int menuItemTextColor;
   private int menuItemTextColorDark;
   /**
    * After a full apply this holds the configured percentages divided by 100, e.g. 50% gives 0.5.
    */
   private ScreenPoint menuItemTextCenter;
   /**
    * After a full apply this is the configured percentage divided by 100 (150% gives 1.5), while
    * resetDefaults stores 100.0.
    */
   private double menuItemTextScale;
   private String notificationIcon;
   private String notificationSound;
   private String notificationVibration;
   /**
    * Revision of the last fully applied dictionary; resetDefaults keeps it, and invalidate clears
    * it so the next complete dictionary is applied whatever its revision.
    */
   private String revision;
   private boolean showPastDates;
   private String startScreenBackgroundImage;
   private String startScreenBackgroundImageDark;
   private ImageLayout startScreenBackgroundImageLayout;
   private int startScreenBackgroundColor;
   private int startScreenBackgroundColorDark;
   private boolean startScreenDisabled;
   private boolean startScreenHasNineIcons;
   private int startScreenTextColor;
   private int startScreenTextColorDark;
   private String startScreenUrl;
   /**
    * Both timeouts are 0 when missing or not an integer; hasLaunchTimeout counts only positive
    * launch values.
    */
   private int serverTimeout;
   private int serverTimeoutLaunch;
   private String title;
   private String updateMessagePrefix;
   private boolean useGcm;
   private boolean weekStartsWithSunday;
   
   /**
    * Starts from defaults only; nothing is read from preferences until loadCached or applyConfig
    * is called.
    */
   public AppConfig(Context ctx) {
      resetDefaults(ctx);
   }
   
   /**
    * Restores default values and marks defaults as pending, taking the title from AppSettings' app
    * name; revision and loaded are left as they are.
    */
   private void resetDefaults(Context ctx) {
      defaultsPending = true;
      title = AppSettings.get(ctx).getAppName();
      baseStartColor = 0xff444444;
      baseForegroundColor = 0xff444444;
      baseStartColorDark = 0xffcccccc;
      baseForegroundColorDark = 0xffcccccc;
      alternateBaseStartColor = 0x00000000;
      alternateBaseForegroundColor = 0x00000000;
      logoBackgroundColor = 0xffffffff;
      logoBackgroundColorDark = 0xff000000;
      foregroundColor = 0xffffffff;
      foregroundColorDark = 0xff000000;
      alternateForegroundColor = 0x00000000;
      logoImage = null;
      logoImageDark = null;
      logoPositionTop = false;
      useGcm = false;
      notificationSound = null;
      notificationIcon = null;
      datesMenuScreenDisabled = false;
      showPastDates = false;
      calendarModeDisabled = false;
      calendarModeDefault = false;
      calendarUsesFullButtonCategoryMarkers = false;
      startScreenBackgroundColor = 0xffffffff;
      startScreenBackgroundColorDark = 0xff000000;
      startScreenTextColor = 0xff000000;
      startScreenTextColorDark = 0xffffffff;
      startScreenBackgroundImage = null;
      startScreenBackgroundImageDark = null;
      startScreenHasNineIcons = false;
      startScreenDisabled = false;
      startScreenBackgroundImageLayout = ImageLayout.DEFAULT_LAYOUT;
      startScreenUrl = null;
      dateDetailsCategoryLabel = null;
      contentScreenBackgroundColor = 0xffffffff;
      contentScreenBackgroundColorDark = 0xff000000;
      // Also the value applyConfig falls back to when a configured height is outside 1..90.
      logoHeight = 45;
      menuItemTextColor = 0xff000000;
      menuItemTextColorDark = 0xffffffff;
      // Matches what applyConfig derives when the center keys are absent.
      menuItemTextCenter = new ScreenPoint(-1, -1);
      menuItemTextScale = 100.0;
      updateMessagePrefix = "Termine";
      weekStartsWithSunday = false;
      serverTimeout = 0;
      serverTimeoutLaunch = 0;
      interfaceStyle = InterfaceStyle.SYSTEM;
   }
   
   /**
    * Serializes the unwrapped config dictionary into the "appconfig" preference that loadCached
    * reads. A serialization failure is logged, and because it is thrown before putString the
    * previously cached text stays in place.
    */
   private void saveConfig(Context ctx, PlistDict dictionary) {
      try {
         StringBuffer out = new StringBuffer();
         PlistWriter.write(dictionary, out);
         AppPreferences.putString(ctx, "appconfig", out.toString());
      } catch (PlistException pe) {
         AppLog.error(pe);
      }
   }
   
   /**
    * Looks only at the light logo, so the dark variant may be set while this returns false.
    */
   public boolean hasLogoImage() {
      return logoImage != null && logoImage.length() > 0;
   }
   
   public boolean hasLaunchTimeout() {
      return serverTimeoutLaunch > 0;
   }
   
   /**
    * Null unless a trimmed non-empty name was configured; the dark variant is not checked.
    */
   public boolean hasStartScreenBackgroundImage() {
      return startScreenBackgroundImage != null;
   }
   
   public boolean hasStartScreenUrl() {
      return startScreenUrl != null;
   }
   
   /**
    * True only when both the start screen and the dates menu screen are disabled; either one alone
    * gives false.
    */
   public boolean isStartScreenHidden() {
      return startScreenDisabled && datesMenuScreenDisabled;
   }
   
   public boolean isCalendarModeDefault() {
      return calendarModeDefault;
   }
   
   public boolean isCalendarModeDisabled() {
      return calendarModeDisabled;
   }
   
   public boolean usesFullButtonCategoryMarkers() {
      return calendarUsesFullButtonCategoryMarkers;
   }
   
   public boolean usesGcm() {
      return useGcm;
   }
   
   public boolean isDatesMenuScreenDisabled() {
      return datesMenuScreenDisabled;
   }
   
   public boolean isLoaded() {
      return loaded;
   }
   
   public boolean isLogoPositionTop() {
      return logoPositionTop;
   }
   
   public boolean showsPastDates() {
      return showPastDates;
   }
   
   public boolean isStartScreenDisabled() {
      return startScreenDisabled;
   }
   
   public boolean weekStartsWithSunday() {
      return weekStartsWithSunday;
   }
   
   /**
    * Returns true whenever the cached text parses, even if applyConfig then returns early on an
    * unchanged revision or missing sections. Returns false when nothing is cached or parsing
    * fails, which is logged.
    */
   public boolean loadCached(Context ctx) {
      String cached = AppPreferences.getString(ctx, "appconfig", null);
      if (cached != null) {
         try {
            applyConfig(ctx, PlistReader.parse(cached));
            return true;
         } catch (PlistException pe) {
            AppLog.error(pe);
            return false;
         }
      }
      return false;
   }
   
   /**
    * A dictionary is applied when no revision is stored or its revision differs, and only if both
    * "android" and "common" are present. An incomplete dictionary is ignored while defaults are
    * pending and otherwise causes a reset to defaults. Both the full apply and that reset end with
    * a widget refresh and CONFIG_CHANGED. A PathSearchException from a wrongly typed entry is
    * logged and may leave fields partly applied.
    */
   public void applyConfig(Context ctx, PlistDict appconfig) {
      try {
         // Unwraps only when a "config" dictionary exists; a "config" entry of another type throws
         // instead.
         PlistDict wrappedConfig = ConfigParser.getDictionary(appconfig, "config", null, true);
         PlistDict config = wrappedConfig != null ? wrappedConfig : appconfig;
         String newRevision = ConfigParser.getStringValue(config, "revision", null, true);
         PlistDict android = ConfigParser.getDictionary(config, "android", null, true);
         PlistDict common = ConfigParser.getDictionary(config, "common", null, true);
         // revisionEquals is false whenever newRevision is null, so a dictionary without a
         // revision is reapplied every time (stored "7" vs missing counts as different).
         boolean revisionEquals = newRevision != null && newRevision.equals(revision);
         if (revision == null || !revisionEquals) {
            if (android != null && common != null) {
               // Stores the revision before resetDefaults, which does not touch it.
               revision = newRevision;
               // Starts from defaults so keys absent from this dictionary do not keep values from
               // a previous one.
               resetDefaults(ctx);
               String newTitle = ConfigParser.getStringValue(common, "title", null, true);
               if (newTitle != null) {
                  title = newTitle;
               } else {
                  AppLog.warn("appcfg invalid title");
               }
               String useAlternateColors = ConfigParser.getStringValue(android,
                  "use_alternate_colors", null, true);
               // dual gates the alternate colors below, with false passed as the default for a
               // missing value.
               boolean dual = ColorParser.parseBoolean(useAlternateColors, false);
               String baseStartColorLight = ConfigParser.getStringValue(android,
                  "base_start_color", null, true);
               // Each color lookup passes the field's reset value as parseColor's default
               // argument.
               baseStartColor = ColorParser.parseColor(baseStartColorLight,
                  baseStartColor);
               String baseStartColorDark = ConfigParser.getStringValue(android,
                  "base_start_color_dark", null, true);
               this.baseStartColorDark = ColorParser.parseColor(baseStartColorDark,
                  this.baseStartColorDark);
               String contentScreenBackgroundColor = ConfigParser.getStringValue(
                  common, "content_screen_background_color", null, true);
               this.contentScreenBackgroundColor = ColorParser.parseColor(
                  contentScreenBackgroundColor, this.contentScreenBackgroundColor);
               String contentScreenBackgroundColorDark = ConfigParser.getStringValue(
                  common, "content_screen_background_color_dark", null, true);
               this.contentScreenBackgroundColorDark = ColorParser.parseColor(
                  contentScreenBackgroundColorDark,
                  this.contentScreenBackgroundColorDark);
               // These derived colors need both inputs already parsed, which is why the content
               // background pair is read first; moving the blends above those reads would blend
               // with reset values.
               this.baseForegroundColor = ColorMath.blend(baseStartColor,
                  this.contentScreenBackgroundColor);
               this.baseForegroundColorDark = ColorMath.blend(this.baseStartColorDark,
                  this.contentScreenBackgroundColorDark);
               String logoBackgroundColorLight = ConfigParser.getStringValue(common,
                  "logo_background_color", null, true);
               logoBackgroundColor = ColorParser.parseColor(logoBackgroundColorLight,
                  logoBackgroundColor);
               String logoBackgroundColorDark = ConfigParser.getStringValue(common,
                  "logo_background_color_dark", null, true);
               this.logoBackgroundColorDark = ColorParser.parseColor(logoBackgroundColorDark,
                  this.logoBackgroundColorDark);
               String logoImageLight = ConfigParser.getStringValue(android,
                  "logo_image", null, true);
               // Image names are trimmed and stored only when non-empty; otherwise the reset null
               // stays.
               if (logoImageLight != null) {
                  logoImageLight = logoImageLight.trim();
                  if (logoImageLight.length() > 0) {
                     logoImage = logoImageLight;
                  }
               }
               String logoImageDark = ConfigParser.getStringValue(android,
                     "logo_image_dark", null, true);
               if (logoImageDark != null) {
                  logoImageDark = logoImageDark.trim();
                  if (logoImageDark.length() > 0) {
                     this.logoImageDark = logoImageDark;
                  }
               }
               String logoHeight = ConfigParser.getStringValue(android,
                  "logo_height", null, true);
               // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a
               // missing key becomes 0 and then falls to 45 below.
               try {
                  this.logoHeight = Integer.parseInt(logoHeight);
               } catch (NumberFormatException nfe) {
                  this.logoHeight = 0;
               }
               // Only 1..90 is accepted: "30" stays 30, while "120" or "0" becomes 45.
               if (this.logoHeight < 1 || this.logoHeight > 90) {
                  this.logoHeight = 45;
               }
               String logoPositionTopLight = ConfigParser.getStringValue(common,
                  "logo_position_top", null, true);
               logoPositionTop = ColorParser.parseBoolean(logoPositionTopLight,
                  logoPositionTop);
               String foregroundColorLight = ConfigParser.getStringValue(common,
                  "foreground_color", null, true);
               // An explicit foreground color wins; without one, use_black_icons chooses between
               // the two fixed colors.
               if (foregroundColorLight != null && foregroundColorLight.trim().length() != 0) {
                  foregroundColor = ColorParser.parseColor(foregroundColorLight,
                     foregroundColor);
               } else {
                  String useBlackIconsValue = ConfigParser.getStringValue(common,
                     "use_black_icons", null, true);
                  boolean useBlackIcons = ColorParser.parseBoolean(useBlackIconsValue, false);
                  foregroundColor = useBlackIcons ? 0xff000000 : 0xffffffff;
               }
               String foregroundColorDark = ConfigParser.getStringValue(common,
                  "foreground_color_dark", null, true);
               // The dark variant follows the same rule and reads the same use_black_icons key, so
               // both variants get the same fallback color.
               if (foregroundColorDark != null && foregroundColorDark.trim().length() != 0) {
                  this.foregroundColorDark = ColorParser.parseColor(foregroundColorDark,
                     this.foregroundColorDark);
               } else {
                  String useBlackIconsValue = ConfigParser.getStringValue(common,
                     "use_black_icons", null, true);
                  boolean useBlackIcons = ColorParser.parseBoolean(useBlackIconsValue, false);
                  this.foregroundColorDark = useBlackIcons ? 0xff000000 : 0xffffffff;
               }
               // Alternates are taken only as a complete pair: both strings non-blank and both
               // parsing to nonzero. 0 is both the parse default and the "unset" marker; otherwise
               // all three alternates stay 0.
               if (dual) {
                  String alternateBaseStartColorValue = ConfigParser.getStringValue(android,
                     "base_start_color_alternate", null, true);
                  String alternateForegroundColorValue = ConfigParser.getStringValue(android,
                     "foreground_color_alternate", null, true);
                  if (alternateBaseStartColorValue != null && alternateBaseStartColorValue.trim().length() > 0
                     && alternateForegroundColorValue != null && alternateForegroundColorValue.trim().length() > 0) {
                     int parsedAlternateBaseStartColor = ColorParser.parseColor(alternateBaseStartColorValue, 0);
                     int parsedAlternateForegroundColor = ColorParser.parseColor(alternateForegroundColorValue, 0);
                     if (parsedAlternateBaseStartColor != 0 && parsedAlternateForegroundColor != 0) {
                        this.alternateBaseStartColor = parsedAlternateBaseStartColor;
                        // Blends with the light content background only, yet the getters return
                        // this value for both light and dark.
                        this.alternateBaseForegroundColor = ColorMath.blend(alternateBaseStartColor, this.contentScreenBackgroundColor);
                        this.alternateForegroundColor = parsedAlternateForegroundColor;
                     }
                  }
               }
               String useGcmValue = ConfigParser.getStringValue(android,
                  "use_gcm", null, true);
               useGcm = ColorParser.parseBoolean(useGcmValue, useGcm);
               String calendarModeDisabledValue = ConfigParser.getStringValue(common,
                  "calendar_mode_disabled", null, true);
               calendarModeDisabled = ColorParser.parseBoolean(calendarModeDisabledValue,
                  calendarModeDisabled);
               String calendarModeDefaultValue = ConfigParser.getStringValue(common,
                  "calendar_mode_default", null, true);
               calendarModeDefault = ColorParser.parseBoolean(calendarModeDefaultValue,
                  calendarModeDefault);
               String calendarUsesFullButtonCategoryMarkersValue = ConfigParser
                  .getStringValue(common,
                     "calendar_uses_full_button_category_markers", null, true);
               calendarUsesFullButtonCategoryMarkers = ColorParser.parseBoolean(calendarUsesFullButtonCategoryMarkersValue, calendarUsesFullButtonCategoryMarkers);
               String datesMenuScreenDisabledValue = ConfigParser.getStringValue(common,
                  "dates_menu_screen_disabled", null, true);
               datesMenuScreenDisabled = ColorParser.parseBoolean(datesMenuScreenDisabledValue,
                  datesMenuScreenDisabled);
               String showPastDatesValue = ConfigParser.getStringValue(common,
                  "show_past_dates", null, true);
               showPastDates = ColorParser.parseBoolean(showPastDatesValue, showPastDates);
               String sound = ConfigParser.getStringValue(common,
                  "notification_sound", null, true);
               // Notification settings are trimmed and stored only when non-empty.
               if (sound != null) {
                  sound = sound.trim();
                  if (sound.length() > 0) {
                     notificationSound = sound;
                  }
               }
               String icon = ConfigParser.getStringValue(android,
                  "notification_icon", null, true);
               if (icon != null) {
                  icon = icon.trim();
                  if (icon.length() > 0) {
                     notificationIcon = icon;
                  }
               }
               String vibration = ConfigParser.getStringValue(android,
                  "notification_vibration", null, true);
               if (vibration != null) {
                  vibration = vibration.trim();
                  if (vibration.length() > 0) {
                     notificationVibration = vibration;
                  }
               }
               String startScreenBackgroundColor = ConfigParser.getStringValue(
                  common, "start_screen_background_color", null, true);
               this.startScreenBackgroundColor = ColorParser.parseColor(
                  startScreenBackgroundColor, this.startScreenBackgroundColor);
               String startScreenBackgroundColorDark = ConfigParser.getStringValue(
                  common, "start_screen_background_color_dark", null, true);
               this.startScreenBackgroundColorDark = ColorParser.parseColor(
                  startScreenBackgroundColorDark,
                  this.startScreenBackgroundColorDark);
               String startScreenTextColor = ConfigParser.getStringValue(common,
                  "start_screen_text_color", null, true);
               this.startScreenTextColor = ColorParser.parseColor(startScreenTextColor,
                  this.startScreenTextColor);
               String startScreenTextColorDark = ConfigParser.getStringValue(common,
                  "start_screen_text_color_dark", null, true);
               this.startScreenTextColorDark = ColorParser.parseColor(startScreenTextColorDark,
                  this.startScreenTextColorDark);
               String startScreenBackgroundImageLight = ConfigParser.getStringValue(
                  android, "start_screen_background_image", null, true);
               if (startScreenBackgroundImageLight != null) {
                  startScreenBackgroundImageLight = startScreenBackgroundImageLight.trim();
                  if (startScreenBackgroundImageLight.length() > 0) {
                     startScreenBackgroundImage = startScreenBackgroundImageLight;
                  }
               }
               String startScreenBackgroundImageDark = ConfigParser.getStringValue(
                  android, "start_screen_background_image_dark", null, true);
               if (startScreenBackgroundImageDark != null) {
                  startScreenBackgroundImageDark = startScreenBackgroundImageDark.trim();
                  if (startScreenBackgroundImageDark.length() > 0) {
                     this.startScreenBackgroundImageDark = startScreenBackgroundImageDark;
                  }
               }
               String forcedInterfaceStyle = ConfigParser.getStringValue(
                  android, "forced_interface_style", null, true);
               // Compared in lower case, so "Dark" also works; any other value leaves SYSTEM from
               // the reset.
               if (forcedInterfaceStyle != null) {
                  String lowerCaseStyle = forcedInterfaceStyle.toLowerCase();
                  if (lowerCaseStyle.equals("light")) {
                     interfaceStyle = InterfaceStyle.DAY;
                  } else if (lowerCaseStyle.equals("dark")) {
                     interfaceStyle = InterfaceStyle.NIGHT;
                  }
               }
               String disableStartScreen = ConfigParser.getStringValue(common,
                  "start_screen_disabled", null, true);
               startScreenDisabled = ColorParser.parseBoolean(disableStartScreen,
                  startScreenDisabled);
               String hasNineIcons = ConfigParser.getStringValue(common, "start_screen_has_nine_icons", null, true);
               startScreenHasNineIcons = ColorParser.parseBoolean(
                  hasNineIcons, startScreenHasNineIcons);
               String imageLayout = ConfigParser.getStringValue(common,
                  "start_screen_background_image_layout", null, true);
               // Only a present key changes the layout; unknown strings map to SCALE_TO_FILL
               // inside fromValue.
               if (imageLayout != null) {
                  startScreenBackgroundImageLayout = ImageLayout
                     .fromValue(imageLayout);
               }
               String startScreenUrl = ConfigParser.getStringValue(common,
                  "start_screen_url", null, true);
               if (startScreenUrl != null) {
                  startScreenUrl = startScreenUrl.trim();
                  if (startScreenUrl.length() > 0) {
                     this.startScreenUrl = startScreenUrl;
                  }
               }
               // Stored as returned by getStringValue: null when absent or blank, otherwise
               // trimmed text.
               dateDetailsCategoryLabel = ConfigParser.getStringValue(common, 
                  "date_details_category_label", null, true);
               String updateMessagePrefix = ConfigParser.getStringValue(common,
                  "update_message_prefix", null, true);
               // An absent key keeps the reset prefix; a present one arrives already trimmed and
               // non-blank from getStringValue.
               if (updateMessagePrefix != null) {
                  this.updateMessagePrefix = updateMessagePrefix;
               }
               String menuItemTextColorLight = ConfigParser.getStringValue(common,
                  "menu_item_text_color", null, true);
               this.menuItemTextColor = ColorParser.parseColor(menuItemTextColorLight,
                  this.menuItemTextColor);
               String menuItemTextColorDark = ConfigParser.getStringValue(common,
                  "menu_item_text_color_dark", null, true);
               this.menuItemTextColorDark = ColorParser.parseColor(menuItemTextColorDark,
                  this.menuItemTextColorDark);
               String menuItemTextScaleS = ConfigParser.getStringValue(common,
                  "menu_item_text_scale", null, true);
               // "%" is removed so "150%" and "150" parse alike; with the reset 100.0 as the
               // default argument, a parsed 150 is stored as 1.5.
               if (menuItemTextScaleS != null) {
                  menuItemTextScaleS = menuItemTextScaleS.replace("%", "");
               }
               double menuItemTextScale = ColorParser.parseDouble(menuItemTextScaleS,
                  this.menuItemTextScale);
               this.menuItemTextScale = menuItemTextScale / 100.0;
               String menuItemTextCenterXS = ConfigParser.getStringValue(common,
                  "menu_item_text_center_x", null, true);
               if (menuItemTextCenterXS != null) {
                  menuItemTextCenterXS = menuItemTextCenterXS.replace("%", "");
               }
               // The default argument -100 becomes -1.0 after division, the same as the reset
               // point.
               int menuItemTextCenterX = ColorParser.parseInt(menuItemTextCenterXS,
                  -100);
               String menuItemTextCenterYS = ConfigParser.getStringValue(common,
                  "menu_item_text_center_y", null, true);
               if (menuItemTextCenterYS != null) {
                  menuItemTextCenterYS = menuItemTextCenterYS.replace("%", "");
               }
               int menuItemTextCenterY = ColorParser.parseInt(menuItemTextCenterYS,
                  -100);
               // The double cast keeps the fraction: 50 gives 0.5, whereas integer division would
               // give 0.
               menuItemTextCenter = new ScreenPoint((double) menuItemTextCenterX / 100, (double) menuItemTextCenterY / 100);
               String weekStartsWithSunday = ConfigParser.getStringValue(common, 
                  "week_starts_with_sunday", null, true);
               this.weekStartsWithSunday = ColorParser.parseBoolean(weekStartsWithSunday, this.weekStartsWithSunday);
               String serverTimeout = ConfigParser.getStringValue(common, 
                  "server_timeout", null, true);
               // Missing or non-numeric text gives 0, since parseInt throws NumberFormatException
               // for null; negative numbers are kept as parsed.
               try {
                  this.serverTimeout = Integer.parseInt(serverTimeout);
               } catch (NumberFormatException nfe) {
                  this.serverTimeout = 0;
               }
               String serverTimeoutLaunch = ConfigParser.getStringValue(common, 
                  "server_timeout_launch", null, true);
               try {
                  this.serverTimeoutLaunch = Integer.parseInt(serverTimeoutLaunch);
               } catch (NumberFormatException nfe) {
                  this.serverTimeoutLaunch = 0;
               }
               // The apply is marked complete only after every key has been read; the unwrapped
               // dictionary is then persisted so loadCached can replay it.
               defaultsPending = false;
               loaded = true;
               saveConfig(ctx, config);
            } else if (defaultsPending) {
               return;
            } else {
               // Incomplete dictionary after a real apply: drops back to defaults, which sets
               // defaultsPending again, and falls through to announce the change.
               resetDefaults(ctx);
            }
         } else {
            // same revision as before: nothing to apply or announce
            return;
         }
         // Reached after a full apply or a reset; the widget update is applied before
         // CONFIG_CHANGED fires.
         WidgetUpdater.apply(ctx, WidgetUpdater.buildUpdate(ctx, isCalendarModeDefault()));
         AppEvent.CONFIG_CHANGED.fire(ctx);
      } catch (PathSearchException pse) {
         AppLog.error(pse);
      }
   }
   
   public boolean hasNineIcons() {
      return startScreenHasNineIcons;
   }
   
   /**
    * Clearing revision makes the next applyConfig apply any complete dictionary, even one with the
    * previous revision; no event is fired here.
    */
   public void invalidate(Context ctx) {
      resetDefaults(ctx);
      loaded = false;
      revision = null;
   }
   
   /**
    * A nonzero alternate overrides both variants; otherwise dark selects the dark color.
    */
   public int getBaseStartColor(boolean dark) {
      return alternateBaseStartColor != 0 ? alternateBaseStartColor
         : dark ? baseStartColorDark : baseStartColor;
   }
   
   /**
    * The base foreground values are blends computed in applyConfig; a nonzero alternate again
    * overrides both modes.
    */
   public int getBaseForegroundColor(boolean dark) {
      return alternateBaseForegroundColor != 0 ? alternateBaseForegroundColor
         : dark ? baseForegroundColorDark : baseForegroundColor;
   }
   
   public int getContentBackgroundColor(boolean dark) {
      return dark ? contentScreenBackgroundColorDark : contentScreenBackgroundColor;
   }
   
   public String getDateDetailsCategoryLabel() {
      return dateDetailsCategoryLabel;
   }
   
   public InterfaceStyle getInterfaceStyle() {
      return interfaceStyle;
   }
   
   /**
    * Combines the effective base start, foreground and content background for the mode through
    * ColorMath.composite; each input already reflects any alternate override.
    */
   public int getCompositeColor(boolean dark) {
      return ColorMath.composite(getBaseStartColor(dark), getAlternateForegroundColor(dark), getContentBackgroundColor(dark));
   }
   
   /**
    * Falls back to the regular foreground color for the mode when the alternate is 0.
    */
   public int getAlternateForegroundColor(boolean dark) {
      return alternateForegroundColor != 0 ? alternateForegroundColor
         : dark ? foregroundColorDark : foregroundColor;
   }
   
   public int getLogoBackgroundColor(boolean dark) {
      return dark ? logoBackgroundColorDark : logoBackgroundColor;
   }
   
   public int getLogoHeight() {
      return logoHeight;
   }
   
   /**
    * Either variant may be null; the dark one is never filled from the light one.
    */
   public String getLogoImage(boolean dark) {
      return dark ? logoImageDark : logoImage;
   }
   
   /**
    * Fractions rather than percentages; (-1, -1) when the center keys are absent.
    */
   public ScreenPoint getMenuItemTextCenter() {
      return menuItemTextCenter;
   }
   
   public int getMenuItemTextColor(boolean dark) {
      return dark ? menuItemTextColorDark : menuItemTextColor;
   }
   
   public double getMenuItemTextScale() {
      return menuItemTextScale;
   }
   
   public String getNotificationIcon() {
      return notificationIcon;
   }
   
   public String getNotificationSound() {
      return notificationSound;
   }
   
   public String getNotificationVibration() {
      return notificationVibration;
   }
   
   public int getServerTimeout() {
      return serverTimeout;
   }
   
   public int getServerTimeoutLaunch() {
      return serverTimeoutLaunch;
   }
   
   public int getStartScreenBackgroundColor(boolean dark) {
      return dark ? startScreenBackgroundColorDark : startScreenBackgroundColor;
   }
   
   /**
    * Never null: resetDefaults sets the default layout, and fromValue always returns a constant.
    */
   public ImageLayout getStartScreenBackgroundImageLayout() {
      return startScreenBackgroundImageLayout;
   }

   public String getStartScreenBackgroundImage(boolean dark) {
      return dark ? startScreenBackgroundImageDark : startScreenBackgroundImage;
   }
   
   public int getStartScreenTextColor(boolean dark) {
      return dark ? startScreenTextColorDark : startScreenTextColor;
   }
   
   public String getStartScreenUrl() {
      return startScreenUrl;
   }
   
   public String getTitle() {
      return title;
   }
   
   public String getUpdateMessagePrefix() {
      return updateMessagePrefix;
   }
}
