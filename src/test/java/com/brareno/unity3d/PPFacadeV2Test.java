package com.brareno.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.pp.PPStandIns.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brareno.auth.PPAuth;
import com.tortara.games.NwAndroidPlugin.NwActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;

/**
 * The requestKey-style bridge as Unity calls it (PPFacadeDirect, PPFacadeWrapper), against the PP
 * API stand-in: results come back as UnityMessage frames "key|tag|i|n|chunk" to BrareNo.OnEvent2.
 */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeV2Test {

    private static final String FRAME = "BrareNo OnEvent2 ";

    private static PPApiStandIn server;

    private NwActivity unity;

    @Before
    public void start() throws Exception {
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        server = PPStandIns.startSdk(unity);
        UnityPlayer.messages.clear();
    }

    @Test
    public void directLogoutAnswersTheRequestKeyWithSuccessThenError() throws Exception {
        String token = PPStandIns.logInGuest(unity);
        PPFacadeDirect direct = new PPFacadeDirect();

        direct.logout("req-1");

        await(() -> UnityPlayer.messages.size() == 1);
        assertEquals(FRAME + "req-1|success|1|1|{\"response_code\":0, \"value\": true}", UnityPlayer.messages.get(0));
        assertEquals(token, lastLogout().headers.get("access_token"));
        assertFalse(PPAuth.Factory.getInstance().isLogin());

        // logged out, the server refuses the token: the API error's message under the error tag
        direct.logout("req-2");

        await(() -> UnityPlayer.messages.size() == 2);
        String frame = UnityPlayer.messages.get(1);
        assertTrue(frame, frame.startsWith(FRAME + "req-2|error|1|1|"));
        JSONObject error = new JSONObject(frame.substring((FRAME + "req-2|error|1|1|").length()));
        assertEquals(300, error.getInt("response_code"));
        assertEquals("120", error.getJSONObject("value").getString("result_code"));
    }

    @Test
    public void wrapperRunsTheCommandInPPUnityActivityWhichAnswersAndFinishes() {
        String token = PPStandIns.logInGuest(unity);

        new PPFacadeWrapper().logout("req-3");

        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(PPUnityActivity.class.getName(), started.getComponent().getClassName());
        PPUnityActivity host = Robolectric.buildActivity(PPUnityActivity.class, started).setup().get();
        await(() -> UnityPlayer.messages.size() == 1);
        assertEquals(FRAME + "req-3|success|1|1|{\"response_code\":0, \"value\": true}", UnityPlayer.messages.get(0));
        assertEquals(token, lastLogout().headers.get("access_token"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void unityMessageSplitsIntoNumberedChunksOfAtMost850() {
        String body = "a".repeat(850) + "b".repeat(850) + "c".repeat(300);

        PPFacade.UnityMessage("k", "t", body);
        PPFacade.UnityMessage("k", "t", "x".repeat(850));
        PPFacade.UnityMessage("k", "t", "");

        assertEquals(List.of(FRAME + "k|t|1|3|" + "a".repeat(850), FRAME + "k|t|2|3|" + "b".repeat(850), FRAME + "k|t|3|3|" + "c".repeat(300),
                FRAME + "k|t|1|1|" + "x".repeat(850), FRAME + "k|t|1|1|"), UnityPlayer.messages);
    }

    @Test
    public void imageCacheAnswersSuccessWithNullThenUnityReadsTheJpegThroughGetData() throws Exception {
        File png = new File(unity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AsyncTask<String, Void, byte[]> task = PPImageCache.getImage("file://" + png.getPath(), true, "img-1");

        await(() -> UnityPlayer.messages.size() == 1);
        assertEquals(FRAME + "img-1|success|1|1|{\"response_code\":0, \"value\": null}", UnityPlayer.messages.get(0));
        // Unity calls getData() by name on the task it was handed
        byte[] jpeg = (byte[]) task.getClass().getMethod("getData").invoke(task);
        assertArrayEquals(task.get(), jpeg);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(6, decoded.getWidth());
        assertEquals(4, decoded.getHeight());

        // an image that cannot be loaded answers the error tag with the task's PPException (-1)
        PPImageCache.getImage("file://" + new File(unity.getCacheDir(), "missing.png").getPath(), true, "img-2");

        await(() -> UnityPlayer.messages.size() == 2);
        assertEquals(FRAME + "img-2|error|1|1|{\"response_code\":-1,\"value\":{\"error_message\":\"load fail\"}}", UnityPlayer.messages.get(1));
    }

    private static PPApiStandIn.Request lastLogout() {
        return server.received().stream().filter(r -> r.path.equals("/accounts/logout")).reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }

}
