package app.settings;

/**
 * The app's concrete screen and component classes, for the code that starts them.
 */
public class ScreenClasses {
}
