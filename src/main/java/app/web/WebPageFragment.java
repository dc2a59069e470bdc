/*
 * Shows one web page in a WebView placed inside DetailFragment's container. A link url or a menu
 * item's url loads from the network; an HTML item's content loads with the config server as its
 * base. Every link the page follows goes through WebEvents.dispatch, which either lets the WebView
 * load it or hands it to the activity. Two argument flags set the window to portrait or keep it
 * awake, and they apply only while the fragment is resumed.
 */
package app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.R;
import app.config.ConfigLocator;
import app.detail.DetailFragment;
import app.files.FileActions;
import app.menu.MenuItem2;
import app.nav.NavFragment;
import app.server.ServerUrls;

/**
 * A web page: the "lap_linkurl" argument, or the website or HTML item named by the detail key.
 * Its links go through WebEvents.
 */
public class WebPageFragment extends DetailFragment {

    private WebView webView;

    private boolean portraitOnly;

    private boolean keepScreenOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            portraitOnly = getArguments().getBoolean("lap_portraitonly");
            keepScreenOn = getArguments().getBoolean("lap_keepscreenon");
        }
    }

    /** The url to load; null when the page is an HTML item or there is none. */
    protected String getPageUrl() {
        String url = getArguments() == null ? null : getArguments().getString("lap_linkurl");
        MenuItem2 item = getItem();
        // An explicit link url wins. Otherwise the item's own url is used, unless it is an HTML
        // item, whose content load() shows instead. Subclasses such as SettingsFragment replace
        // this choice.
        return url == null && item != null && item.getType() != MenuItem2.ItemType.HTML ? item.getUrl() : url;
    }

    private MenuItem2 getItem() {
        // The node is looked up anew from the detail key on each call; a node that is not a
        // MenuItem2 gives null.
        ConfigLocator node = NavFragment.findNode(getContext(), getDetailKey());
        return node instanceof MenuItem2 ? (MenuItem2) node : null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup box = root.findViewById(getContainerId());
        inflater.inflate(R.layout.web_page_fragment, box, true);
        webView = box.findViewById(R.id.web_page_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Both overloads send the link to onLink, so older and newer WebView versions behave
        // alike; returning true stops the WebView from loading the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onLink(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onLink(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning false lets the WebView cancel the file request; otherwise the callback
                // is kept in FileActions for the activity to answer later.
                if (!(getActivity() instanceof FileActions.Listener)) {
                    return false;
                }
                FileActions.setFileCallback(callback);
                ((FileActions.Listener) getActivity()).onFileAction(FileActions.Action.FILE_CHOOSER, null);
                return true;
            }
        });
        // Page script sees the object as "FileActions" only when the activity can act on it.
        if (getActivity() instanceof FileActions.Listener) {
            webView.addJavascriptInterface(new FileActions((FileActions.Listener) getActivity()), "FileActions");
        }
        load();
        return root;
    }

    private void load() {
        String url = getPageUrl();
        MenuItem2 item = getItem();
        if (url != null) {
            webView.loadUrl(url);
        }
        else if (item != null && item.getHtmlContent() != null) {
            // Relative links and resources in the item's HTML resolve against the config server
            // url; with neither a url nor HTML content, the WebView stays empty.
            String base = ServerUrls.getUrl(ServerUrls.UrlKey.CONFIG_URL);
            webView.loadDataWithBaseURL(base, item.getHtmlContent(), "text/html", "utf-8", null);
        }
    }

    /** Returns true when the link was handed on and the page must not load it. */
    private boolean onLink(String url) {
        // The current page url goes along so that WebEvents can treat links to the same host as
        // internal.
        return WebEvents.dispatch(this, url, webView.getUrl(), webView.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (portraitOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (portraitOnly) {
            // Orientation is reset to unspecified, not to whatever the activity had requested
            // before.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (keepScreenOn) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back walks the page's own history first, and only after that goes to DetailFragment.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulling the field makes a later back press fall through to the parent instead of
            // reaching a destroyed WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
