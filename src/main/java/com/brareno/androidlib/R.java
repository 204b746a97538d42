package com.brareno.androidlib;

public final class R {
    private R() {}

    public static final class bool {
        public static int pp_facebook_collect_adid                     = 2131034121;

        public static int pp_facebook_enable_app_event                 = 2131034122;

        public static int pp_facebook_enable_auto_init                 = 2131034123;

        private bool() {
        }
    }
    
    public static final class string {
        public static int gcm_defaultSenderId = 2131951888;

        public static int google_api_key = 2131951889;

        public static int google_app_id = 2131951890;

        public static int pp_app_id                                    = 2131952378;

        public static int pp_app_key                                   = 2131952381;

        public static int pp_app_secret                                = 2131952383;

        public static int pp_facebook_app_id                           = 2131952440;

        public static int pp_facebook_client_token                     = 2131952441;

        public static int pp_google_app_id                             = 2131952460;

        public static int pp_kakao_app_key                             = 2131952463;

        public static int pp_kakao_app_scheme                          = 2131952464;

        public static int pp_naver_app_id                              = 2131952511;

        public static int pp_naver_app_name                            = 2131952512;

        public static int pp_naver_app_secret                          = 2131952513;

        public static int project_id = 2131952619;

        private string() {
        }
    }
}
