package app.web;

import app.server.ServerUrls;

/**
 * The server's settings page, or the url of the settings item ("lap_customurl").
 */
public class SettingsFragment extends WebPageFragment {

    @Override
    protected String getPageUrl() {
        // A custom url in the arguments wins; otherwise the server's settings page is shown.
        String url = getArguments() == null ? null : getArguments().getString("lap_customurl");
        return url != null ? url : ServerUrls.getUrl(ServerUrls.UrlKey.SETTINGS_URL);
    }
}
