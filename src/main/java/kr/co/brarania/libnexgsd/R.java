package kr.co.brarania.libnexgsd;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f002c;
    }

    public static final class color {
        private color() {}

        public static final int colorPrimary = 0x7f060048;
        public static final int colorPrimaryDark = 0x7f060049;
        public static final int colorAccent = 0x7f060047;
    }
}
