package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.badge.PPBadge;
import com.brareno.badge.internal.PPBadgeImpl;
import com.brareno.base.PPBase;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Handles boot, local push, push click and badge broadcasts, passing each to the matching push or
 * badge implementation.
 */
public class PPReceiver extends BroadcastReceiver {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPReceiver.class);

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.d("receive action : %s", intent.getAction());

        // 각종 정보를 가져오기 위해 PPBase 초기화를 먼저 한다
        PPBase.Factory.getInstance().initialize(context);

        // Every branch runs inside this try, so a failure in push or badge handling is only logged
        // and never leaves onReceive.
        try {
            // The constant is on the left so an intent with no action is safe; an action matching
            // none of the four strings is ignored. Missing push_id and badge_count extras default
            // to 0.
            if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 디바이스 부팅 후에 동작해야하는 작업들을 여기서 처리
                // 푸시 재등록
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).reRegisterPush(context);
                ((PPBadgeImpl) PPBadge.Factory.getInstance()).reRegisterBadge(context);
            } else if ("com.brareno.push.local".equals(intent.getAction())) {
                // 로컬 푸시 수신시 메시지 내용을 Notification 처리후, 요청했던 Local Push 로컬저장소에서 삭제한다.
                ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(context, intent.getStringExtra("message"), "local");
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).removePushMsg(intent.getIntExtra("push_id", 0));
            } else if ("com.brareno.push.click".equals(intent.getAction())) {
                // 푸시 클릭후의 작업들을 여기서 처리
                // 1. 푸시의 클릭 interface를 호출한다.
                ((PPPushImpl) PPPush.Factory.getInstance()).clickPush(context, intent.getStringExtra("push_click_info"));
            } else if("com.brareno.badge".equals(intent.getAction())) {
                ((PPBadgeImpl) PPBadge.Factory.getInstance()).notifyBadgeCount(context, intent.getIntExtra("badge_count", 0));
            }
        } catch (Exception e) {
            // 에러가 날경우라도 상위 App에 영향이 없도록 Receiver단에서 Catch처리한다.
            logger.e("Receiver Error : ", e);
        }
    }
}
