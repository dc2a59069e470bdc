/*
 * Reads the news from the stub's data and from its news.xml, and checks the remembered last-seen
 * version that hasUnseenVersion compares against. Saving one news object's version hides it and
 * makes a different version count as unseen again. XML whose news entry is not a dictionary yields
 * null, while truncated XML throws PathSearchException.
 */
package schedule.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.PathSearchException;
import app.server.ServerApi;
import settings.AppSettings;
import testutil.DataServer;

@RunWith(RobolectricTestRunner.class)
public class NewsInfoTest {
    private Context ctx;
    private DataServer stub;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Each test gets its own stub server, which is stopped in tearDown.
        stub = new DataServer(ctx);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void newsFromDataAndXmlRemembersTheLastSeenVersion() throws Exception {
        // The data must be loaded before getNewsInfo has any news to return.
        stub.loadData(ctx);
        NewsInfo news = AppSettings.get(ctx).getServer().getNewsInfo();
        assertEquals("Neu in Version 2", news.getTitle());
        assertTrue(news.hasUnseenVersion(ctx));
        news.saveLastSeenVersion(ctx);
        assertFalse(news.hasUnseenVersion(ctx));
        // news.xml carries a different version from the loaded data, so it starts out unseen even
        // though the first version was saved.
        String xml = ServerApi.downloadText(ctx, "http://127.0.0.1:" + stub.server.getAddress().getPort() + "/app/news.xml", p -> { });
        NewsInfo newer = NewsInfo.fromXml(xml);
        assertTrue(newer.hasUnseenVersion(ctx));
        newer.saveLastSeenVersion(ctx);
        assertFalse(newer.hasUnseenVersion(ctx));
        // Only one last-seen version is kept, so saving the newer one makes the first one count as
        // unseen again.
        assertTrue(news.hasUnseenVersion(ctx));
    }

    @Test(expected = PathSearchException.class)
    public void brokenNews() throws Exception {
        // A news key that holds a string instead of a dictionary gives null, not an error.
        assertNull(NewsInfo.fromXml("<plist><dict><key>news</key><string>x</string></dict></plist>"));
        // A plist that ends early cannot be parsed and throws the expected exception.
        NewsInfo.fromXml("<plist><dict><key>news</key>");
    }
}
