/*
 * Checks that SignInCache reads the default account from the shared preferences file the sign-in
 * library uses: one entry names the default account, another holds its JSON under a prefixed key.
 * A missing name, a name with no entry and unreadable JSON each give null.
 */
package app.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences store = ctx.getSharedPreferences("com.google.android.gms.signin", 0);

    @Test
    public void returnsTheAccountStoredUnderTheDefaultName() {
        store.edit().putString("defaultGoogleSignInAccount", "anna")
                .putString("googleSignInAccount:anna", "{\"email\":\"anna@example.org\"}").commit();
        // getInstance returns one shared instance.
        assertSame(SignInCache.getInstance(ctx), SignInCache.getInstance(ctx));
        assertNotNull(SignInCache.getInstance(ctx).getDefaultAccount());
    }

    @Test
    public void nullWhenNothingStoredOrJsonIsBad() {
        SignInCache cache = new SignInCache(ctx);
        assertNull(cache.getDefaultAccount());
        // The default name has no entry of its own; only another name does.
        store.edit().putString("defaultGoogleSignInAccount", "anna")
                .putString("googleSignInAccount:bert", "{}").commit();
        assertNull(cache.getDefaultAccount());
        store.edit().putString("googleSignInAccount:anna", "{not json").commit();
        assertNull(cache.getDefaultAccount());
    }
}
