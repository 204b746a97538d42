package com.tortara.games.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.adiscope.standin.AdApiServer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortara.games.NwAndroidPlugin.NwActivity;
import com.unity3d.player.UnityPlayer;

import standin.ads.AdSdkStart;
import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PlayBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The program's start with Unity's part played: starts the launcher activity, then runs a calls
 * file (-Dcalls=FILE, default examples/start.calls) as Unity's C# side does, one call a line:
 * {@code qualified.Class.method|argument|argument…}. Not a test: run it by name (see README).
 * It also plays Android's part (its content providers, starting the activities the app asks for,
 * handing back their results, alarms, the signed package) and the user's (lines {@code tap}, {@code type},
 * {@code back}, {@code scroll}, {@code link}, {@code js}, {@code answer}, {@code userchoice}, {@code wait},
 * {@code shot}, {@code allow}, {@code deny}), and Firebase's and the device's ({@code push},
 * {@code tapnotification}, {@code reboot}, {@code install}) and another app's ({@code open}, a link; README "Start"). The PP API stand-in runs for the calls;
 * {@code ${pp.server}} in a line stands for its address and {@code ${files}} for the app's files folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartWebView.class) // the WebView's part: pages from the stand-ins are fetched
public class UnityStart {
    private final Map<Class<?>, Object> objects = new HashMap<>();
    private final List<Object> returned = new ArrayList<>(); // what calls returned, newest first
    private final AtomicInteger callbacks = new AtomicInteger();
    /** The running activities, front last, and for each the request that started it and its caller. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, IntentForResult> requests = new IdentityHashMap<>();
    private final Map<Activity, Activity> callers = new IdentityHashMap<>();
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Dialog> dialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    private String lastScript;
    private Application app;
    private Activity unity;
    private IntentForResult outside; // the last intent for another app, and who asked
    private Activity outsideCaller;
    private boolean outsideBySender; // asked through an intent sender (Play's buy screen): its result goes straight to onActivityResult
    /** The device's Play Store billing service; never reachable from a calls line, so nothing pays. */
    private PlayBilling play;
    private Toast lastToast;
    private Notification lastNotification;
    private String lastScreen = "";
    private int requestsSeen;
    private int broadcastsSeen;
    private int adRequestsSeen;
    private String lastEvaluated;
    /** The app's wall clock runs this far ahead of the real one: all the user's waits, added up. */
    private long waited;
    /** For each alarm the app set, the waits before it set it (its time is on the real clock the app reads). */
    private Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSet = new IdentityHashMap<>();
    /** The notifications showing, by tag and id, as last seen. */
    private Map<String, String> showing = new HashMap<>();

