// Stand-in for Google sign-in's GoogleSignInAccount (Play services is not served): an account
// read back from the JSON that the sign-in cache keeps in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Google's class, this one offers no getters such as getEmail().
 */
public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    public static GoogleSignInAccount fromJson(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
