/*
 * Two halves share static state. Instance methods, called from page script, are posted to the main
 * thread and reach the activity as Listener actions; static methods, called by the activity, start
 * system pickers or the camera under four request codes and settle the outcome in
 * onActivityResult. pendingFiles holds the page's file callback until a REQUEST_FILE result, and
 * pendingUrl holds the target url from uploadImage or scanBarcode until their result. Uploads run
 * through TaskScheduler and report back with a toast on the main thread.
 */
package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.R;
import app.classification.LinkFragment;
import app.maxicode.MaxiCodeReader;
import app.server.HttpClient;
import app.server.RequestOptions;
import app.tasks.TaskScheduler;
import app.util.AppLog;
import aztec.AztecReader;

/**
 * The file work of web pages: the page's file chooser, an image upload to a url, a barcode scanned
 * from a captured image, and content selection. An instance is the page's script bridge
 * ("FileActions"), whose calls go to the activity as Listener actions.
 */
public final class FileActions {

    /**
     * Actions the page can ask for; FILE_CHOOSER carries a null parameter, the others carry a url.
     */
    public enum Action {
        SCAN_BARCODE, FILE_CHOOSER, IMAGE_UPLOAD
    }

    public interface Listener {

        void onFileAction(Action action, String parameter);
    }

    /**
     * Request codes for startActivityForResult; onActivityResult claims these four and returns
     * false for any other.
     */
    public static final int REQUEST_FILE = 0x4601;
    public static final int REQUEST_UPLOAD = 0x4602;
    public static final int REQUEST_SCAN = 0x4603;
    public static final int REQUEST_CONTENT = 0x4604;

    /**
     * Static, so they outlive the activity instance; a second upload or scan before the first
     * result overwrites pendingUrl.
     */
    private static ValueCallback<Uri[]> pendingFiles;
    private static String pendingUrl;

    private final Listener listener;
    /**
     * JavascriptInterface methods are called on a WebView thread, not the main one, so post moves
     * each call to the main looper before the listener sees it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileActions(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void scanBarcode(String url) {
        post(Action.SCAN_BARCODE, url);
    }

    @JavascriptInterface
    public void uploadImage(String url) {
        post(Action.IMAGE_UPLOAD, url);
    }

    @JavascriptInterface
    public void chooseFile() {
        post(Action.FILE_CHOOSER, null);
    }

    private void post(final Action action, final String parameter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFileAction(action, parameter);
            }
        });
    }

    /** Keeps the page's file callback until chooseFile's result; an older one gets nothing. */
    public static void setFileCallback(ValueCallback<Uri[]> callback) {
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = callback;
    }

    public static void chooseFile(Activity activity) {
        // Wrapped in a chooser, unlike the other pickers, so the user picks the app each time.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        start(activity, Intent.createChooser(intent, activity.getString(R.string.files_choose)), REQUEST_FILE);
    }

    public static void uploadImage(Activity activity, String url) {
        pendingUrl = url;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        start(activity, intent, REQUEST_UPLOAD);
    }

    public static void scanBarcode(Activity activity, String url) {
        pendingUrl = url;
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SCAN);
    }

    public static void selectContent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        start(activity, intent, REQUEST_CONTENT);
    }

    /**
     * When no app takes the intent, the request is settled at once as cancelled, so a pending file
     * callback still gets null and pendingUrl is cleared.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException e) {
            AppLog.error(e);
            Toast.makeText(activity, R.string.files_no_app, Toast.LENGTH_LONG).show();
            onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Returns false for a request code that is not one of these actions.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only an OK result with data yields a uri; cancel or missing data give null. pendingUrl
        // is read before the switch because the upload and scan cases clear it.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        String url = pendingUrl;
        switch (requestCode) {
            case REQUEST_FILE:
                if (pendingFiles != null) {
                    // The page gets a one-element array, or null when nothing was picked, and the
                    // callback is dropped after one delivery.
                    pendingFiles.onReceiveValue(uri == null ? null : new Uri[] { uri });
                    pendingFiles = null;
                }
                return true;

            case REQUEST_UPLOAD:
                pendingUrl = null;
                if (uri != null && url != null) {
                    upload(activity, url, uri);
                }
                return true;

            case REQUEST_SCAN:
                pendingUrl = null;
                // Without an output uri the camera returns its small bitmap in the "data" extra.
                Bitmap image = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                if (image != null) {
                    showCode(activity, url, decode(image));
                }
                return true;

            case REQUEST_CONTENT:
                if (uri != null) {
                    // The picked content is opened for viewing with its resolved MIME type, and
                    // read permission is granted to the viewer.
                    Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, activity.getContentResolver().getType(uri))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(view);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.files_no_app, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Returns the text of an Aztec or MaxiCode symbol in the image, or null when neither reader
     * finds one.
     */
    public static String decode(Bitmap image) {
        // The ARGB pixels become a luminance source, binarized by HybridBinarizer, and both
        // readers share it.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // Aztec is tried first; the first reader that finds a symbol returns, and a
        // ReaderException moves on to the next one.
        for (Reader reader : new Reader[] { new AztecReader(), new MaxiCodeReader() }) {
            try {
                return reader.decode(bitmap, null).getText();
            }
            catch (ReaderException e) {
                AppLog.debug("no " + reader.getClass().getSimpleName() + " symbol: " + e);
            }
        }
        return null;
    }

    private static void showCode(Activity activity, String url, String code) {
        // No code gives the "no code" toast; no url, or an activity that does not handle links,
        // shows the raw code as a toast; otherwise code ABC on url u opens u?code=ABC (or
        // u&code=ABC when u already has a query) titled ABC.
        if (code == null) {
            Toast.makeText(activity, R.string.files_no_code, Toast.LENGTH_LONG).show();
        }
        else if (url == null || !(activity instanceof LinkFragment.Listener)) {
            Toast.makeText(activity, code, Toast.LENGTH_LONG).show();
        }
        else {
            String target = Uri.parse(url).buildUpon().appendQueryParameter("code", code).build().toString();
            ((LinkFragment.Listener) activity).onWebLink(code, target);
        }
    }

    private static void upload(final Activity activity, final String url, final Uri uri) {
        final Context context = activity.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        TaskScheduler.execute(context, "image upload", new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // The whole file is read into memory in 8 KB chunks and sent as the Base64 "image"
                // field without line breaks; "type" falls back to image/jpeg when the resolver
                // knows no type.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    String type = context.getContentResolver().getType(uri);
                    Map<String, String> form = new HashMap<>();
                    form.put("type", type == null ? "image/jpeg" : type);
                    form.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                    HttpClient.HttpResponse response = HttpClient.post(context, url, form, true,
                            RequestOptions.create(context, RequestOptions.RequestMode.DEFAULT));
                    // Any 2xx status counts as success: 204 / 100 = 2, while 302 or 404 do not.
                    ok = response.getStatusCode() / 100 == 2;
                }
                catch (IOException | RuntimeException e) {
                    AppLog.error(e);
                }
                final int message = ok ? R.string.files_uploaded : R.string.files_upload_failed;
                // Posted to the main thread because this runs on the scheduler's thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
