package com.tortara.games.NwAndroidPlugin;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static int activity_nw = 0x7f0d001d;
        public static int nwwebview_event = 0x7f0d01d5;
    }

    public static final class menu {
        private menu() {}

        public static int nw = 0x7f0f0003;
    }

    public static final class color {
        private color() {}

        public static int title_bgcolor  = 0x7f060507;
        public static int title_text_color = 0x7f060508;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_close = 0x7f080168;
    }

    public static final class id {
        private id() {}

        public static int nwWebView_buttonExit = 0x7f0a04b5;
        public static int nwWebView_indicatorView = 0x7f0a04b6;
        public static int nwWebView_progressBar = 0x7f0a04b7;
        public static int nwWebView_topView = 0x7f0a04b8;
        public static int nwWebView_txt_title = 0x7f0a04b9;
        public static int nwWebView_webView = 0x7f0a04ba;
        public static int nwWebView_webViewParent = 0x7f0a04bb;
        public static int web_view_root = 0x7f0a0696;
    }

    public static final class raw {
        private raw() {}

        public static int gcm_notification_sound = 0x7f120005;
    }

    public static final class string {
        private string() {}

        public static int title_event  = 0x7f130416;
        public static int title_guide = 0x7f130417;
    }

    public static final class style {
        private style() {}

        public static int NwWebViewStyle = 0x7f14017f;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f160004;
    }
}
