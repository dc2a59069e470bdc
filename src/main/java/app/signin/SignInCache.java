/*
 * Reads cached Google Sign-In data from the SharedPreferences file "com.google.android.gms.signin"
 * through one shared instance. getDefaultAccount first reads the default account name, then the
 * JSON stored under "googleSignInAccount:" plus that name, and parses it. The static sharedLock
 * guards creation of the singleton, and the per-instance lock serialises preference reads.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
    private static SignInCache instance;
    private final SharedPreferences prefs;
    private static final Lock sharedLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();

    SignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, reduced to its application context so no activity is
     * retained; later calls check the argument for null and otherwise ignore it.
     */
    public static SignInCache getInstance(Context context) {
        Objects.requireNonNull(context);
        sharedLock.lock();
        try {
            if (instance == null) {
                instance = new SignInCache(context.getApplicationContext());
            }
            SignInCache signInCache = instance;
            sharedLock.unlock();
            return signInCache;
        } catch (Throwable throwable) {
            sharedLock.unlock();
            throw throwable;
        }
    }

    /**
     * Example: makeKey("googleSignInAccount", "x") yields "googleSignInAccount:x".
     */
    private static final String makeKey(String prefix, String value) {
        return prefix + ":" + value;
    }

    public GoogleSignInAccount getDefaultAccount() {
        String accountName = readString("defaultGoogleSignInAccount");
        // A missing or empty default name means no account is cached, so null is returned without
        // a second lookup.
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        String accountJson = readString(makeKey("googleSignInAccount", accountName));
        if (accountJson != null) {
            try {
                return GoogleSignInAccount.fromJson(accountJson);
            } catch (JSONException e) {
                // Malformed stored JSON is reported as no account rather than thrown.
                return null;
            }
        }
        return null;
    }

    protected final String readString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
