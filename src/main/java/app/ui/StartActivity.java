package app.ui;

/**
 * The launcher: splash, config, login, then the home screen.
 */
public class StartActivity extends SplashActivity {
}
