package org.valtarex.loadingview;

public final class R {
    public static final class attr {
        public static final int lv_color = 2130772392;
        public static final int lv_loading = 2130772391;
        public static final int lv_title = 2130772390;
    }
    public static final class id {
        public static final int LoadingView_text = 2131689978;
    }
    public static final class layout {
        public static final int loadingview_layout = 2130968680;
    }
    public static final class styleable {
        public static final int LoadingView_lv_color = 2;
        public static final int LoadingView_lv_loading = 1;
        public static final int LoadingView_lv_title = 0;
        public static final int[] LoadingView = { 2130772390, 2130772391, 2130772392 };
    }
}
