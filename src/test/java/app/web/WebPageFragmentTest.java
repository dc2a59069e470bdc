/*
 * Opens app screens through ScreenFlow against a stub server and checks what WebPageFragment does
 * with its page. It checks which URL is loaded, which tapped links it keeps and which open another
 * screen, and which intents or toasts it produces for each link type. The settings action is also
 * checked to open a SettingsFragment on the server's settings page. The base URL is built from the
 * stub's live port in @Before and used as the expected page address.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.diagnostics.ServiceActivity;
import app.laps.AspectFragment;
import app.detail.BaseActivity;
import settings.AppSettings;
import testutil.DataServer;
import testutil.ScreenFlow;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private DataServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(ctx);
        // The stub listens on a free port, so the base URL is built from the bound address each
        // time.
        base = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/app/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_page_view);
    }

    @Test
    public void notificationLinkOpensPageWhoseLinksGoToTheActivity() {
        // A link_url extra on the main activity's intent is handled as if it came from a
        // notification.
        Intent route = new Intent(ctx, AppSettings.get(ctx).getScreens().getMainActivityClass()).putExtra("link_url", base + "info.html");
        // follow moves from the started main activity to the page screen that it opens for the
        // link.
        Activity page = ScreenFlow.follow(ScreenFlow.start(AppSettings.get(ctx).getScreens().getMainActivityClass(), route));
        assertEquals(base + "info.html", shadowOf(webView(page)).getLastLoadedUrl());

        // A link to the server's own settings page is not taken over by the fragment, so tapLink
        // reports false; the apphttp link is handled and opens a new screen.
        assertFalse(ScreenFlow.tapLink(page, base + "settings"));
        assertTrue(ScreenFlow.tapLink(page, "apphttp://127.0.0.1/app/info.html?lap_portraitonly=1&lap_keepscreenon=1"));
        Activity flagged = ScreenFlow.follow(page);
        // The lap_portraitonly and lap_keepscreenon flags from the query are applied to the new
        // activity as portrait orientation and keep-screen-on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, flagged.getRequestedOrientation());
        assertTrue((flagged.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The new screen loads the apphttp URL without its prefix but with its query intact.
        assertEquals("http://127.0.0.1/app/info.html?lap_portraitonly=1&lap_keepscreenon=1", shadowOf(webView(flagged)).getLastLoadedUrl());

        // Mail, phone and external web links are handed to other apps as SENDTO, DIAL and view
        // intents, each of which is read off the page activity.
        ScreenFlow.tapLink(page, "mailto:info@example.org");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        ScreenFlow.tapLink(page, "tel:+49123456789");
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        ScreenFlow.tapLink(page, "https://example.org/");
        Intent external = shadowOf(page).getNextStartedActivity();
        assertEquals("https://example.org/", external.getDataString());
        ScreenFlow.tapLink(page, "geo:0,0?q=Wertstoffhof");
        // A link that classify does not recognize shows the link_not_handled toast instead of
        // starting anything.
        assertEquals(ctx.getString(R.string.link_not_handled), ShadowToast.getTextOfLatestToast());
        ScreenFlow.tapLink(page, "appservice:");
        assertEquals(ServiceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsActionOpensTheServersSettingsPage() {
        // The aspect screen is started directly, without an intent, and its settings action is
        // triggered through BaseActivity.
        Activity lap = ScreenFlow.start(AppSettings.get(ctx).getScreens().getAspectClass(), null);
        ((BaseActivity) lap).onAction(AspectFragment.ActionListener.Action.SHOW_SETTINGS);
        Activity settings = ScreenFlow.follow(lap);
        // The settings screen hosts a SettingsFragment, which is found through its WebPageFragment
        // supertype.
        assertTrue(ScreenFlow.fragment(settings, WebPageFragment.class) instanceof SettingsFragment);
        assertEquals(base + "settings", shadowOf(webView(settings)).getLastLoadedUrl());
    }
}
