package standin.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.brareno.PPConfig;
import com.brareno.PPActivity;
import com.brareno.PPSdk;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.device.internal.PPDeviceImpl;
import com.brareno.member.api.PPGLoginApi;
import com.brareno.unity.callback.PPProxyCallback;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the PP SDK talks to outside the app, for the start and the tests: the PP API stand-in
 * server, a Play Store stand-in whose install referrer service answers an organic install
 * (the device's Play Store, which Robolectric has not), a gallery that takes a pick and serves the
 * picked image, the address book, and other PP apps sharing their device UUID.
 */
public final class PPStandIns {

    public static final String REFERRER = "utm_source=google-play&utm_medium=organic";

    private static final String PLAY_STORE = "com.android.vending";
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName REFERRER_SERVICE = new ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PPStandIns() {
    }

    /** Starts the PP API stand-in and puts the Play Store stand-in on the device. */
    public static PPApiStandIn start(Application application) throws IOException {
        installPlayStore(application);
        installGallery(application);
        return PPApiStandIn.start();
    }

    private static PPApiStandIn shared;

    /**
     * One PP API stand-in for all the test classes: the SDK keeps its state in static fields, which
     * outlive a test class (e.g. the referrer, posted once, goes to the server of the first class).
     */
    public static synchronized PPApiStandIn sharedServer() throws IOException {
        if (shared == null) {
            shared = PPApiStandIn.start();
        }
        return shared;
    }

    /** The SDK's config JSON pointing it at the stand-in (target_server LOCAL). */
    public static String config(PPApiStandIn server) {
        return "{\"target_server\":\"LOCAL\",\"develop_env_api_server_address\":\"" + server.address()
                + "\",\"develop_env_web_server_address\":\"" + server.address() + "\"}";
    }

    /** Puts the Play Store stand-in on the device (each Robolectric test has a new device). */
    public static void installPlayStore(Application application) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PLAY_STORE;
        playStore.setLongVersionCode(83_000_000L);
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(REFERRER_SERVICE);
        packageManager.addIntentFilterForService(REFERRER_SERVICE, new IntentFilter(REFERRER_ACTION));

        long now = System.currentTimeMillis() / 1000;
        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", REFERRER);
                details.putLong("referrer_click_timestamp_seconds", now - 60);
                details.putLong("install_begin_timestamp_seconds", now - 30);
                details.putBoolean("google_play_instant", false);
                return details;
            }
        };
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REFERRER_ACTION).setComponent(REFERRER_SERVICE), REFERRER_SERVICE, service);
    }

    /** The gallery's images: content://GALLERY/<path of the image file>. */
    public static final String GALLERY = "com.android.gallery3d.provider";

    /** Puts a gallery on the device: an app that answers a pick (ACTION_PICK) and serves the picked image. */
    public static void installGallery(Application application) {
        Robolectric.buildContentProvider(GalleryProvider.class).create(GALLERY);
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickActivity");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(gallery, pick);
    }

    /** Puts another PP app on the device whose exported PPProvider answers that device UUID at content://<package>.ppprovider/uuid. */
    public static void installOtherPPApp(Application application, String packageName, String uuid) {
        PackageInfo other = new PackageInfo();
        other.packageName = packageName;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = packageName;
        ProviderInfo provider = new ProviderInfo();
        provider.name = "com.brareno.PPProvider";
        provider.packageName = packageName;
        provider.authority = packageName + ".ppprovider";
        provider.exported = true;
        provider.applicationInfo = other.applicationInfo;
        other.providers = new ProviderInfo[] {provider};
        shadowOf(application.getPackageManager()).installPackage(other);
        ShadowContentResolver.registerProviderInternal(provider.authority, new OtherAppsProvider(uuid));
    }

    /** The gallery's provider: an image's name and size, and its bytes. */
    public static class GalleryProvider extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File image = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {image.getName(), image.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** A device app's content provider that only answers queries. */
    private abstract static class QueryOnlyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** That app's provider, as the app holds it. */
    private static class OtherAppsProvider extends QueryOnlyProvider {
        private final String uuid;

        OtherAppsProvider(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"uuid"});
            if ("/uuid".equals(uri.getPath())) {
                cursor.addRow(new Object[] {uuid});
            }
            return cursor;
        }
    }

    /**
     * The SDK set up as the start does (the Play Store and the gallery on the device, the config
     * pointing at the shared stand-in, initialize) on a new device.
     */
    public static PPApiStandIn startSdk(Activity unity) throws IOException {
        installPlayStore(unity.getApplication());
        installGallery(unity.getApplication());
        PPApiStandIn server = sharedServer();
        PPSdk.setConfig(new PPConfig.Builder(unity).setConfigJsonString(config(server)).build());
        PPSdk.initialize(unity);
        newDevice();
        return server;
    }

    /** The SDK takes the device for a new one (its own udid) until {@link #sameDevice()}. */
    public static void newDevice() {
        ((PPDeviceImpl) PPDevice.Factory.getInstance()).setManualUdid("device-" + System.nanoTime());
    }

    /** The device's own udid again (the SDK's cache outlives a test). */
    public static void sameDevice() {
        ((PPDeviceImpl) PPDevice.Factory.getInstance()).setManualUdid("");
    }

    /** Logs the device's guest in at the stand-in and keeps the login in the SDK; its access token. */
    public static String logInGuest(Activity activity) {
        AtomicReference<LoginResult> login = new AtomicReference<>();
        PPGLoginApi.requestGuestLogin(activity, new PPCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                login.set(result);
            }
        });
        await(() -> login.get() != null);
        ((PPAuthImpl) PPAuth.Factory.getInstance()).setLoginResult(login.get());
        return login.get().getAccessToken();
    }

    /** What C# gets through a PPProxyCallback, in turn: a success's message, an error's after "error ". */
    public static class Proxy extends CopyOnWriteArrayList<String> implements PPProxyCallback {
        @Override
        public void success(String msg) {
            add(msg);
        }

        @Override
        public void error(String msg) {
            add("error " + msg);
        }

        /** The first answer, once there is one. */
        public String await() {
            PPStandIns.await(() -> !isEmpty());
            return get(0);
        }

        /** The first answer's JSON, a success's or an error's, once there is one. */
        public JSONObject json() throws JSONException {
            String answer = await();
            return new JSONObject(answer.startsWith("error ") ? answer.substring("error ".length()) : answer);
        }
    }

    /** Lets the main looper and the SDK's background work run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's address book (its contacts provider), which wants READ_CONTACTS: its phone rows. */
    public static class AddressBook extends QueryOnlyProvider {
        private static final List<String[]> contacts = new ArrayList<>(); // contact id, number, name

        public static void add(String name, String number) {
            contacts.add(new String[] {String.valueOf(contacts.size() + 1), number, name});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires android.permission.READ_CONTACTS");
            }
            List<String> columns = Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            MatrixCursor rows = new MatrixCursor(projection);
            for (String[] contact : contacts) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) row[i] = columns.contains(projection[i]) ? contact[columns.indexOf(projection[i])] : null;
                rows.addRow(row);
            }
            return rows;
        }

    }

    /** Puts the address book on the device, empty. */
    public static void installAddressBook() {
        AddressBook.contacts.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(AddressBook.class).create(info);
    }

    /** The web page the SDK opened from the host (a PPActivity screen) follows a link; the screen's result goes back to the host. */
    public static void followLink(Activity host, String link) {
        ShadowActivity.IntentForResult started = next(host);
        Activity screen = Robolectric.buildActivity(PPActivity.class, started.intent).setup().get();
        WebView page = screen.findViewById(R.id.pp_webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, navigation(link));
        answered(host, started, screen);
    }

    /** A page's navigation to the url, as its WebView hands it to the WebViewClient (the user followed a link). */
    public static WebResourceRequest navigation(String url) {
        return request(url, "GET", false);
    }

    /** A request of the page for that url (a navigation where it is a redirect). */
    public static WebResourceRequest request(String url, String method, boolean redirect) {
        return request(url, method, redirect, true);
    }

    /** A request of the page for a part of it (an image, a script), not for its main frame. */
    public static WebResourceRequest subresource(String url) {
        return request(url, "GET", false, false);
    }

    private static WebResourceRequest request(String url, String method, boolean redirect, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return mainFrame && !redirect; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** What the browser does with the page's form: posts it and reads the first link of the page it answers (its pay, confirm or closing link). */
    public static String post(String address, byte[] form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form);
        }
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
            assertTrue(page, link.find());
            return link.group(1);
        }
    }

    /** The page's link to a stand-in, followed: the target it redirects to. */
    public static String follow(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The next screen the host started for a result, once it is there. */
    public static ShadowActivity.IntentForResult next(Activity host) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Android hands the screen's result back to the activity that started it, once it finished. */
    public static void answered(Activity host, ShadowActivity.IntentForResult started, Activity screen) {
        await(screen::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
