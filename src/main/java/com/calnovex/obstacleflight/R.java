package com.calnovex.obstacleflight;

final public class R {

    private R() { }

    final public static class color {
        public static int black = 0x7f050021;
        public static int colorBlack = 0x7f05002e;
        public static int purple_200 = 0x7f0502d8;
        public static int purple_500 = 0x7f0502d9;
        public static int purple_700 = 0x7f0502da;
        public static int teal_200 = 0x7f0502e7;
        public static int teal_700 = 0x7f0502e8;
        public static int white = 0x7f0502eb;

        private color() { }
    }

    final public static class drawable {
        public static int ic_launcher_background = 0x7f07008b;
        public static int ic_launcher_foreground = 0x7f07008c;
        public static int loading = 0x7f070095;
        public static int splash_screen_background = 0x7f0700dd;

        private drawable() { }
    }

    final public static class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() { }
    }

    final public static class string {
        public static int app_name = 0x7f0f001c;

        private string() { }
    }

    final public static class style {
        public static int SplashScreenTheme = 0x7f10018a;
        public static int Theme_ObstacleFlight = 0x7f100269;

        private style() { }
    }

    final public static class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() { }
    }

}
