package app.lap;

/**
 * The home screen: the main menu, with the detail pane beside it on wide screens. It shows the
 * news page once per unseen version.
 */
public class HomeActivity extends DualPaneActivity {

    /**
     * Returning true turns on the interstitial that DualPaneActivity offers for this screen.
     */
    @Override
    protected boolean isInterstitialEnabled() {
        return true;
    }
}