    @Test
    public void run() throws Exception {
        // the ad API stand-in, found by the ad SDK through its adiscope.server setting (README)
        if (System.getProperty("adiscope.server") == null) System.setProperty("adiscope.server", AdApiServer.start());
        app = RuntimeEnvironment.getApplication();
        sign();
        // installing the app granted the normal permissions its manifest asks for; dangerous ones wait for the user
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            try {
                if (app.getPackageManager().getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS) continue;
            } catch (PackageManager.NameNotFoundException e) {
                // a library's own permission: granted with the app
            }
            shadowOf(app).grantPermissions(permission);
        }
        // Android makes the manifest's content providers as the app's process starts (Firebase's starts Firebase)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        PPStandIns.installAddressBook();
        ActivityController<NwActivity> launcher = Robolectric.buildActivity(NwActivity.class).setup();
        screens.add(launcher);
        unity = launcher.get();
        System.out.println("started " + unity.getClass().getName());
        PPApiStandIn pp = PPStandIns.start(app);
        play = PlayBilling.install(app);
        objects.put(PPApiStandIn.class, pp); // a line can switch the stand-in's settings (standin.pp.PPApiStandIn.setMaintenance|true)
        pagesFrom(pp);
        settle();
        seen(pp);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/start.calls")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.replace("${pp.server}", pp.address()).replace("${files}", app.getFilesDir().getPath()).split("\\|", -1);
            try {
                if (!user(fields)) call(fields);
            } catch (IllegalStateException e) { // the user found nothing to act on
                System.out.println("! " + e.getMessage());
            }
            settle();
            android();
            seen(pp);
        }
        pp.stop();
    }

    /** The package's signing certificate, as an installed APK has one: a new self-signed key's. */
    private void sign() throws Exception {
        File store = File.createTempFile("start", ".p12");
        store.delete();
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "start!", "-alias", "app", "-keyalg", "RSA", "-dname", "CN=" + app.getPackageName()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keys.load(in, "start!".toCharArray());
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(keys.getCertificate("app").getEncoded())};
    }

    /** Android's part: starts the activities the app asked for and hands back finished ones' results. */
    private void android() throws Exception {
        for (boolean changed = true; changed; ) {
            changed = alarms();
            IntentForResult started;
            while ((started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
                start(started);
                changed = true;
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    finish(screen);
                    changed = true;
                }
            }
            if (changed) settle();
        }
    }

    /**
     * Alarms that have come due go off: by the app's wall clock (the real clock plus all the user's
     * waits) or by the elapsed clock (the looper's, which waiting moves on). The app reads the real
     * clock (System.currentTimeMillis) when it sets a wall-clock alarm, so the alarm is due once the
     * real clock plus the waits since it was set pass its time.
     */
    private boolean alarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean fired = false;
        Map<ShadowAlarmManager.ScheduledAlarm, Long> set = new IdentityHashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            long waitedBefore = alarmsSet.getOrDefault(alarm, waited);
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + waited - waitedBefore : SystemClock.elapsedRealtime())) {
                shadowOf(alarms).fireAlarm(alarm);
                fired = true;
            } else {
                set.put(alarm, waitedBefore);
            }
        }
        alarmsSet = set;
        return fired;
    }

    private void start(IntentForResult request) throws Exception {
        Intent intent = request.intent;
        ComponentName component = intent.getComponent();
        ResolveInfo resolved = component == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null) component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            String text = text(intent);
            System.out.println("started " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getPackage() == null ? "" : " " + intent.getPackage()) + (text == null ? "" : " text " + text));
            outside = request;
            outsideCaller = front();
            ShadowActivity.IntentSenderRequest sender = shadowOf(outsideCaller).getLastIntentSenderRequest();
            outsideBySender = sender != null && shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent().filterEquals(intent);
            if (outsideBySender) outside = new IntentForResult(intent, sender.requestCode);
            return;
        }
        outside = null; // an activity of the app comes to the front: the other app is behind it, back is the app's again
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean top = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().getClass() != type || !(single || top && i == screens.size() - 1)) continue;
            if (i == screens.size() - 1) screen.pause(); // the front one, resumed, is paused for its new intent
            while (screens.size() > i + 1) screens.remove(screens.size() - 1).pause().stop().destroy(); // cleared above it
            screen.newIntent(intent);
            screen.resume();
            return;
        }
        Activity caller = front();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        if (request.requestCode >= 0) shadowOf(screen.get()).setCallingActivity(caller.getComponentName());
        shadowOf(screen.get()).setIsTaskRoot(false); // it lies in the app's task, over the launcher
        screens.get(screens.size() - 1).pause();
        requests.put(screen.get(), request);
        callers.put(screen.get(), caller);
        screens.add(screen);
        screen.setup();
    }

    /** The text an intent for another app carries (a share's EXTRA_TEXT, an SMS's sms_body), also inside a chooser. */
    private static String text(Intent intent) {
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && chosen != null) intent = chosen;
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text == null) text = intent.getCharSequenceExtra("sms_body");
        return text == null ? null : text.toString();
    }

    private void finish(ActivityController<? extends Activity> screen) {
        Activity done = screen.get();
        boolean wasFront = done == front();
        if (wasFront) screen.pause();
        screens.remove(screen);
        IntentForResult request = requests.remove(done);
        Activity caller = callers.remove(done);
        if (request != null && request.requestCode >= 0 && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        if (wasFront) controller(front()).resume();
        screen.stop().destroy();
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) if (screen.get() == activity) return screen;
        throw new IllegalStateException("not running: " + activity);
    }

    /** The user's part (README "Start"); false where the line is a call. */
    private boolean user(String[] f) throws Exception {
        switch (f[0]) {
            case "tap":
                System.out.println("> tap " + f[1]);
                View tapped = view(f[1]);
                if (!tapped.isShown() || !tapped.isEnabled()) System.out.println("! " + f[1] + " is not shown or not enabled");
                else if (!click(acted(tapped))) System.out.println("! nothing handled the tap");
                return true;
            case "type":
                System.out.println("> type " + f[1] + " " + f[2]);
                View field = acted(view(f[1]));
                ((EditText) (field instanceof EditText ? field : find(field, EditText.class))).setText(f[2]);
                return true;
            case "back":
                System.out.println("> back");
                if (outside != null) { // back in the other app returns to the one that asked, canceled where it asked for a result (Play's buy screen tells the user's cancel)
                    if (outside.requestCode >= 0) answered(Activity.RESULT_CANCELED, PlayBilling.buyScreen(outside.intent) ? PlayBilling.canceled() : null);
                    outside = null;
                    return true;
                }
                Dialog dialog = frontDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) dialog.dispatchKeyEvent(key);
                    else front().dispatchKeyEvent(key);
                }
                return true;
            case "scroll":
                System.out.println("> scroll " + f[1]);
                View list = acted(view(f[1]));
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
                    shadowOf(Looper.getMainLooper()).idle();
                    drag(list);
                }
                else if (list instanceof AbsListView) ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
                else if (list instanceof ScrollView) ((ScrollView) list).fullScroll(View.FOCUS_DOWN);
                else ((NestedScrollView) list).fullScroll(View.FOCUS_DOWN);
                return true;
            case "link":
                System.out.println("> link " + f[1]);
                WebView web = acted(pageToCome());
                WebResourceRequest navigation = PPStandIns.navigation(f[1]);
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, navigation)) {
                    web.loadUrl(f[1]);
                    if (StartWebView.fetches(f[1])) return true; // fetched from the stand-in: the WebView's part tells the client
                    shadowOf(web).getWebViewClient().onPageStarted(web, f[1], null);
                    shadowOf(web).getWebViewClient().onPageFinished(web, f[1]);
                }
                return true;
            case "js":
                String name = f[1].substring(0, f[1].indexOf('.'));
                Object bridge = shadowOf(webView()).getJavascriptInterface(name);
                if (bridge == null) System.out.println("! no object " + name + " on the page");
                else invoke(bridge.getClass(), acted(bridge), f[1].substring(name.length() + 1), Arrays.asList(f).subList(2, f.length));
                return true;
            case "answer":
                System.out.println("> answer " + f[1]);
                if (outside == null || outside.requestCode < 0) throw new IllegalStateException("no other app was asked for an answer");
                answered(Activity.RESULT_OK, new Intent().setData(Uri.parse(f[1])));
                return true;
            case "userchoice": // on Google Play's buy screen the user picks the app's own billing (user choice billing)
                System.out.println("> userchoice");
                if (outside == null || !PlayBilling.buyScreen(outside.intent)) throw new IllegalStateException("no Google Play buy screen");
                answered(Activity.RESULT_OK, play.userChoice());
                return true;
            case "wait":
                System.out.println("> wait " + f[1]);
                long millis = (long) (Double.parseDouble(f[1]) * 1000);
                alarms(); // those set so far, before the clocks move on
                waited += millis; // the waits add up on the app's wall clock
                long until = SystemClock.uptimeMillis() + millis;
                long working = System.currentTimeMillis() + 10_000 + millis / 10; // the app's threads get 10 s of real time in a wait at most, and a tenth of the wait more
                appThreadsDone(working);
                while (SystemClock.uptimeMillis() < until) { // the clock moves in steps of 100 ms at most (the app may have work starting on its threads), and the app's threads work at each
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, until - SystemClock.uptimeMillis())));
                    appThreadsDone(working);
                }
                alarms();
                return true;
            case "open": // another app or the browser opens the link: Android resolves the VIEW intent through the manifests' filters
                System.out.println("> open " + f[1]);
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(f[1])).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo opener = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
                if (opener == null || !opener.activityInfo.packageName.equals(app.getPackageName())) throw new IllegalStateException("no activity of the app opens " + f[1]);
                if (!opener.activityInfo.exported) throw new IllegalStateException(opener.activityInfo.name + " is not exported: another app cannot open it");
                start(new IntentForResult(link.setComponent(new ComponentName(app.getPackageName(), opener.activityInfo.name)), -1));
                return true;
            case "shot":
                shot(f[1]);
                return true;
            case "push": // Firebase delivers a message: its data to the app's messaging service
                System.out.println("> push " + f[1]);
                Bundle data = new Bundle();
                JSONObject json = new JSONObject(f[1]);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.putString(key, json.get(key).toString());
                }
                ResolveInfo service = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0);
                Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
                ((FirebaseMessagingService) Robolectric.buildService(type).create().get()).onMessageReceived(new RemoteMessage(data));
                return true;
            case "tapnotification":
                System.out.println("> tap notification " + lastNotification.extras.getCharSequence(Notification.EXTRA_TITLE));
                lastNotification.contentIntent.send();
                return true;
            case "contact": // the device's address book holds this contact
                System.out.println("> contact " + f[1] + " " + f[2]);
                PPStandIns.AddressBook.add(f[1], f[2]);
                return true;
            case "grant": // the user grants the app a permission in the system's settings
                System.out.println("> grant " + f[1]);
                shadowOf(app).grantPermissions(f[1]);
                return true;
            case "allow": // the user answers Android's permission dialog
            case "deny":
                System.out.println("> " + f[0]);
                ShadowActivity.PermissionsRequest asked = shadowOf(front()).getLastRequestedPermission();
                int[] grants = new int[asked.requestedPermissions.length];
                Arrays.fill(grants, f[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (f[0].equals("allow")) shadowOf(app).grantPermissions(asked.requestedPermissions);
                front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
                outside = null; // the permission dialog is answered
                return true;
            case "install": // another PP app on the device: its exported PPProvider shares its device UUID; without one, an app a campaign advertised
                System.out.println("> install " + f[1]);
                if (f.length > 2) PPStandIns.installOtherPPApp(app, f[1], f[2]);
                else AdSdkStart.installApp(app, f[1]);
                return true;
            case "reboot": // the device restarts: its alarms are gone, then BOOT_COMPLETED goes out
                System.out.println("> reboot");
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
                return true;
            default:
                return false;
        }
    }

    /** What the user's line found to act on, on the app's screens: the other app is behind them. */
    private <T> T acted(T target) {
        outside = null;
        return target;
    }

    /** The other app of the last intent answers the activity that asked (one asked through an intent sender: at its onActivityResult). */
    private void answered(int result, Intent data) {
        if (outsideBySender) ReflectionHelpers.callInstanceMethod(outsideCaller, "onActivityResult", ClassParameter.from(int.class, outside.requestCode),
                ClassParameter.from(int.class, result), ClassParameter.from(Intent.class, data));
        else shadowOf(outsideCaller).receiveResult(outside.intent, result, data);
        outside = null;
    }

    /** The view with that id, else the text view showing that text: in the front dialog first, then in the front activity. */
    private View view(String idName) {
        int id = idName.contains(":") ? app.getResources().getIdentifier(idName, null, null)
                : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = frontDialog();
        View view = id == 0 ? withText(frontWindow(), idName) : dialog == null ? null : shown(dialog.getWindow().getDecorView(), id);
        if (view == null) view = id == 0 ? withText(front().getWindow().getDecorView(), idName) : shown(front().getWindow().getDecorView(), id);
        if (view == null && id != 0) view = front().findViewById(id);
        if (view == null) throw new IllegalStateException("no view " + idName + " on the screen");
        return view;
    }

    /** The first shown view with that id in the tree. */
    private static View shown(View view, int id) {
        return first(view, v -> v.getId() == id);
    }

    /** The first shown view in the tree that matches. */
    private static View first(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        return first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** A finger on the view: clicks it where it takes clicks, else the list row or the clickable view it lies in. */
    private static boolean click(View view) {
        if (view.isClickable()) {
            shadowOf(view).checkedPerformClick(); // taken, with or without a listener (a check box just toggles)
            return true;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
            if (v.isClickable()) {
                shadowOf(v).checkedPerformClick();
                return true;
            }
        }
        return false;
    }

    /** The newest dialog showing over the front activity (one left on an activity below it is under that activity's window). */
    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == front())) return shown.get(i);
        }
        return null;
    }

    private View frontWindow() {
        Dialog dialog = frontDialog();
        return (dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView();
    }

    private WebView webView() {
        WebView web = find(frontWindow(), WebView.class);
        if (web == null) web = find(front().getWindow().getDecorView(), WebView.class);
        if (web == null) throw new IllegalStateException("no web page on the screen");
        return web;
    }

    /** The front web page; where none shows yet, the user waits for the page the app is opening (10 s at most). */
    private WebView pageToCome() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                return webView();
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            settle();
            android();
        }
    }

    /** The WebView's part (StartWebView) fetches the pages the app loads from the PP stand-in and the ad stand-in. */
    private static void pagesFrom(PPApiStandIn pp) {
        StartWebView.standIns.add(pp.address());
        Uri ads = Uri.parse(System.getProperty("adiscope.server"));
        if (ads.getHost() != null) StartWebView.standIns.add(ads.getHost() + ":" + (ads.getPort() >= 0 ? ads.getPort() : 80));
    }

    /** The first shown view of that type in the tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The user's finger drags the list up by half its height, slowly (no fling): the list's scroll listeners see the drag. */
    private static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 3 / 4f;
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 1000L, action, x, y - Math.min(i, 3) * list.getHeight() / 6f, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Saves the front window, with its dialog, as a PNG. */
    private void shot(String file) throws Exception {
        View window = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
    }

    /** Prints what the call left outside Unity's view: dialogs shown and closed meanwhile, a script run on the page, the screen, a new toast, notifications, requests to the PP and ad stand-ins. */
    private void seen(PPApiStandIn pp) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogs.add(dialog) && !dialog.isShowing()) System.out.println("dialog " + dialog.getClass().getSimpleName() + " shown and closed");
        }
        pageCalls();
        String screen = screen();
        if (!screen.equals(lastScreen)) System.out.println(screen);
        lastScreen = screen;
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) {
                lastNotification = n;
                System.out.println("notification " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Map<String, String> now = new HashMap<>();
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            now.put(n.getTag() + "|" + n.getId(), n.getTag() != null ? n.getTag() : String.valueOf(n.getId()));
        }
        for (Map.Entry<String, String> n : showing.entrySet()) if (!now.containsKey(n.getKey())) System.out.println("notification removed " + n.getValue());
        showing = now;
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = broadcastsSeen; i < broadcasts.size(); i++) System.out.println("broadcast " + broadcasts.get(i).getAction() + " " + broadcasts.get(i).getExtras());
        broadcastsSeen = broadcasts.size();
        List<PPApiStandIn.Request> received = pp.received();
        for (int i = requestsSeen; i < received.size(); i++) System.out.println("pp server got " + received.get(i));
        requestsSeen = received.size();
        for (int i = adRequestsSeen; i < AdApiServer.requests.size(); i++) {
            AdApiServer.Request r = AdApiServer.requests.get(i);
            String body = r.body;
            if (r.headers.getOrDefault("content-type", "").startsWith("multipart/")) body = new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // kept byte for byte: its text parts are UTF-8
            if (body.length() > 300) body = body.substring(0, 300) + "…";
            System.out.println("ad server got " + r.method + " " + r.path + (r.query == null ? "" : "?" + r.query) + (body.isEmpty() ? "" : " " + body));
        }
        adRequestsSeen = AdApiServer.requests.size();
    }

    /** "screen Activity[ / Fragment][ dialog Class]" and the texts of the front window's visible text views. */
    private String screen() {
        Activity activity = front();
        StringBuilder s = new StringBuilder("screen " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            String shown = null;
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && !(f instanceof DialogFragment)) shown = f.getClass().getSimpleName();
            }
            if (shown != null) s.append(" / ").append(shown);
        }
        Dialog dialog = frontDialog();
        if (dialog != null) s.append(" dialog ").append(dialog.getClass().getSimpleName());
        texts(frontWindow(), s);
        WebView web = find(frontWindow(), WebView.class);
        if (web != null && web.getUrl() != null) s.append(" [page ").append(web.getUrl()).append("]");
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) s.append(" [").append(((TextView) view).getText()).append("]");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), s);
    }

    private void call(String[] fields) throws Exception {
        int dot = fields[0].lastIndexOf('.');
        Class<?> type = Class.forName(fields[0].substring(0, dot));
        invoke(type, null, fields[0].substring(dot + 1), Arrays.asList(fields).subList(1, fields.length));
    }

    /**
     * Calls the method by name on the object (or, where null, on the type's static method or its
     * object); where overloads fit the arguments, the one taking the most callback interfaces.
     */
    private void invoke(Class<?> type, Object on, String name, List<String> args) throws Exception {
        System.out.println("> " + type.getSimpleName() + "." + name + args);
        if (Arrays.stream(type.getMethods()).anyMatch(m -> m.isAnnotationPresent(Test.class))) {
            System.out.println("! only the tests run a test class"); // no calls line runs a test (one makes a store stand-in pay)
            return;
        }
        Method chosen = null;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && convert(m.getParameterTypes(), args) != null && (chosen == null || callbacks(m) > callbacks(chosen))) chosen = m;
            }
            if (chosen != null) break; // the class's own form first (PPFacadeWrapper's requestKey forms over PPFacade's)
        }
        if (chosen == null) {
            System.out.println("! no method " + name + " for " + args.size() + " arguments");
            return;
        }
        if (chosen.getName().equals("paid") && chosen.getDeclaringClass().getPackageName().startsWith("standin")) {
            System.out.println("! only a test pays a store"); // no calls line makes a store stand-in pay
            return;
        }
        chosen.setAccessible(true);
        try {
            Object target = Modifier.isStatic(chosen.getModifiers()) ? null : on != null ? on : target(type);
            Object result = chosen.invoke(target, convert(chosen.getParameterTypes(), args));
            if (chosen.getReturnType() != void.class) System.out.println("< " + show(result));
            if (result != null && !(result instanceof String) && !chosen.getReturnType().isPrimitive()) returned.add(0, result);
        } catch (InvocationTargetException e) {
            System.out.println("! " + e.getCause());
        }
    }

    private static long callbacks(Method m) {
        return Arrays.stream(m.getParameterTypes()).filter(Class::isInterface).count();
    }

    /** The object a call goes to: the Unity activity, an object an earlier call returned, getInstance()'s, or a new one. */
    private Object target(Class<?> type) throws Exception {
        if (type.isInstance(unity)) return unity;
        for (Object o : returned) if (type.isInstance(o)) return o;
        if (!objects.containsKey(type)) {
            Object made;
            try {
                Method getInstance = type.getMethod("getInstance");
                made = getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                made = ctor.newInstance();
            }
            objects.put(type, made);
        }
        return objects.get(type);
    }

    /** The arguments as the parameter types want them, or null where they don't fit. */
    private Object[] convert(Class<?>[] types, List<String> args) {
        if (types.length != args.size()) return null;
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                String a = args.get(i);
                if (t == String.class) values[i] = a;
                else if (t == String[].class) values[i] = a.isEmpty() ? new String[0] : a.split(",");
                else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(a);
                else if (t == long.class || t == Long.class) values[i] = Long.parseLong(a);
                else if (t == boolean.class || t == Boolean.class) values[i] = Boolean.parseBoolean(a);
                else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(a);
                else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(a);
                else if (t.isAssignableFrom(unity.getClass()) && Context.class.isAssignableFrom(t)) values[i] = unity;
                else if (t.isInterface()) values[i] = a.equals("null") ? null : printingProxy(t, a.isEmpty() ? t.getSimpleName() : a);
                else return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** What C# hands in for an interface: each call is printed. */
    private Object printingProxy(Class<?> type, String label) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : label;
            }
            callbacks.incrementAndGet();
            List<String> shown = new ArrayList<>();
            if (a != null) for (Object o : a) shown.add(showValue(o));
            System.out.println("callback " + label + "." + m.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        });
    }

    /** A callback argument; one without a toString of its own (an interface's anonymous object) by its interfaces' getters. */
    private static String showValue(Object o) {
        try {
            if (o == null || o.getClass().getMethod("toString").getDeclaringClass() != Object.class) return show(o);
            List<String> values = new ArrayList<>();
            for (Class<?> face : o.getClass().getInterfaces()) {
                for (Method m : face.getMethods()) {
                    if (m.getParameterCount() == 0 && m.getName().startsWith("get")) values.add(m.getName().substring(3) + "=" + m.invoke(o));
                }
            }
            Collections.sort(values);
            return values.isEmpty() ? show(o) : "{" + String.join(", ", values) + "}";
        } catch (ReflectiveOperationException e) {
            return show(o);
        }
    }

    private static String show(Object o) {
        if (o instanceof byte[]) return "byte[" + ((byte[]) o).length + "]";
        return String.valueOf(o);
    }

    /** Prints each script the app runs on the front page (a javascript: URL or evaluateJavascript), once. */
    private void pageCalls() {
        WebView web = find(front().getWindow().getDecorView(), WebView.class);
        String loaded = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (loaded != null && loaded.startsWith("javascript:") && !loaded.equals(lastScript)) System.out.println("page runs " + loaded);
        lastScript = loaded;
        String evaluated = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
        if (evaluated != null && !evaluated.equals(lastEvaluated)) System.out.println("page runs " + evaluated);
        lastEvaluated = evaluated;
    }

    /**
     * Whether Glide, where the app has started it, has loads in flight: its engine's jobs, which
     * its own threads run (the request, the decoding) before their result comes to the main looper.
     */
    private boolean glideLoading() {
        if (!com.bumptech.glide.Glide.isInitialized()) return false;
        Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(com.bumptech.glide.Glide.get(app), "engine"), "jobs");
        return !((Map<?, ?>) ReflectionHelpers.getField(jobs, "jobs")).isEmpty() || !((Map<?, ?>) ReflectionHelpers.getField(jobs, "onlyCacheJobs")).isEmpty();
    }

    /**
     * While the clock stands, the app's threads finish what they have in flight (a request to a
     * stand-in, an executor's task) and the main looper runs what they hand it, until none of them
     * is at work twice in a row (or the real time given runs out).
     */
    private static void appThreadsDone(long deadline) throws InterruptedException {
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = appAtWork() ? 0 : quiet + 1;
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread besides the main one runs (or waits for a lock) in the app's own code: a thread waiting for work does not. */
    private static boolean appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.brareno.") || frame.getClassName().startsWith("com.fendabex.")
                        || frame.getClassName().startsWith("com.tortara.")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until no message or callback has come, nor a Glide load is in flight, for a while (10 s at most). */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        int seen = -1;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) { // one task at a time, so each script on the page is seen
                shadowOf(Looper.getMainLooper()).runOneTask();
                pageCalls();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app clock keeps pace, so delayed posts run
            pageCalls();
            int now = UnityPlayer.messages.size() + callbacks.get();
            quiet = now == seen && !glideLoading() ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(20);
        }
    }
}
