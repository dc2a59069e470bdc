package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

import app.util.AppLog;

/**
 * Opens a link of no kind the app knows (geo:, sms:, market:, intent: …) in another app.
 */
public final class LinkHandler {

    private LinkHandler() {
    }

    /**
     * Returns false when no app on the device takes the link.
     */
    public static boolean handle(String url, Context context) {
        if (url == null) {
            return false;
        }
        Intent intent;
        try {
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        catch (URISyntaxException e) {
            AppLog.error(e);
            return false;
        }
        // Only activities that accept browsable links qualify. Clearing the component stops an
        // intent: link from naming a specific component.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        // Returns false without starting anything when no activity resolves.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
