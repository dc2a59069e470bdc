/*
 * Plain JUnit tests for PreferencesKt.getOrDefault on DataStore preferences. The function returns
 * the stored value for a key that is set and the default for a key that is not. A null key throws
 * NullPointerException.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.core.PreferencesFactory;

import org.junit.Test;

public class PreferencesKtTest {

    @Test
    public void storedValueWinsOverDefault() {
        Preferences.Key<String> domain = PreferencesKeys.stringKey("domain");
        Preferences.Key<Integer> count = PreferencesKeys.intKey("count");
        MutablePreferences prefs = PreferencesFactory.createMutable();
        prefs.set(domain, "127.0.0.1:8080");

        assertEquals("127.0.0.1:8080", PreferencesKt.getOrDefault(prefs, domain, "x"));
        // count was never set, so the default 5 comes back. domain was set, so its stored value
        // beats the default "x".
        assertEquals(5, PreferencesKt.getOrDefault(prefs, count, 5));
    }

    @Test(expected = NullPointerException.class)
    public void nullKeyIsRejected() {
        // An empty preferences object suffices, because the null key is expected to fail
        // regardless of contents.
        PreferencesKt.getOrDefault(PreferencesFactory.createEmpty(), null, 1);
    }
}
