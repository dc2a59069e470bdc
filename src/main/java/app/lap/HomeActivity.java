package app.lap;

/**
 * The home screen: the main menu, with the detail pane beside it on wide screens.
 */
public class HomeActivity extends DualPaneActivity {
}
