package com.q1.hero.lanboot;

public final class R {

    private R() {}

    public static final class color {
        public static int lan_boot_bg;

        private color() {}

        static {
            lan_boot_bg = 0x7f030002;
        }
    }

    public static final class style {
        public static int LanBootTheme;

        private style() {}

        static {
            LanBootTheme = 0x7f0b0002;
        }
    }
}
