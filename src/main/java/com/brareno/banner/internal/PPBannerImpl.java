/*
 * Runs the maintenance and promotion banner flows and keeps a hide schedule for each banner. Each
 * flow fetches data through PPBannerApi. When something must be shown, it starts PPActivity
 * hosting PPBannerFragment or PPWebCloseFragment with startActivityForResult, using the id from
 * PPCallbackManager.registerCallback as the request code. The game maintenance check runs first,
 * and the Pmang check runs only when the game check fails without a cancel. The hide schedule is a
 * JSON map from banner id to the next day a banner may show; it is stored in PPDataCacheManager
 * and updated by the fragment through addBannerTodayHide.
 */
package com.brareno.banner.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPActivity;
import com.brareno.app.PPApp;
import com.brareno.banner.PPBanner;
import com.brareno.banner.api.PPBannerApi;
import com.brareno.banner.api.PPBannerBypassApi;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.api.model.Inspection;
import com.brareno.banner.fragment.PPBannerFragment;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.device.PPDevice;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPBannerImpl implements PPBanner {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPBannerImpl.class);

    /**
     * Cache key for the JSON map from banner id to the first day that banner may pop up again.
     */
    private static final String KEY_BANNER_TODAY_HIDE = "KEY_BANNER_TODAY_HIDE";

    @Override
    public void checkMaintenanceBanner(Activity activity, PPCallback<Void> callback) {
        logger.i("checkMaintenance");

        // Only onFail is overridden, so a successful game check never reaches the Pmang check
        // below.
        checkGameMaintenance(activity, new PPCallback<Void>(callback) {
            @Override
            public void onFail(PPException e) {
                // Cancel
                if (e instanceof PPCancelException) {
                    // A cancel means the game maintenance banner was shown and the device is not
                    // exempt, so the caller gets a -1 failure naming that banner.
                    super.onFail(new PPException(-1, "Game Maintenance Banner"));

                } else {
                    // Any other failure falls through to the Pmang maintenance check.
                    checkPmangMaintenance(activity, new PPCallback<Void>(mCallback) {
                        @Override
                        public void onFail(PPException e) {
                            // Fails the caller and then ends the app's own process, so nothing in
                            // this flow continues afterwards.
                            super.onFail(new PPException(-1, "PP Maintenance Banner"));

                            logger.d("SampleApp was killed because of PP Maintenance Banner");
                            Process.killProcess(Process.myPid());
                        }
                    });
                }

            }
        });
    }

    @Override
    public void openPromotionBanner(Activity activity, String payload, PPCallback<Void> callback) {
        logger.i("openPromotionBanner, payload : %s", payload);

        requestPromotionBanner(payload, new PPCallbackWrapped<Void, List<Banner>>(callback) {
            @Override
            public void onSuccess(List<Banner> banners) {
                // No banners, or all of them filtered out by searchBanner, counts as success so
                // the caller can proceed.
                if (banners == null || banners.isEmpty()) {
                    super.onOriginalSuccess(null);
                    return;
                }

                // start PPBannerFragment
                Intent intent = new Intent(activity, PPActivity.class);
                intent.putExtra("content", PPBannerFragment.class.getName());
                // The fragment parses this JSON array from its "banners" argument.
                intent.putExtra("bundle", new PPArguBundle()
                        .putString("banners", PPGsonManager.getInstance().toJson(banners))
                        .getBundle());
                // The request code is the registered callback's id; the wrapper around mOriginal
                // carries the screen's result to the original caller.
                activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<>(mOriginal)));
            }

            @Override
            public void onFail(PPException e) {
                logger.e("cannot load banners : ", e);

                // A failed request is logged but reported as success with null, so promotion
                // banners never block the caller.
                super.onOriginalSuccess(null);
            }
        });
    }

    private void requestPromotionBanner(String payload, PPCallback<List<Banner>> callback) {
        PPBannerApi.requestBanner(payload, new PPCallback<List<Banner>>(callback) {
            @Override
            public void onSuccess(List<Banner> banners) {
                // Filters the raw API list through the single-banner and hide rules before the
                // caller sees it.
                mCallback.onSuccess(searchBanner(banners));
            }
        });
    }

    private void checkPmangMaintenance(Activity activity, PPCallback<Void> callback) {
        logger.i("checkPmangMaintenance");

        PPBannerApi.requestPmangMaintenance(new PPCallbackWrapped<Void, Inspection>(callback) {
            @Override
            public void onSuccess(Inspection inspection) {
                // Nothing is shown when there is no inspection, it is not open, or isDisableApps
                // returns true for this app's id as a string.
                if (inspection == null || inspection.getOpenYn() != YN.Y || inspection.isDisableApps(Long.toString(PPApp.getAppId()))) {
                    super.onOriginalSuccess(null);
                    return;
                }

                // start PPWebCloseFragment
                Intent intent = new Intent(activity, PPActivity.class);
                // Shows the notice URL in a plain web-close screen rather than the banner
                // fragment.
                intent.putExtra("content", PPWebCloseFragment.class.getName());
                intent.putExtra("bundle", new PPArguBundle()
                        .putString("address", inspection.getNotiUrl())
                        .getBundle());
                activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<>(mOriginal)));
            }

            @Override
            public void onFail(PPException e) {
                // A failed request is treated as no maintenance.
                super.onOriginalSuccess(null);
            }
        });
    }

    private void checkGameMaintenance(Activity activity, PPCallback<Void> callback) {
        logger.i("checkGameMaintenance");

        PPBannerApi.requestGameMaintenance(new PPCallbackWrapped<Void, Banner>(callback) {
            @Override
            public void onSuccess(Banner banner) {
                // A missing banner or an id of 0 means there is no game maintenance.
                if (banner == null || banner.getAppBannerId() == 0) {
                    super.onOriginalSuccess(null);
                    return;
                }

                // Wrapped in a one-element list because the fragment always parses an array.
                String bannerJson = PPGsonManager.getInstance().toJson(List.of(banner));

                // start PPBannerFragment
                Intent intent = new Intent(activity, PPActivity.class);
                intent.putExtra("content", PPBannerFragment.class.getName());
                intent.putExtra("bundle", new PPArguBundle()
                        .putString("banners", bannerJson)
                        .getBundle());
                // Once the banner screen reports success, the server decides whether this device
                // may go on: true succeeds, while false or a request error becomes a
                // PPCancelException, which checkMaintenanceBanner turns into its "Game Maintenance
                // Banner" failure.
                activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(mOriginal) {
                    @Override
                    public void onSuccess(Object o) {
                        PPBannerBypassApi.checkInspectionBypass(PPDevice.Factory.getInstance().getUdid(),
                                new PPCallbackWrapped<Void, Boolean>(callback) {
                                    @Override
                                    public void onSuccess(Boolean bypass) {
                                        if (bypass) {
                                            super.onOriginalSuccess(null);
                                        } else {
                                            mOriginal.onFail(new PPCancelException());
                                        }
                                    }

                                    @Override
                                    public void onFail(PPException e) {
                                        logger.e("Failed to check banner bypass: " + e.getMessage());
                                        mOriginal.onFail(new PPCancelException());
                                    }
                                });
                    }
                }));
            }
        });
    }

    private List<Banner> searchBanner(List<Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return new ArrayList<>();
        }

        List<Banner> list = new ArrayList<>();
        Map<Long, Long> todayHideList = getBannerTodayHideList();

        for (Banner banner : banners) {
            // A banner with singleYn Y is returned alone, dropping anything collected so far and
            // ignoring the hide map; e.g. [A, B(single), C] gives [B].
            if (banner.getSingleYn() == YN.Y) {
                list.clear();
                list.add(banner);
                return list;
            }

            // Otherwise banners keep their order and pass only if canPopupBanner allows them.
            if (canPopupBanner(todayHideList, banner.getAppBannerId())) {
                list.add(banner);
            }
        }

        return list;
    }

    private Map<Long, Long> getBannerTodayHideList() {
        String json = PPDataCacheManager.getString(KEY_BANNER_TODAY_HIDE, null);

        // A missing or empty cache entry gives a fresh mutable map.
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();

        } else {
            return PPGsonManager.getInstance().fromJson(json, new TypeToken<Map<Long, Long>>() {
            }.getType());
        }

    }

    private boolean canPopupBanner(Map<Long, Long> todayHideList, long appBannerId) {
        Long nextPopupDay = todayHideList.get(appBannerId);

        // A banner that was never hidden can always show.
        if (nextPopupDay == null) {
            return true;
        }

        // The hide period is over: drop the entry and show the banner again.
        if (nextPopupDay <= PPDateUtil.getTodayDay()) {
            todayHideList.remove(appBannerId);
            // Persists the removal at once; searchBanner passes this same map to later checks in
            // its loop, so they see the change.
            PPDataCacheManager.putString(KEY_BANNER_TODAY_HIDE, PPGsonManager.getInstance().toJson(todayHideList));

            return true;
        }

        // The stored day is still ahead of today; e.g. a stored 12 with today 10 keeps the banner
        // hidden, while today 12 would show it.
        return false;
    }

    /**
     * Called by PPBannerFragment with PPDateUtil.getNextNDay(hideDays); a repeat call for the same
     * id overwrites the earlier day.
     */
    public void addBannerTodayHide(long appBannerId, long hideDay) {
        Map<Long, Long> todayHideList = getBannerTodayHideList();
        todayHideList.put(appBannerId, hideDay);

        PPDataCacheManager.putString(KEY_BANNER_TODAY_HIDE, PPGsonManager.getInstance().toJson(todayHideList));
    }
}
