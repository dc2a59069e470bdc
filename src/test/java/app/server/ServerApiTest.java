package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import testutil.DataServer;

/**
 * Each test gets its own local stub server. URLs are built from the stub's port, not from a fixed
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private Context ctx;
    private DataServer stub;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        stub = new DataServer(ctx);
    }

    @After
    public void tearDown() {
        // statusMapping stops the stub itself partway through, so there stop runs a second time
        // here.
        stub.stop();
    }

    @Test
    public void serverCallsWithSession() throws Exception {
        // The config URL already points at the stub's port, so every call below reaches the stub.
        assertEquals("http://127.0.0.1:" + stub.server.getAddress().getPort() + "/app/config.plist",
                ServerUrls.getUrl(ServerUrls.UrlKey.CONFIG_URL));
        // Before any login, data calls report UNAUTHENTICATED, while the login status is OK
        // because the server answers.
        assertEquals(ServerApi.VersionStatus.UNAUTHENTICATED, ServerApi.getVersionStatus(ctx));
        assertEquals(ServerApi.RequestStatus.UNAUTHENTICATED, ServerApi.fetchUpdate(ctx).status);
        assertEquals(ServerApi.LoginStatus.OK, ServerApi.getLoginStatus(ctx));
        // An unknown user is refused with 403. Only after the 200 for "demo" do the data calls
        // succeed.
        assertEquals(403, stub.login(ctx, "nobody"));
        assertEquals(200, stub.login(ctx, "demo"));
        // a page's cookie that OkHttp cannot read is left out; the session still goes along
        CookieManager.getInstance().setCookie(ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL), "ort=Müllheim");
        assertEquals(ServerApi.VersionStatus.OK, ServerApi.getVersionStatus(ctx));
        // gzip answers (application/x-gzip) are read back as text within their limits
        assertEquals("2.1.0", ServerApi.fetchVersion(ctx, true).message.trim());
        assertTrue(ServerApi.fetchUpdate(ctx).message.contains("<key>categories</key>"));
        assertTrue(ServerApi.fetchConfig(ctx, true).message.contains("Abfallkalender Musterstadt"));
        assertTrue(ServerApi.downloadText(ctx, "http://" + host() + "/app/nav.plist", p -> { }).contains("Service"));
        // A file the stub lacks yields null rather than an exception.
        assertNull(ServerApi.downloadText(ctx, "http://" + host() + "/app/missing.plist", p -> { }));
        AtomicReference<ServerSession.Status> status = new AtomicReference<>();
        // authenticate and logout report through callbacks, so DataServer.await blocks until each
        // reference is set.
        ServerSession.authenticate(ctx, false, status::set);
        assertEquals(ServerSession.Status.AUTHENTICATED, DataServer.await(status));
        AtomicReference<Integer> logout = new AtomicReference<>();
        ServerSession.logout(ctx, logout::set);
        assertEquals(200, (int) DataServer.await(logout));
        // Logout drops the session cookie for the version URL, so the next version check is
        // unauthenticated again.
        assertNull(CookieManager.getInstance().getCookie(ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL)));
        assertEquals(ServerApi.VersionStatus.UNAUTHENTICATED, ServerApi.getVersionStatus(ctx));
        // logout from a screen restarts the app at its launch screen, which then logs out
        ServerSession.logout(ctx, true);
        Intent restart = shadowOf((Application) ctx).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("lap_logout", false) && restart.getBooleanExtra("lap_clear_prefs", false));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void statusMapping() throws Exception {
        stub.login(ctx, "demo");
        // Each UUID string is 36 characters, so 400 of them give 14,400, well above the 5000 limit
        // named in the detail.
        stub.write("config.plist", padding(400));
        ServerApi.ServerResult tooLong = ServerApi.fetchConfig(ctx, false);
        assertEquals(ServerApi.RequestStatus.ERROR_CONTENTLENGTH, tooLong.status);
        assertTrue(tooLong.detail.contains("max content length (5000)"));
        // Without update.plist the stub answers not found, which maps to INVALID_URL.
        new File(stub.dir, "update.plist").delete();
        assertEquals(ServerApi.RequestStatus.INVALID_URL, ServerApi.fetchUpdate(ctx).status);
        // An empty "maintenance" file puts the whole stub into maintenance, and all three status
        // kinds map it.
        Files.createFile(new File(stub.dir, "maintenance").toPath());
        assertEquals(ServerApi.RequestStatus.MAINTENANCE, ServerApi.fetchVersion(ctx, false).status);
        assertEquals(ServerApi.VersionStatus.MAINTENANCE, ServerApi.getVersionStatus(ctx));
        assertEquals(ServerApi.LoginStatus.MAINTENANCE, ServerApi.getLoginStatus(ctx));
        stub.stop();
        // no answer at all: unknown for data, the version check falls back to a kept cookie
        assertEquals(ServerApi.RequestStatus.ERROR_UNKNOWN, ServerApi.fetchVersion(ctx, false).status);
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals(ServerApi.VersionStatus.UNAUTHENTICATED, ServerApi.getVersionStatus(ctx));
        // Expires far ahead makes the cookie persistent. With no server, the version check accepts
        // it as OK, yet login reports UNREACHABLE.
        CookieManager.getInstance().setCookie(ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL), "session=kept; Expires=Wed, 01 Jan 2070 00:00:00 GMT");
        assertEquals(ServerApi.VersionStatus.OK, ServerApi.getVersionStatus(ctx));
        assertEquals(ServerApi.LoginStatus.UNREACHABLE, ServerApi.getLoginStatus(ctx));
    }

    @Test
    public void fcmRegistration() throws Exception {
        // Order matters: without a session the token is refused, then an empty token and a token
        // with a newline fail differently.
        assertEquals(ServerApi.FcmRegistrationStatus.UNAUTHENTICATED, ServerApi.updateFcmRegistration(ctx, "token-1", false));
        stub.login(ctx, "demo");
        assertEquals(ServerApi.FcmRegistrationStatus.ERROR_UNKNOWN, ServerApi.updateFcmRegistration(ctx, "", false));
        assertEquals(ServerApi.FcmRegistrationStatus.INVALID, ServerApi.updateFcmRegistration(ctx, "a\nb", false));
        assertEquals(ServerApi.FcmRegistrationStatus.OK, ServerApi.updateFcmRegistration(ctx, "token-1", false));
        assertEquals("token-1", new String(Files.readAllBytes(new File(stub.dir, "fcm-tokens.txt").toPath())).trim());
        // The flag true removes the token again, leaving fcm-tokens.txt empty.
        assertEquals(ServerApi.FcmRegistrationStatus.OK, ServerApi.updateFcmRegistration(ctx, "token-1", true));
        assertEquals("", new String(Files.readAllBytes(new File(stub.dir, "fcm-tokens.txt").toPath())).trim());
    }

    @Test
    public void domainIsAKeptSetting() {
        ServerUrls.setDomain(ctx, "example.test:81");
        ServerUrls.reset(ctx);
        assertEquals("http://example.test:81/app/version", ServerUrls.getUrl(ServerUrls.UrlKey.VERSION_URL));
        // matches ignores the query string.
        assertTrue(ServerUrls.matches("http://example.test:81/app/settings?x=1", ServerUrls.UrlKey.SETTINGS_URL));
        ServerUrls.reset();
        assertEquals("http://127.0.0.1:8080/app/logout", ServerUrls.getUrl(ServerUrls.UrlKey.LOGOUT_URL));
    }

    private String host() {
        return "127.0.0.1:" + stub.server.getAddress().getPort();
    }

    /**
     * Returns n random UUIDs joined, 36 characters each, so the length is 36 × n.
     */
    private static String padding(int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++)
            out.append(java.util.UUID.randomUUID());
        return out.toString();
    }
}
