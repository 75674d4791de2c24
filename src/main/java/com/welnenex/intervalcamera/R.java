package com.welnenex.intervalcamera;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_icon = 0x7f060056;

        private drawable() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0c0005;

        private style() {}
    }
}
