/*
 * Extends the Unity player activity with Android services the game calls into: package and
 * signature queries, deep-link and notification data, opening other apps, the store or a browser,
 * file sharing, and an in-game web popup. onOpenWebView inflates a popup layout over the Unity
 * view, sets up a WebView and registers three JavaScript bridges. Page scripts call those bridges,
 * which forward requests to Unity's "AndroidManager" object through UnitySendMessage. Unity later
 * reports results through onVideoAdResult and onWebViewPurchaseResult, which build "javascript:"
 * URLs from callback names the bridges stored earlier and load them into the same WebView.
 * onWebViewClose detaches the popup and sends resultData to Unity as "OnResult", while
 * notification data parsed from the intent waits in a static field until Unity takes it with
 * onAlarmStart.
 */
package com.tortara.games.NwAndroidPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NwActivity extends UnityPlayerActivity {

	/**
	 * Set only in onCreate from the launching intent, so later intents delivered through
	 * onNewIntent do not change what setLauncherData returns.
	 */
	protected Uri uriData = null;
	/**
	 * Static, so it outlives this activity instance; holds either the "tortara" query value or
	 * "from|" plus a JSON object, and onAlarmStart empties it.
	 */
	protected static String ALARM_DATA = "";
	/**
	 * Non-null exactly while the web popup is attached; onOpenWebView reuses it, and
	 * onWebViewClose and innerLink detach it and set it back to null.
	 */
	protected View popupView;

	WebView webView;
	String url;
	String title = "";
	/**
	 * Sent to Unity as OnResult when the popup closes; set by onOpenWebView, then possibly
	 * replaced by a ChangeScene message, a reload query, or "AppExit".
	 */
	String resultData = "";
	/**
	 * False only when onOpenWebView gets "backkey" in any letter case; the exit button is then
	 * hidden.
	 */
	boolean backKeyEnabled = true;

	ProgressBar progressBar;
	ProgressBar indicatorView;

	ImageButton exitButton;
	TextView titleView;

	protected PurchaseBridge mBridge = null;				/** 웹 결제 브릿지 */
	protected EventVideoBridge mEventVideoBridge = null;	/** 광고 시청 결과 처리 브릿지 */
	protected NwJavascriptBridge mNwJavaScriptBridge = null;/** 웹 페이지 메시지 처리 브릿지 */
	/**
	 * Each receiver unregisters itself after it fires and nulls its field, so onDestroy only
	 * unregisters the ones still set.
	 */
	ScreenUnlockReceiver unlockReceiver = null;				/** 화면이 켜질 때.*/
	ScreenOffReceiver screenOffReceiver = null;				/** 화면이 꺼질 때. */


	/** 지정한 패키지가 설치되어 있는가?
	 *  @param packageName 패키지명 */
	public boolean checkPackageInstalled(String packageName) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity, so an
		// installed package without one also reports false.
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		return (null != intent);
	}

	/** 앱 버전 코드 값? */
	public int getVersionCode() {
		PackageManager packageManager = getPackageManager();

		try {
			// Flags 0 ask for no extra package details; if the lookup throws, the method falls
			// through to return 0.
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/** 앱 버전 이름 값? */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		try {
			// On lookup failure this falls through to return an empty string.
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";
	}

	/** 서명 데이터 가져오기. */
	public byte[] getView() {
        try {
            // GET_SIGNATURES fills packageInfo.signatures; the bytes of the first entry are
            // returned, and a failed lookup yields a new ten-byte array instead.
            PackageInfo packageInfo = getBaseContext().getPackageManager().getPackageInfo(
                    getBaseContext().getApplicationInfo().packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            return signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new byte[10];
    }

	  /** 화면에 보이는 영역의 높이를 구한다.  */
	public int getViewBottom() {
        Rect r = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The visible frame excludes areas covered by system bars or an on-screen keyboard; for
        // example top 63 and bottom 1200 give a height of 1137.
        decorView.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;
    }

	/**
	 * Registered under the JavaScript name "NwJavascriptBridge"; its method runs on a WebView
	 * background thread, which is why Unity is called through runOnUiThread.
	 */
	public class NwJavascriptBridge {
		@JavascriptInterface
		public void OnMessage(final String message, final boolean enableBackKey) {

			try {
				// A JSON message with a ChangeScene key stores that value in resultData so the
				// next close reports it; a message that is not JSON is still forwarded unchanged.
				JSONObject jsonObject = new JSONObject(message);
				if(jsonObject.has("ChangeScene")) {
					resultData = jsonObject.getString("ChangeScene");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidManager", "NwJavascriptBridgeOnMessage", message);
				}
			});

			// Closing posts after the forward above, so Unity receives NwJavascriptBridgeOnMessage
			// before the OnResult carrying the possibly updated resultData.
			if (enableBackKey) {
				onWebViewClose();
			}
		}
	}

	/** 이벤트 비디오 광고. */
	public class EventVideoBridge {
		/**
		 * Callback names kept until finishVideo builds the script for the result Unity reports.
		 */
		protected String mJsEventVideoCallback;				// 비디오 성공 시 불러 줄 함수
		protected String mJsEventVideoFailCallback;			// 비디오 실패 시 불러 줄 함수

		@JavascriptInterface
		public void playVideo(String payload, String slotId, String callbackScript, String failCallbackScript) {

			// Stored before the request goes to Unity, because finishVideo reads them when the
			// result comes back.
			mJsEventVideoCallback = callbackScript;
			mJsEventVideoFailCallback = failCallbackScript;

			// The overload takes slotId first; only the payload reaches Unity, as the PlayVideo
			// message.
			playVideo(slotId, payload);
		}

		public void playVideo(String slotId, final String payload) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidManager", "PlayVideo", payload);
				}
			});
		}

		public void finishVideo(String error) {

			StringBuilder js = new StringBuilder();
			js.append("javascript:");

			int errorCode = 0;
			// Maps the result text to a code; for example fail callback "onAdFail" with "nofill"
			// gives "javascript:onAdFail(-4)", while "success" gives "javascript:<success
			// callback>()".
			switch (error) {
				case "success":
					errorCode = 0;
					break;

				case "nofill":
					errorCode = -4;
					break;

				case "timeout":
					errorCode = -6;
					break;

				default:
					errorCode = -1;
					break;
			}

			if (errorCode == 0) {
				js.append(mJsEventVideoCallback).append("()");
			} else {
				js.append(mJsEventVideoFailCallback).append("(").append(errorCode).append(")");
			}

			// webView stays null until a popup has been opened, and then the result is dropped.
			if (null != webView) {
				webView.loadUrl(js.toString());
			}
		}
	}

	/** 인앱 구매 브릿지*/
	protected class PurchaseBridge {
		/** 결제 아이디(productId)를 받아서 유니티로 전달 한다*/
		@JavascriptInterface
		public void purchase(final String productId, final String callbackScript, final String failCallbackScript) {
			// Callback names are stored on the UI thread before Unity is asked to buy, and
			// onWebViewPurchaseResult reads them on that same thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mJsPurchaseCallback = callbackScript;
					mJsPurchaseFailCallback = failCallbackScript;
					UnityPlayer.UnitySendMessage("AndroidManager", "WebViewPurchase", productId);
				}
			});
		}

		@JavascriptInterface
		/** clipboardtext 를 입력 받아 클립 보드에 저장한다 .*/
		public void setClipboard(String clipboardtext) {
			// Runs directly on the JavaScript thread; the clip label is "nw_clip".
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("nw_clip", clipboardtext);
			clipboard.setPrimaryClip(clip);
		}

		@JavascriptInterface
		/** 결제 완료 정보를 유니티로 전달한다.*/
		public void finishPurchase(final String productId, final String token) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both values go as one string joined by "|", for example "gem_100|abc".
					UnityPlayer.UnitySendMessage("AndroidManager", "WebViewFinishPurchase", productId + "|" + token);
				}
			});
		}

		@JavascriptInterface
		/** 현재 웹뷰를 닫고 전달 받은 값을 유니티로 전달한다.*/
		public void innerLink(final String url) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Unlike onWebViewClose, this sends the given url rather than resultData, and
					// sends it even when no popup is attached.
					if (null != popupView) {
						ViewGroup v = (ViewGroup) popupView.getParent();
						v.removeView(popupView);
						popupView = null;
					}
					UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", url);
				}
			});
		}

		/** 결제 결과 콜백과 결과 스크립트 주소. */
		protected NwCallback apiCallback = null;
		/**
		 * Last script built by WebIAPCallback; loadCallbackUrl does nothing while it is empty.
		 */
		protected String mWebCallbackScript = "";
		protected String mJsPurchaseCallback;
		protected String mJsPurchaseFailCallback;

		public PurchaseBridge() {
			// The callback's methods write mWebCallbackScript and then load it into the WebView.
			apiCallback = new WebIAPCallback();
		}

		public void loadCallbackUrl() {
			if(null != webView && !mWebCallbackScript.isEmpty()) {
				webView.loadUrl(mWebCallbackScript);
			}
		}

		/** 결제 성공 결과 자바 스크립트 호출
		 * @param result	결과 텍스트.(스크립트에서 결과 파라메터로 넘기는 값 )
		 * @return 결과 자바 스크립트
		 */
		public String makeJsCallback(String result) {
			// With mJsPurchaseCallback "onBuy" and result "ok" this returns
			// "javascript:onBuy('ok')"; the result is placed between single quotes as given.
			StringBuilder js = new StringBuilder();
			js.append ("javascript:");
			js.append (mJsPurchaseCallback);
			js.append ("('");
			js.append (result);
			js.append ("')");

			return  js.toString();
		}

		/**
		 * Same shape as makeJsCallback but uses the failure callback name, for example
		 * "javascript:onBuyFail('cancel')".
		 */
		public String makeJsErrorCallback(String result) {

			StringBuilder js = new StringBuilder();
			js.append ("javascript:");
			js.append (mJsPurchaseFailCallback);
			js.append ("('");
			js.append (result);
			js.append ("')");

			return  js.toString();
		}

		protected class WebIAPCallback extends NwCallback {
			@Override
			public void onSuccess(String result) {
				// Builds the success script through the activity's mBridge, the bridge created in
				// onCreate, and loads it.
				mWebCallbackScript = mBridge.makeJsCallback(result);
				if(mBridge != null) mBridge.loadCallbackUrl();
			}

			/** 결제가 실패한 경우 .
			 * @param errorData	실행 실패시 오류 정보.
			 */
			@Override
			public void onError(String errorData) {
				// Builds the failure script with the error text and loads it the same way as
				// onSuccess.
				mWebCallbackScript = mBridge.makeJsErrorCallback(errorData);
				if(mBridge != null) mBridge.loadCallbackUrl();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Class.forName runs AsyncTask's static initialization here on the main thread before
			// super.onCreate; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		super.onCreate(savedInstanceState);

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created once and reused by every popup, so stored callback names persist from one popup
		// to the next.
		mBridge = new PurchaseBridge();
		mEventVideoBridge = new EventVideoBridge();
		mNwJavaScriptBridge = new NwJavascriptBridge();
        uriData = this.getIntent().getData();

		// onResume calls this again, and clearing the intent data below keeps the same URI from
		// being parsed twice.
		isNotifications();
	}

	public void isNotifications(){
		if(getIntent() != null) {
			Uri intentUri = getIntent().getData();
			if(intentUri != null) {
				// "tortara" takes priority; otherwise both from and mv must be non-empty, so
				// "?from=push&mv=shop" yields "from|" followed by a JSON object holding both
				// values.
				String url = intentUri.getQueryParameter("tortara");
				if(url != null && !url.isEmpty()) {
					ALARM_DATA = url;
				} else {
					String from = intentUri.getQueryParameter("from");
					String mv   = intentUri.getQueryParameter("mv");
					if(from != null && !from.isEmpty() && mv != null && !mv.isEmpty()) {
						StringBuilder sb = new StringBuilder("from|");
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("from", from);
							jsonObject.put("mv", mv);

							sb.append(jsonObject);
							ALARM_DATA = sb.toString();
						} catch (JSONException ignore) {}
					}
				}
			}

			// The notice carries no payload, so Unity must fetch the data with onAlarmStart; it is
			// sent on each call while ALARM_DATA is still unconsumed.
			if(!ALARM_DATA.isEmpty()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UnityPlayer.UnitySendMessage("AndroidManager", "OnAlarmNotice", "");
					}
				});
				// Clearing the data means only a new intent, installed by onNewIntent, is parsed
				// on the next onResume.
				getIntent().setData(null);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onPPActivityResult(requestCode, resultCode, data);
	}

	/** PPCallbackManager 가 있으면 리플렉션으로 onActivityResult 를 전달한다. */
	protected boolean onPPActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Looked up by reflection so the class is optional; a missing class or method throws
			// and is caught, returning false, and invoke with null needs a static method.
			Class<?> callbackManager = Class.forName("com.brareno.base.manager.PPCallbackManager");
			Method method = callbackManager.getMethod("onActivityResult", int.class, int.class, Intent.class);
			if (method == null) {
				return false;
			}
			Object result = method.invoke(null, requestCode, resultCode, data);
			if (result != null && result instanceof Boolean) {
				return (Boolean) result;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the isNotifications call in the following onResume read
		// the new data.
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

        isNotifications();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}



	@Override
	protected void onDestroy() {
		// Empties the Unity player's frame layout before super.onDestroy runs.
		mUnityPlayer.getFrameLayout().removeAllViews();
		super.onDestroy();

		if (null != screenOffReceiver) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}

		if (null != unlockReceiver) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
	}

	public String setLauncherData(){
	    if(uriData != null) {
            return uriData.toString();
        } else {
            return "";
        }
    }

    public void onAppLink(final String packageName, final String url, final String keyMetaData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a launch intent for the package, the url is opened through onOpenStore
                // instead.
                Intent appLinkIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (null == appLinkIntent) {
                    onOpenStore(url);
                    return;
                }

				try {
					startActivity(appLinkIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "해당 페이지를 열 수 없습니다.\n문제가 지속될 경우 고객센터로 문의해 주세요.", Toast.LENGTH_SHORT).show();
				}
            }
        });
    }

    public void onOpenStore(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure to parse or start the intent ends in a long toast instead of an
                    // exception.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "해당 페이지를 열 수 없습니다.\n문제가 지속될 경우 고객센터로 문의해 주세요.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onOpenBrowser(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The browser package is only checked for a launch intent; the link itself is then
                // sent as an explicit VIEW intent to that package, and a toast is shown if it is
                // absent.
                Intent browser = getPackageManager().getLaunchIntentForPackage("com.android.chrome");

                if (null != browser) {
                    browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(url));
                    browser.setPackage("com.android.chrome");
                    startActivity(browser);
                } else {
                    Toast.makeText(getApplicationContext(), "크롬 브라우저에서만 이벤트 참여가 가능합니다.\n크롬 앱을 설치하고 사용 설정을 확인해 주세요", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void shareFileIntent(final String filePath) {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A missing file is ignored silently.
				File file = new File(filePath);
				if (file.exists() == false) {
					return;
				}

				// The authority must match a FileProvider declared with this name, or
				// getUriForFile throws.
				String authority = getApplicationContext().getPackageName() + ".fileprovider";
				Uri fileUri = FileProvider.getUriForFile(activity, authority, file);

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				// Lets the receiving app read the content URI; the type stays "text/plain"
				// whatever the file holds.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Intent shareIntent = Intent.createChooser(sendIntent, "작업선택");
				startActivity(shareIntent);
			}
		});
	}

	public void onOpenWebView(final String _url, final String _title, final String _resultData, final String _backkeyEnabled, final String orientation) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {

		// Fields are set on the calling thread before the UI runnable reads them.
		this.url = _url;
		title = _title;
		resultData = _resultData;
		backKeyEnabled = true;

		if(_backkeyEnabled != null){
			// For example "BackKey" or "backkey" hides the exit button, and any other value or
			// null keeps it.
			if(_backkeyEnabled.toLowerCase().equals("backkey")){
				backKeyEnabled = false;
			}
		}

		// The popup is attached to Unity's current activity rather than through this instance's
		// own content.
		final Activity unityActivity = UnityPlayer.currentActivity;

		runOnUiThread(new Runnable() {
			@SuppressLint("addJavascriptInterface")
			@Override
			public void run() {

				// A call while a popup is open reuses it, loading the new URL into the same
				// WebView and registering the bridges again.
				if(popupView == null) {
					LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// 위젯 코드 인플레이션
					popupView = inflater.inflate(R.layout.nwwebview_event, null);
					// (레이아웃에 영역 확보를 위해 LayoutParams 지정)
					unityActivity.addContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}

				// 웹뷰
				webView = (WebView) popupView.findViewById(R.id.nwWebView_webView);

				progressBar = (ProgressBar) findViewById(R.id.nwWebView_progressBar);
				indicatorView = (ProgressBar)findViewById(R.id.nwWebView_indicatorView);

				/* 웹뷰 초기화 */
				webView.getSettings().setJavaScriptEnabled(true);					// JS 허용
				webView.getSettings().setLoadWithOverviewMode(true);				// 웹뷰 이미지 자동 리사이징
				webView.getSettings().setUseWideViewPort(true);						// 화면 비율 허용
				// Together with clearCache in onPageFinished, each page is fetched from the
				// network rather than from cache.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				webView.setBackgroundColor(Color.parseColor("#222430"));

				((LayerDrawable) (progressBar.getProgressDrawable())).getDrawable(2).setColorFilter(Color.parseColor("#222430"), PorterDuff.Mode.SRC_IN);

				// Pages reach the bridges as webPurchase, webAdColony and NwJavascriptBridge, for
				// example webPurchase.purchase(id, okName, failName).
				webView.addJavascriptInterface(mBridge, "webPurchase");
				webView.addJavascriptInterface(mEventVideoBridge, "webAdColony");
				webView.addJavascriptInterface(mNwJavaScriptBridge, "NwJavascriptBridge");

				webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

				webView.setWebChromeClient(new NwWebChromClient());
				webView.setWebViewClient(new NwWebViewClient());

				webView.requestFocus(View.FOCUS_DOWN);
				webView.loadUrl(_url);

				// The exit button closes the popup and reports resultData; otherwise it is removed
				// from the layout and cannot be clicked.
				if(backKeyEnabled) {
					exitButton = findViewById(R.id.nwWebView_buttonExit);
					exitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onWebViewClose();
						}
					});
				} else {
					exitButton = findViewById(R.id.nwWebView_buttonExit);
					exitButton.setEnabled(false);
					exitButton.setClickable(false);
					exitButton.setVisibility(View.GONE);
				}
				titleView = popupView.findViewById(R.id.nwWebView_txt_title);
				// "kGuide" and "kEvent" pick string resources, "kNoTopView" hides the top bar and
				// leaves the title unset, other non-empty text is shown as is, and null or empty
				// falls back to the event title.
				if("kGuide".equals(_title)) {
					titleView.setText(getString(R.string.title_guide));
				} else if("kEvent".equals(_title)) {
					titleView.setText(getString(R.string.title_event));
				} else if("kNoTopView".equals(_title)) {
					findViewById(R.id.nwWebView_topView).setVisibility(View.GONE);
				} else if(_title != null && !_title.isEmpty()) {
					titleView.setText(_title);
				} else {
					titleView.setText(getString(R.string.title_event));
				}
			}
		});
	}

	public void onWebViewClose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only acts while a popup is attached, so repeated calls send OnResult once.
				if(popupView != null) {
					ViewGroup v = (ViewGroup) popupView.getParent();
					v.removeView(popupView);
					popupView = null;

					UnityPlayer.UnitySendMessage("AndroidManager", "OnResult", resultData);
				}
			}
		});
	}

	/** 광고 시청 결과를 웹뷰의 자바 스크립트로 전달 한다.*/
	public void onVideoAdResult(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because finishVideo calls webView.loadUrl, and WebView
				// methods must run on that thread.
				if(mEventVideoBridge != null) {
					mEventVideoBridge.finishVideo(error);
				}
			}
		});
	}

	/** 인앱 결제 결과를 웹뷰의 콜백으로 전달 한다.*/
	public void onWebViewPurchaseResult(final String error, final String code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mBridge != null) {
					// Only the exact text "true" counts as success; in both cases the first
					// argument is the text passed to the page callback.
					if("true".equals(code)) {
						mBridge.apiCallback.onSuccess(error);
					} else {
						mBridge.apiCallback.onError(error);
					}
				}
			}
		});
	}

	/**
	 * 알람으로 전달된 데이터를 한 번 꺼내고 비운다.
	 * @return	ALARM_DATA, 없으면 null.
	 */
	public String onAlarmStart() {
		// One-shot read: the value is returned and cleared, and null rather than an empty string
		// means nothing is waiting.
		if(ALARM_DATA != null && !ALARM_DATA.isEmpty()) {
			String data = ALARM_DATA;
			ALARM_DATA = "";
			return data;
		}
		return null;
	}

	/** 화면이 켜질 때 처리 함수 .
	 */
	protected class ScreenUnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_USER_PRESENT arrives after the user unlocks; onResume is called directly,
			// re-running isNotifications, and the receiver then unregisters itself.
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				// 화면이 켜질때의 처리.
				onResume ();
				if ( null != unlockReceiver ) {
					unregisterReceiver (unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}

	/**
	 * 화면이 꺼질 때 처리 함수.
	 */
	protected class ScreenOffReceiver extends BroadcastReceiver {
		/**
		 * Same string as Intent.ACTION_SCREEN_OFF.
		 */
		public final static String Screenoff = "android.intent.action.SCREEN_OFF";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters before checking the action, so the first broadcast of any kind ends this
			// receiver's registration.
			if ( null != screenOffReceiver) {
				unregisterReceiver (screenOffReceiver);
				screenOffReceiver = null;
			}

			if(intent.getAction ().equals(Screenoff)) {
				// 화면이 꺼질때의 처리.
				onPause ();
			}
		}
	}

	// 웹뷰 페이지 로딩과 URL 처리
	protected class NwWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// clearCache(true) also deletes the disk cache after every finished page.
			view.clearCache(true);
			progressBar.setVisibility(View.GONE);
			indicatorView.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Both indicators show when a page starts and hide on finish or error.
			progressBar.setVisibility(View.VISIBLE);
			indicatorView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// This overload can fire for subresources as well as the main page, so an error on any
			// resource hides the indicators.
			Log.d("Unity", "NwAndroidPlugin. onReceivedError. " + request + " " + error);
			super.onReceivedError(view, request, error);
			progressBar.setVisibility(View.GONE);
			indicatorView.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is stopped and true is returned, so the WebView never follows a
			// link by itself; ordinary URLs are loaded again explicitly at the end.
			view.stopLoading();

			// A URL that merely contains this text but has another scheme is logged and dropped
			// without loading.
			if(url.contains("npsusl")){
				try {
					Uri rmUri = Uri.parse(url);

					if (!rmUri.getScheme().equals("npsusl")) {
						Log.w("Unity", "WebView scheme is NOT npsusl. scheme: " + rmUri.getScheme());
						return true;
					}

					String nwUrl      = null;
					String nwPackage  = null;
					String query      = null;

					switch (rmUri.getHost()) {
						case "onWebViewClose":			// reload
							query = rmUri.getQueryParameter("reload");
							if(query != null && !query.isEmpty()){
								resultData = rmUri.getQueryParameter("reload");
							}
							onWebViewClose();
							break;

						case "onOpenBrowser":			// url
							String[] browser = rmUri.getQuery().split("url=");
							nwUrl = browser[1];
							if (nwUrl != null && !nwUrl.isEmpty())
							{
								onOpenBrowser(browser[1]);
							}
							break;
						case "onAppExit":				// 아무런 파라미터 없음
							resultData = "AppExit";
							onWebViewClose();
							break;
						case "onMoveGame":				// packagename, url
							nwPackage = rmUri.getQueryParameter("packagename");
							nwUrl = rmUri.getQueryParameter("url");
							// Falls back to opening url when the package has no launch intent.
							onAppLink(nwPackage,nwUrl,"");
							break;
						case "onOpenBrowserAppExit":	// url
							// Closing with "AppExit" is posted before the browser launch, so Unity
							// gets OnResult first.
							resultData = "AppExit";
							onWebViewClose();

							String[] browserAppExit = rmUri.getQuery ().split ("url=");
							nwUrl = browserAppExit[1];
							if (nwUrl != null && !nwUrl.isEmpty ())
							{
								onOpenBrowser (browserAppExit[1]);
							}
							break;
						default:
							Log.w("Unity", "WebView Unknown Host: " + rmUri.getHost());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.contains("market://details?id=")) {

				// Store links are handed to whichever app handles the VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

			} else if (url.contains("intent:")) {

				try {
					// Component and selector are cleared so only the package, action and data
					// choose the target; an installed package gets the parsed intent, otherwise
					// its store page opens.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.setComponent(null);
					intent.setSelector(null);
					String packageName = intent.getPackage();
					Intent pIntent = getPackageManager().getLaunchIntentForPackage(packageName);
					if(pIntent != null) {
						// 앱이 설치되어있는 경우 해당 앱의 URL Scheme으로 연결
						startActivity(intent);
					} else {

						// 앱이 설치되어있지 않은 경우 마켓으로 이동
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + packageName));
						startActivity(marketIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other URL is loaded again in the same WebView.
				view.loadUrl(url);
			}
			return true;
		}
	}

	protected class NwWebChromClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Feeds the 0 to 100 load progress into the horizontal bar.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}


}
