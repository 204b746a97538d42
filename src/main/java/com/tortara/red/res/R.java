package com.tortara.red.res;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int gcm_game_icon = 0x7f080208;
        public static int gcm_notification_icon = 0x7f080209;
        public static int gcm_notification_large_icon = 0x7f08020a;

    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f130024;
        public static int gcm_defaultSenderId = 0x7f130110;
        public static int google_api_key = 0x7f130111;
        public static int google_app_id = 0x7f130112;
        public static int marble_alarm_msg = 0x7f130140;
        public static int pp_app_id = 0x7f1302fa;
        public static int pp_app_key = 0x7f1302fd;
        public static int pp_app_secret = 0x7f1302ff;
        public static int pp_facebook_app_id = 0x7f130338;
        public static int pp_facebook_client_token = 0x7f130339;
        public static int pp_google_app_id = 0x7f13034c;
        public static int pp_kakao_app_key = 0x7f13034f;
        public static int pp_kakao_app_scheme = 0x7f130350;
        public static int pp_naver_app_callback = 0x7f13037e;
        public static int pp_naver_app_id = 0x7f13037f;
        public static int pp_naver_app_name = 0x7f130380;
        public static int pp_naver_app_secret = 0x7f130381;
        public static int project_id = 0x7f1303eb;

    }
}
