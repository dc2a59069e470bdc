package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.server.HttpClient;
import app.server.RequestOptions;
import app.server.ServerUrls;
import stubserver.StubServer;

/** The stub server on a copy of stubs/data, with the app's domain pointed at it (tests of the data part). */
public final class DataServer {
    public final File dir;
    public final HttpServer server;

    public DataServer(Context ctx) throws IOException {
        dir = Files.createTempDirectory("stubdata").toFile();
        // stubs/data is resolved against the working directory. Each instance edits its own
        // temporary copy, so those files stay untouched.
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system choose a free port, and the domain below uses the one actually
        // bound.
        server = StubServer.start(0, dir);
        ServerUrls.setDomain(ctx, "127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Logs in as the stub's user, the session cookie lands in the app's cookie store. */
    public int login(Context ctx, String user) {
        Map<String, String> form = new HashMap<>();
        form.put("user", user);
        form.put("password", "demo");
        // Returns the HTTP status, so callers can check that the login worked.
        return HttpClient.post(ctx, ServerUrls.getUrl(ServerUrls.UrlKey.LOGIN_URL), form, true,
                RequestOptions.TimeoutLength.defaults.postOptions).getStatusCode();
    }

    /** Logs in and loads the stub's data plist through the app's DataSource. */
    public app.config.DataSnapshot loadData(Context ctx) {
        login(ctx, "demo");
        settings.AppSettings.get(ctx).getDataSource().refresh(ctx, false, true);
        return settings.AppSettings.get(ctx).getServer().getSnapshot();
    }

    public String read(String name) throws IOException {
        // Both read and write use UTF-8, so a read, an edit and a write keep the other text
        // unchanged.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    public void write(String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the main looper until a background job has set the value. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after about 1000 rounds of 10 ms (about 10 s) and then returns the value, which
        // may still be null.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle, so callbacks posted along with the value run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return ref.get();
    }
}
