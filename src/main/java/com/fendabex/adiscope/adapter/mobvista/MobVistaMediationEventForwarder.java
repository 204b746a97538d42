/*
 * Turns MBridge SDK callbacks into calls on the mediation framework's adapter listeners. Each SDK
 * listener is created once, stored in a base-class field, and reused on later calls. Init success
 * or failure becomes initAdapterListener.onResultInit. Load results go to loadAdapterListener, and
 * show, reward, click and close events go to showAdapterListener. Each call is skipped while its
 * target listener field is null.
 */
package com.fendabex.adiscope.adapter.mobvista;

import android.app.Activity;
import android.os.Bundle;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.mediation.AbsMediationEventForwarder;
import com.fendabex.adiscope.reward.RewardItem;
import com.fendabex.adiscope.util.OpenLogger;

public class MobVistaMediationEventForwarder extends AbsMediationEventForwarder<SDKInitStatusListener, RewardVideoListener, Void, Void>
{
    public MobVistaMediationEventForwarder(Activity activity)
    {
        super(activity);
    }

	@Override
	public void setUnitId(String unitId)
	{
		mUnitId = unitId;
	}

	@Override
    public SDKInitStatusListener getNetworkInitListener()
    {
		// Created on the first call only, so every later call reuses the same instance.
		if(networkInitListener == null)
		{
			networkInitListener = new SDKInitStatusListener()
			{
				@Override
				public void onInitSuccess()
				{
					if(initAdapterListener != null)
						initAdapterListener.onResultInit(true);
		        }

				@Override
				public void onInitFail(String s)
				{
					// The SDK's failure text is not passed on, only false.
					if(initAdapterListener != null)
						initAdapterListener.onResultInit(false);
		        }
			};
		}

        return super.getNetworkInitListener();
    }

	@Override
    public RewardVideoListener getNetworkLoadListener()
    {
		if(networkLoadListener == null)
		{
			networkLoadListener = new RewardVideoListener()
			{
				@Override
				public void onLoadSuccess(MBridgeIds rewardInfo)
				{
					// This callback only logs. onVideoLoadSuccess is the one that reports a
					// successful load.
					OpenLogger.logw("Mobvista.RewardVideoListener.onLoadSuccess : " + rewardInfo.getPlacementId());
				}

				@Override
				public void onVideoLoadFail(MBridgeIds rewardInfo, String errorMsg)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadFail no isLoaded");

					if(loadAdapterListener != null)
					{
						Bundle bundle = new Bundle();
						bundle.putString("network_desc", errorMsg);

						int errorCode = AdiscopeNetworkResult.RESULT_COMMON_FAIL;
						// For example, "x EXCEPTION_RETURN_EMPTY" gives an index above 0 and so
						// RESULT_NO_FILL, while a message equal to the suffix gives index 0 and
						// stays RESULT_COMMON_FAIL.
						if(errorMsg.lastIndexOf(MobVistaAdapter.MOBVISTA_NO_FILL_ERROR_MSG_SUFFIX) > 0)
						{
							errorCode = AdiscopeNetworkResult.RESULT_NO_FILL;
						}
						bundle.putInt("result", errorCode);
						// The bundle carries the raw SDK message under "network_desc" and the
						// chosen code under "result".
						loadAdapterListener.onFailedLoad(AdiscopeError.MEDIATION_ERROR, bundle);
					}
				}

				@Override
				public void onVideoLoadSuccess(MBridgeIds rewardInfo)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onVideoLoadSuccess : " + rewardInfo.getPlacementId());

					if(loadAdapterListener != null)
					{
						loadAdapterListener.onSuccessLoad();
					}
				}

				@Override
				public void onShowFail(MBridgeIds rewardInfo, String errorMsg)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onShowFail : " + errorMsg);

					if(showAdapterListener != null)
					{
						Bundle bundle = new Bundle();
						bundle.putString("network_desc", errorMsg);
						showAdapterListener.onAdShowFailed(AdiscopeError.MEDIATION_ERROR, bundle);
					}
				}

				@Override
				public void onAdShow(MBridgeIds rewardInfo)
				{
					if(showAdapterListener != null)
					{
						showAdapterListener.onAdOpened();
					}
				}

				@Override
				public void onAdClose(MBridgeIds rewardInfo, RewardInfo reward)
				{
					if(showAdapterListener != null)
					{
						// A reward is reported only for a completed view, and it is always sent
						// before onAdClosed.
						if(reward.isCompleteView())
						{
							showAdapterListener.onRewarded(new RewardItem() {
								@Override
								public String getType()
								{
									return reward.getRewardName();
								}

								@Override
								public long getAmount()
								{
									// Parses the amount string on each call, so a non-numeric
									// amount throws NumberFormatException.
									return Long.parseLong(reward.getRewardAmount());
								}
							});
						}

						// Close is reported whether or not a reward was sent.
						showAdapterListener.onAdClosed();
					}
				}

				@Override
				public void onVideoComplete(MBridgeIds rewardInfo)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onVideoComplete placementId: " + rewardInfo.getPlacementId() + ", unitId: " + rewardInfo.getUnitId());
				}

				@Override
				public void onEndcardShow(MBridgeIds rewardInfo)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onEndcardShow placementId: " + rewardInfo.getPlacementId() + ", unitId: " + rewardInfo.getUnitId());
				}

				@Override
				public void onVideoAdClicked(MBridgeIds rewardInfo)
				{
					OpenLogger.logw("Mobvista.RewardVideoListener.onVideoAdClicked placementId: " + rewardInfo.getPlacementId() + ", unitId: " + rewardInfo.getUnitId());

					if(showAdapterListener != null)
					{
						showAdapterListener.onAdClick();
					}
				}
			};
		}

        return networkLoadListener;
    }
}
