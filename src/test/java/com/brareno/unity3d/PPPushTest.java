package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.PPReceiver;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.push.PPPushClickActivity;
import com.brareno.push.PPPushService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.tortara.games.NwAndroidPlugin.NwActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;
import standin.pp.PPStandIns.Proxy;

/** PP push as Unity and Firebase reach it: remote and local pushes, the notification's click, push settings. */
@RunWith(RobolectricTestRunner.class)
public class PPPushTest {

    private static PPApiStandIn server;

    private NwActivity unity;
    private Application app;
    private PPFacade facade;
    private final Proxy received = new Proxy();
    private final Proxy clicked = new Proxy();

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        app = unity.getApplication();
        server = PPStandIns.startSdk(unity);
        facade = new PPFacade();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app); // as Firebase's init provider does when the app's process starts
        facade.setOnPushReceivedListener(received);
        facade.setOnPushClickedListener(clicked);
        ((PPAuthImpl) PPAuth.Factory.getInstance()).logout();
    }

    @Test
    public void remotePushIsShownToALoggedInMemberAndAlwaysReachesTheListener() {
        push("{\"id\":11,\"type\":\"notice\",\"title\":\"Out\",\"content\":\"logged out\"}");
        await(() -> received.size() == 1);
        assertTrue(notifications().getAllNotifications().isEmpty());

        PPStandIns.logInGuest(unity);
        push("{\"id\":12,\"type\":\"notice\",\"title\":\"Deal\",\"content\":\"A new hand\",\"badge\":3}");
        Notification shown = shown("Deal");
        assertEquals(1, notifications().getAllNotifications().size());
        assertEquals("nps_notify", shown.getChannelId());
        assertEquals("A new hand", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(received.get(1).contains("\\\"title\\\":\\\"Deal\\\""));
        assertEquals(3, facade.getBadgeCount());

        facade.cancelNotification("notice");
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aDefaultPriorityPushMakesAChannelThatAlerts() {
        PPStandIns.logInGuest(unity);
        push("{\"id\":13,\"type\":\"notice\",\"title\":\"Deal\",\"content\":\"A new hand\"}");
        shown("Deal");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("nps_notify").getImportance());
    }

    @Test
    public void aPushWhoseLightsHaveSpacesIsShown() {
        PPStandIns.logInGuest(unity);
        push("{\"id\":14,\"type\":\"notice\",\"title\":\"Lit\",\"content\":\"A new hand\",\"defaults\":\"light\",\"lights\":\"FF00FF00, 1000, 500\"}");
        shown("Lit");
    }

    @Test
    public void clickGoesThroughTheClickActivityAndIsHandledByType() throws Exception {
        PPStandIns.logInGuest(unity);
        push("{\"id\":21,\"type\":\"reward\",\"title\":\"Gift\",\"content\":\"Take it\",\"extra_info\":\"{\\\"reward\\\":{\\\"push_id\\\":21,\\\"gold\\\":100}}\"}");
        tap(shown("Gift"));

        await(() -> clicked.size() == 1);
        assertTrue(facade.getPushClickInfo().contains("\"type\":\"reward\""));
        assertNull(facade.getPushClickInfo());
        await(() -> server.received().stream().anyMatch(r -> r.path.equals("/push/reward/21")));

        push("{\"id\":22,\"type\":\"ad\",\"title\":\"Sale\",\"content\":\"Open\",\"url\":\"https://example.com/sale\"}");
        tap(shown("Sale"));
        await(() -> clicked.size() == 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/sale", opened.getDataString());
    }

    @Test
    public void localPushFollowsItsAllowFlagAndIsArmedAgainAfterAReboot() {
        PPStandIns.logInGuest(unity);
        facade.setLocalPushAllow(true);
        facade.registerAlarm(7, 5000, "{\"id\":7,\"type\":\"daily\",\"title\":\"Daily\",\"content\":\"Come back\"}");
        facade.registerAlarm(8, 5000, "{\"id\":8,\"type\":\"weekly\",\"title\":\"Weekly\",\"content\":\"Not this one\"}");
        facade.cancelAlarm(8);

        // the device restarts: its alarms are gone until PPReceiver arms them again
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        new PPReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        fireAlarms();
        shown("Daily");

        facade.setLocalPushAllow(false);
        assertFalse(facade.isLocalPushAllow());
        facade.registerAlarm(9, 1000, "{\"id\":9,\"type\":\"late\",\"title\":\"Late\",\"content\":\"Muted\"}");
        fireAlarms();
        await(() -> received.size() == 2);
        assertEquals(1, notifications().getAllNotifications().size());
    }

    @Test
    public void pushAllowReachesTheServerAndNoTokenComesFromFirebase() throws Exception {
        PPStandIns.logInGuest(unity);
        facade.setPushAllow(false);
        await(() -> !facade.isPushAllow());
        assertEquals("false", server.received().stream().filter(r -> r.path.equals("/gcm/1001/setAllow")).reduce((a, b) -> b).get().params.get("allow"));

        Proxy answers = new Proxy();
        facade.getPushToken(answers);
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).contains("Fetching FCM registration token failed"));
    }

    /** Firebase hands the app's messaging service a message whose data holds the push. */
    private void push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        Robolectric.buildService(PPPushService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The user taps the notification: its content intent starts the click activity, which closes at once. */
    private void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PPPushClickActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PPPushClickActivity.class, started).setup().destroy();
    }

    private void fireAlarms() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification shown with that title, once it is there. */
    private Notification shown(String title) {
        await(() -> notifications().getAllNotifications().stream().anyMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        return notifications().getAllNotifications().stream().filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
    }
}
