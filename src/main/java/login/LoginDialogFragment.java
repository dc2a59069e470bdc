/*
 * Fetches the login page on a background thread and builds the dialog from it: the title goes to
 * the activity, the first h1 becomes the message, and each anchor becomes a button. Posting the
 * form on a second thread decides the login. Each thread's result is posted back to the main
 * thread and dropped if the fragment is no longer added. On success the pending token is
 * registered and the activity is asked to check the new session; on failure the password is
 * cleared and the message follows the server's status.
 */
package login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.R;
import app.dialog.BaseDialogFragment;
import app.server.HttpClient;
import app.server.RequestOptions;
import app.server.ServerApi;
import app.server.ServerNotifier;
import app.server.ServerUrls;
import pages.LaunchCallbacks;
import settings.AppSettings;

/**
 * The login: the server's login page (LOGIN_URL) gives the title, text and links; the form posts
 * user and password there, and a page titled "OK" means logged in. Links "app:<payload>" are
 * results, other links commands for the activity.
 */
public class LoginDialogFragment extends BaseDialogFragment {

    /**
     * All three patterns ignore case and span lines; the lazy groups stop at the first closing
     * tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches only anchors with a double-quoted href and whitespace after "<a". Group 1 is the
     * href and group 2 the inner HTML used as the label.
     */
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HEADING = Pattern.compile("<h1>(.*?)</h1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView message;
    private EditText user;
    private EditText password;
    private LinearLayout links;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog theme of its own: the launch screen's theme has no title area.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
        // Back and outside taps do not close the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        message = view.findViewById(R.id.login_message);
        user = view.findViewById(R.id.login_user);
        password = view.findViewById(R.id.login_password);
        links = view.findViewById(R.id.login_links);
        view.findViewById(R.id.login_button).setOnClickListener(v -> login());
        View lapButton = view.findViewById(R.id.login_lap_button);
        // The dates-screen button is shown only when alerts are enabled, and it reports
        // openLapScreen without a login.
        lapButton.setVisibility(AppSettings.isAlertEnabled() ? View.VISIBLE : View.GONE);
        lapButton.setOnClickListener(v -> {
            if (listener() != null) {
                listener().onLoginResult(false, true, false);
            }
        });
        loadPage();
        return view;
    }

    private LoginContract.LoginListener listener() {
        return getActivity() instanceof LoginContract.LoginListener ? (LoginContract.LoginListener) getActivity() : null;
    }

    private void loadPage() {
        final Context context = requireContext().getApplicationContext();
        final String url = ServerUrls.getUrl(ServerUrls.UrlKey.LOGIN_URL);
        new Thread(() -> {
            HttpClient.HttpResponse response = HttpClient.request(context, url, RequestOptions.create(context, RequestOptions.RequestMode.LAUNCH));
            // A response with a body counts as OK; only when there is no body is the server's
            // login status asked, to tell maintenance from unreachable.
            ServerApi.LoginStatus status = response.getBody() == null ? ServerApi.getLoginStatus(context) : ServerApi.LoginStatus.OK;
            main.post(() -> showPage(url, response.getBody(), status));
        }, "login-page").start();
    }

    /** The message for a login url in maintenance or without an answer, else the given one. */
    private static int messageFor(ServerApi.LoginStatus status, int otherwise) {
        return status == ServerApi.LoginStatus.MAINTENANCE ? R.string.maintenance_message
                : status == ServerApi.LoginStatus.UNREACHABLE ? R.string.unreachable_message : otherwise;
    }

    private void showPage(String url, String html, ServerApi.LoginStatus status) {
        // The request may finish after the dialog is gone, and its views must not be touched then.
        if (!isAdded()) {
            return;
        }
        if (html == null) {
            message.setText(messageFor(status, R.string.unreachable_message));
            return;
        }
        String title = find(TITLE, html);
        if (title != null && listener() != null) {
            listener().onTitleChanged(title);
        }
        String text = find(HEADING, html);
        if (text != null) {
            message.setText(Html.fromHtml(text).toString().trim());
        }
        links.removeAllViews();
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            // Each href is resolved against the login url, so "help" on a url ending in "/login/"
            // becomes ".../login/help", while absolute ones such as "app:done" or "mailto:x" pass
            // unchanged.
            final String target = URI.create(url).resolve(m.group(1)).toString();
            final String label = Html.fromHtml(m.group(2)).toString().trim();
            Button button = new Button(getContext());
            button.setText(label);
            button.setOnClickListener(v -> onLink(target, label));
            links.addView(button);
        }
    }

    /** "app:<payload>" goes to the ResultListener, every other link to the CommandListener. */
    void onLink(String target, String label) {
        // The prefix check is case-sensitive; "app:done" passes "done" as the result payload.
        if (target.startsWith("app:")) {
            if (getActivity() instanceof LaunchCallbacks.ResultListener) {
                ((LaunchCallbacks.ResultListener) getActivity()).onResult(new LaunchCallbacks.ResultInfo(target.substring(4)), this);
            }
            return;
        }
        // Also case-sensitive, with EXTERNAL for any other link, http(s) included.
        LaunchCallbacks.CommandType type = target.startsWith("mailto:") ? LaunchCallbacks.CommandType.MAILTO
                : target.startsWith("tel:") ? LaunchCallbacks.CommandType.TEL : LaunchCallbacks.CommandType.EXTERNAL;
        if (getActivity() instanceof LaunchCallbacks.CommandListener) {
            ((LaunchCallbacks.CommandListener) getActivity()).onCommand(new LaunchCallbacks.CommandInfo(type), target, label, this);
        }
    }

    private void login() {
        final Context context = requireContext().getApplicationContext();
        final String url = ServerUrls.getUrl(ServerUrls.UrlKey.LOGIN_URL);
        final Map<String, String> form = new HashMap<>();
        // Field values are read here on the main thread, before the worker starts.
        form.put("user", user.getText().toString());
        form.put("password", password.getText().toString());
        new Thread(() -> {
            HttpClient.HttpResponse response = HttpClient.post(context, url, form, true, RequestOptions.TimeoutLength.defaults.postOptions);
            String title = response.getBody() == null ? null : find(TITLE, response.getBody());
            // A login counts as done only with status 200 and a page title that is exactly "OK"
            // after trimming.
            boolean loggedIn = response.getStatusCode() == 200 && "OK".equals(title);
            if (loggedIn) {
                // Runs on the worker thread, before the activity hears of the success.
                ServerNotifier.registerPendingToken(context);
            }
            ServerApi.LoginStatus status = loggedIn ? ServerApi.LoginStatus.OK : ServerApi.getLoginStatus(context);
            main.post(() -> onLoginAnswer(title, loggedIn, status));
        }, "login-post").start();
    }

    private void onLoginAnswer(String title, boolean loggedIn, ServerApi.LoginStatus status) {
        if (!isAdded() || listener() == null) {
            return;
        }
        if (loggedIn) {
            listener().onLoginResult(true, false, true);
            return;
        }
        // Shows the failed page's title if it had one, otherwise a local fallback; the user name
        // stays for a retry.
        listener().onTitleChanged(title != null ? title : getString(R.string.login_failed_title));
        message.setText(messageFor(status, R.string.login_failed));
        password.setText("");
    }

    private static String find(Pattern pattern, String html) {
        Matcher m = pattern.matcher(html);
        // Returns the trimmed first group of the first match, or null when the pattern does not
        // occur.
        return m.find() ? m.group(1).trim() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.login_title);
        return dialog;
    }
}
