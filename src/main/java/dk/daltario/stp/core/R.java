package dk.daltario.stp.core;

public final class R {
    public static final class string{
        public static final int app_name = 0x7f080127;
        public static final int general_loading_label = 0x7f0800d6;
    }
}
