/*
 * Hosts the Unity player inside an Activity: onCreate builds the player and sets its frame layout
 * as the content view, and the lifecycle, configuration, focus, memory and input callbacks then
 * forward to it. mUnityPlayer is only assigned in onCreate, so the forwarding methods depend on
 * onCreate having run first.
 */
package com.tortara.games.NwAndroidPlugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayerForActivityOrService;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
  protected UnityPlayerForActivityOrService mUnityPlayer;

  /**
   * Override hook for changing the "unity" intent extra before the player is built; the default
   * returns it unchanged, which may be null.
   */
  protected String updateUnityCommandLineArguments(String cmdLine)
  {
    return cmdLine;
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Only ACTION_MULTIPLE key events go straight to the player; other keys take normal dispatch
    // and reach onKeyDown or onKeyUp.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    // Android requires window features to be requested before content is set, so this comes before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    // The updated arguments are written back into the intent before the player is constructed, so
    // the intent already holds them at that point.
    getIntent().putExtra("unity", cmdLine);

    mUnityPlayer = new UnityPlayerForActivityOrService(this, this);
    setContentView(mUnityPlayer.getFrameLayout());
    // Focus goes to the player's layout so key input is directed to it.
    mUnityPlayer.getFrameLayout().requestFocus();
  }
  
  @Override protected void onDestroy()
  {
	// The player is destroyed before the Activity's own teardown.
	mUnityPlayer.destroy();
    super.onDestroy();
  }

  @Override public boolean onGenericMotionEvent(MotionEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public void onLowMemory()
  {
    super.onLowMemory();
    // Low memory is reported to the player as the Critical level.
    mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
  }

  @Override protected void onNewIntent(Intent intent)
  {
    // Keep the latest intent so getIntent() returns it, then pass it on to the player.
    setIntent(intent);
    mUnityPlayer.newIntent(intent);
  }

  @Override protected void onPause()
  {
    super.onPause();
    mUnityPlayer.onPause();
  }

  @Override protected void onResume()
  {
    super.onResume();
    mUnityPlayer.onResume();
  }

  @Override public boolean onTouchEvent(MotionEvent event)
  {
    return mUnityPlayer.injectEvent(event);
  }

  @Override public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);

    // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded; other trim levels reach only the superclass.
    if (level == TRIM_MEMORY_RUNNING_CRITICAL)
    {
      mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
    }

  }

  @Override public void onUnityPlayerQuitted()
  {
    // User code here
  }

  @Override public void onUnityPlayerUnloaded()
  {
    // User code here
    moveTaskToBack(true);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }
}
