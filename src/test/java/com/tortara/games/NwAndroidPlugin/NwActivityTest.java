package com.tortara.games.NwAndroidPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class NwActivityTest {

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    private static NwActivity start(Intent intent) {
        NwActivity activity = Robolectric.buildActivity(NwActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithTheUnityPlayer() {
        NwActivity activity = start(new Intent());
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity.mUnityPlayer.getFrameLayout().getParent(),
                activity.findViewById(android.R.id.content));
        assertNull(activity.onAlarmStart());
    }

    @Test
    public void deepLinkHandsItsDataToUnityOnce() {
        NwActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sudda://open?tortara=event7")));
        assertTrue(UnityPlayer.messages.contains("AndroidManager OnAlarmNotice "));
        assertEquals("event7", activity.onAlarmStart());
        assertNull(activity.onAlarmStart());
    }

    @Test
    public void deepLinkWithFromAndMvIsSentAsJson() {
        NwActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sudda://open?from=push&mv=shop")));
        assertEquals("from|{\"from\":\"push\",\"mv\":\"shop\"}", activity.onAlarmStart());
    }

    private static NwActivity openGuide() throws Exception {
        NwActivity activity = start(new Intent());
        activity.onOpenWebView("http://127.0.0.1/guide", "kGuide", "closed", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void webViewPopupIsTitledAndClosingSendsTheResult() throws Exception {
        NwActivity activity = openGuide();
        TextView title = activity.findViewById(R.id.nwWebView_txt_title);
        assertEquals(activity.getString(R.string.title_guide), title.getText().toString());
        assertEquals("http://127.0.0.1/guide", shadowOf(activity.webView).getLastLoadedUrl());

        activity.findViewById(R.id.nwWebView_buttonExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.nwWebView_webView));
        assertEquals("AndroidManager OnResult closed", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void schemeLinkClosesThePopupWithItsReloadValue() throws Exception {
        NwActivity activity = openGuide();
        WebView webView = activity.webView;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "npsusl://onWebViewClose?reload=y");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.popupView);
        assertTrue(UnityPlayer.messages.contains("AndroidManager OnResult y"));
    }

    @Test
    public void backkeyHidesTheExitButtonAndNoTopViewHidesTheBar() throws Exception {
        NwActivity activity = start(new Intent());
        activity.onOpenWebView("http://127.0.0.1/x", "kNoTopView", "", "backkey", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.nwWebView_buttonExit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nwWebView_topView).getVisibility());
    }

    @Test
    public void javascriptBridgesReachUnity() throws Exception {
        NwActivity activity = openGuide();
        activity.mBridge.purchase("gem_100", "ok", "fail");
        activity.mNwJavaScriptBridge.OnMessage("{\"ChangeScene\":\"Shop\"}", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("AndroidManager WebViewPurchase gem_100"));
        assertTrue(UnityPlayer.messages.contains("AndroidManager OnResult Shop"));

        activity.onOpenWebView("http://127.0.0.1/guide", "", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        activity.mBridge.purchase("gem_100", "ok", "fail");
        activity.mEventVideoBridge.playVideo("payload", "slot", "played", "notPlayed");
        shadowOf(Looper.getMainLooper()).idle();
        activity.onWebViewPurchaseResult("receipt", "false");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fail('receipt')", shadowOf(activity.webView).getLastLoadedUrl());
        activity.onVideoAdResult("nofill");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:notPlayed(-4)", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void sharesAFileThroughTheFileProvider() throws Exception {
        NwActivity activity = start(new Intent());
        File file = new File(activity.getFilesDir(), "capture.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("score");
        }
        activity.shareFileIntent(file.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.tortara.games.sudda.fileprovider/files/capture.txt", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
