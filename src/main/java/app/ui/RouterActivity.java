/*
 * Acts as a trampoline activity: on creation it picks a destination from intent extras, starts it
 * and finishes itself. A notification date reference is tried first, then a link_url, and
 * otherwise the configured default screen opens with CLEAR_TOP. Each redirect builds an anonymous
 * DetailRequest naming an activity, a fragment and its arguments, and passes it to
 * BaseActivity.createIntent with the default screen class as parent.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import settings.AppSettings;
import app.config.DataSnapshot;
import app.detail.BaseActivity;
import app.detail.DetailRequest;
import app.laps.PickupFragment;
import schedule.model.Pickup;
import app.web.WebPageFragment;

import java.util.Iterator;

public abstract class RouterActivity extends AppCompatActivity {
    private boolean tryLinkRedirect(final Class<?> parentClass) {
        final String linkUrl = getIntent().getStringExtra("link_url");
        if (linkUrl == null) {
            return false;
        }
        final Class<?> webActivity = AppSettings.get(this).getScreens().getWebsiteClass();
        startActivity(BaseActivity.createIntent(this, new DetailRequest() {
            @Override
            public Class<?> getActivityClass() {
                return webActivity;
            }

            @Override
            public Class<?> getFragmentClass() {
                return WebPageFragment.class;
            }

            @Override
            public void addArguments(Bundle bundle) {
                // The URL is handed to WebPageFragment under the argument key "lap_linkurl", not
                // the incoming extra's name.
                bundle.putString("lap_linkurl", linkUrl);
            }

            @Override
            public String getTitle() {
                return "Mehr Informationen";
            }
        }, parentClass));
        return true;
    }

    private boolean tryNotificationRedirect(Class<?> parentClass) {
        String dateRef = getIntent().getStringExtra("lap_notification_date_ref");
        // A reference of "0.0" counts the same as no reference.
        if (dateRef == null || dateRef.equals("0.0")) {
            return false;
        }
        DataSnapshot dataSnapshot = AppSettings.get(this).getServer().getSnapshot();
        // "1.1" stands for the first known date
        if (dateRef.equals("1.1")) {
            Iterator iterator = dataSnapshot.getDates().iterator();
            // With no dates at all, "1.1" is passed to getDate unchanged.
            if (iterator.hasNext()) {
                dateRef = ((Pickup) iterator.next()).getUuid();
            }
        }
        Pickup pickup = dataSnapshot.getDate(dateRef);
        // An unknown reference does not open anything here, so onCreate falls through to the link
        // redirect.
        if (pickup == null) {
            return false;
        }
        final Class<?> detailActivity = AppSettings.get(this).getScreens().getDateDetailClass();
        // These values are copied into finals so the anonymous request can use them after this
        // method returns.
        final String key = pickup.getPath();
        final String name = pickup.getCategory().getName();
        startActivity(BaseActivity.createIntent(this, new DetailRequest() {
            @Override
            public Class<?> getActivityClass() {
                return detailActivity;
            }

            @Override
            public Class<?> getFragmentClass() {
                return PickupFragment.class;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getTitle() {
                return name;
            }
        }, parentClass));
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Class<?> defaultActivity = AppSettings.get(this).getScreens().getDefaultClass();
        // Short-circuiting gives the notification redirect priority; the link redirect runs only
        // if it declined, and the default screen only if both declined.
        if (!tryNotificationRedirect(defaultActivity) && !tryLinkRedirect(defaultActivity)) {
            Intent intent = new Intent(this, defaultActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishing in every branch keeps this activity off the back stack.
        finish();
    }
}
