/*
 * Base fragment that runs one SNS action inside a host activity, hands the outcome back as that
 * activity's result and finishes it. On first creation, onCreate reads the app ID from a string
 * resource named by the subclass and fails at once if it is missing; otherwise it calls
 * initialize() and then run(). On recreation it only restores the saved ID and runs neither again.
 * Subclasses report through onSuccess, onFail or onCancel: success puts a string under "value"
 * with RESULT_OK, while failure and cancel put an exception under "exception" with
 * RESULT_CANCELED.
 */
package com.brareno.sns.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brareno.app.util.PPAppUtil;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPInitException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.model.SnsProvider;

/**
 * {@link PPFacebookFragment} , {@link PPGoogleFragment} 가 상속 받는 class 입니다.<br>
 * 내부에서 실제로 각 SNS를 연결하는 Fragment 에서 코드가 실행됩니다.
 */
public abstract class PPSnsFragment extends Fragment {

	protected static final PPLogger logger = PPLoggerFactory.getLogger(PPSnsFragment.class);

    /**
     * Saved under "snsAppId" in onSaveInstanceState, so any change a subclass makes in initialize
     * (such as the Facebook prefix strip) is what a recreated fragment restores.
     */
    protected String mSnsAppId;

    /**
	 * get sns provider
	 *
	 * @return SnsProvider 로 sns provider 리턴
	 */
	public abstract SnsProvider getSnsProvider();

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("snsAppId",mSnsAppId);

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored fragment skips initialize and run, so a flow already in progress is not
		// started a second time.
		if (savedInstanceState != null) {
			mSnsAppId = savedInstanceState.getString("snsAppId");
		} else {
			// CHECK AppID
			mSnsAppId = getSnsAppId();
			// A missing resource ends the activity with PPInitException, and the return keeps
			// initialize and run from seeing a null ID.
			if (mSnsAppId == null) {
				onFail(new PPInitException(String.format("Invalid %s App Id in strings.xml.xml, insert string %s", getSnsProvider().name(), getResourceAppId())));
				return;
			}
			initialize();
			run();
		}
	}

	@Nullable
	protected String getSnsAppId() {
		return PPAppUtil.getString(requireContext(), getResourceAppId());
	}

	protected abstract String getResourceAppId();

	protected abstract void initialize();

	protected abstract boolean run();

	/**
	 * The result may be null, as the logout fragments pass, and the extra is then null.
	 */
	protected void onSuccess(String result) {
		logger.d("onSuccess : " + result);
		Intent intent = new Intent();
		intent.putExtra("value", result);
		requireActivity().setResult(Activity.RESULT_OK, intent);
		requireActivity().finish();
	}

	protected void onFail(PPException e) {
		logger.d("onFail : " + e.getErrorMsg());
		Intent intent = new Intent();
		intent.putExtra("exception", e);
		requireActivity().setResult(Activity.RESULT_CANCELED, intent);
		requireActivity().finish();
	}

	protected void onCancel() {
		logger.d("onCancel");
		Intent intent = new Intent();
		// Cancel shares the "exception" key and RESULT_CANCELED with onFail, so a caller tells the
		// two apart only by the exception type.
		PPCancelException cancelException = new PPCancelException();
		intent.putExtra("exception", cancelException);
		requireActivity().setResult(Activity.RESULT_CANCELED, intent);
		requireActivity().finish();
	}
}
