package com.brareno.sns.fragment.facebook;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

import java.util.List;

/**
 * 페이스북 로그인 처리
 */
public class PPFacebookLoginFragment extends PPFacebookFragment implements FacebookCallback<LoginResult> {
	private CallbackManager mCallbackManager;

	// 1. 페이스북으로 로그인을 시도할 APP ID 등 각종 Object 초기화
	@Override
	protected void initialize() {
		super.initialize();
		// This runs before run(), which registers the callback on this manager.
		mCallbackManager = CallbackManager.Factory.create();
	}

	// 2. 페이스북 로그인과 관련된 핵심 적인 작업 진행
	@Override
	protected boolean run() {
		LoginManager loginManager = LoginManager.getInstance();
		// The callback is registered before login starts, so the result comes back to this
		// fragment.
		loginManager.registerCallback(mCallbackManager, this);

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A null or expired token starts an interactive login that asks only for "email". A valid
		// current token is returned without a prompt.
		if (accessToken == null || accessToken.isExpired()) {
			loginManager.logInWithReadPermissions(this, mCallbackManager, List.of("email"));
		} else {
			// 유효한 토큰이 있으면 바로 결과로 전달
            onSuccess(accessToken);
        }
		return true;
	}

	// 3. 작업이 진행된 결과에 대한 callback
	@Override
	public void onSuccess(LoginResult loginResult) {
		onSuccess(loginResult.getAccessToken());
	}

	/**
	 * The JSON holds the provider, the app id with its prefix stripped, the Facebook user id and
	 * the token string.
	 */
	private void onSuccess(AccessToken accessToken) {
        // 로그인 성공시 facebook으로 부터 받은 데이터를 결과로 전달
        SnsLoginInfo loginInfo = new SnsLoginInfo(getSnsProvider(),mSnsAppId);
		loginInfo.setId(accessToken.getUserId());
		loginInfo.setAccessToken(accessToken.getToken());
		String result = PPGsonManager.getInstance().toJson(loginInfo);
		super.onSuccess(result);
    }

	@Override
	public void onCancel() {
		super.onCancel();
	}

	@Override
	public void onError(FacebookException e) {
		onFail(new PPSnsException(getSnsProvider(), e.getMessage(), e));
	}
}
