/*
 * Opens a screen item through the navigation activity and checks that its list shows the item's
 * group and that tapping an entry opens it. The data comes from a stub server, started in the test
 * and stopped in finally so a failed assertion does not leave it running.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.detail.BaseActivity;
import app.detail.DetailRequest;
import app.list.MenuList;
import app.menu.MenuItem2;
import app.web.WebPageFragment;
import settings.AppSettings;
import testutil.DataServer;
import testutil.ScreenFlow;

@RunWith(RobolectricTestRunner.class)
public class ScreenFragmentTest {

    @Test
    public void screenItemShowsItsGroupAndOpensTheChosenItem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DataServer server = new DataServer(ctx);
        try {
            // Loads the served data and takes the item under the key "mehr".
            final MenuItem2 screen = server.loadData(ctx).getItem(ctx, "mehr").getItem();
            // Minimal request naming ScreenFragment, with the item's path as key and its title;
            // the activity class is left null.
            Intent intent = BaseActivity.createIntent(ctx, new DetailRequest() {
                public Class getActivityClass() {
                    return null;
                }

                public Class getFragmentClass() {
                    return ScreenFragment.class;
                }

                public String getKey() {
                    return screen.getPath();
                }

                public String getTitle() {
                    return screen.getTitle();
                }
            }, null);
            // Starts the activity the settings name for navigation, carrying the request.
            Activity activity = ScreenFlow.start(AppSettings.get(ctx).getScreens().getNavigationClass(), intent);
            MenuList list = activity.findViewById(R.id.screen_list);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++)
                titles.add(MenuList.titleOf(list.getEntry(i)));
            assertEquals(List.of("Konto", "Impressum", "Downloads"), titles);

            // Position 1 is the "Impressum" entry, which opens a web page fragment titled after
            // the entry.
            list.performItemClick(null, 1, 1);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebPageFragment.class, page.getSerializableExtra("lap_fragment"));
            assertEquals("Impressum", page.getStringExtra("lap_title"));
        } finally {
            server.stop();
        }
    }
}
