package com.dravonex.MobileDoctorCH;

public final class R {
    public static final class string {
        public static final int activity_name = 0x7f050000;

        public static final int api_key = 0x7f050001;

        public static final int app_name = 0x7f050002;

        public static final int launcher_name = 0x7f050003;

    }
    public static final class raw {
        public static final int news = 0x7f040000;

    }
    public static final class layout {
        public static final int activity_privacy = 0x7f030000;

        public static final int activity_splash = 0x7f030001;

        public static final int activity_test = 0x7f030002;

        public static final int progress = 0x7f030003;

    }
    public static final class id {
        public static final int btn_agree = 0x7f020000;

        public static final int btn_disagree = 0x7f020001;

        public static final int progress = 0x7f020002;

        public static final int rl_btns = 0x7f020003;

        public static final int webView = 0x7f020004;

    }
    public static final class drawable {
        public static final int back = 0x7f010000;

        public static final int icon = 0x7f010001;

        public static final int screen = 0x7f010002;

        public static final int selector_btn_privacy_agree = 0x7f010003;

        public static final int selector_btn_privacy_disagree = 0x7f010004;

        public static final int shape_btn_privacy_agree_normal = 0x7f010005;

        public static final int shape_btn_privacy_agree_pressed = 0x7f010006;

        public static final int shape_btn_privacy_disagree_normal = 0x7f010007;

        public static final int shape_btn_privacy_disagree_pressed = 0x7f010008;

    }
    public static final class xml {
        public static final int config = 0x7f060000;

        public static final int network_security_config = 0x7f060001;

        public static final int provider_paths = 0x7f060002;

    }
}
