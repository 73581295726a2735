package com.tordabex;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int bg = 2131034146;
        public static int card = 2131034157;
        public static int divider = 2131034204;
        public static int on_primary = 2131034864;
        public static int primary = 2131034865;
        public static int primary_dark = 2131034866;
        public static int text_main = 2131034887;
        public static int text_sub = 2131034888;

        private color() {}
    }

    public static final class drawable {
        public static int bg_button = 2131165305;
        public static int bg_card = 2131165306;
        public static int bg_float = 2131165307;
        public static int bg_input = 2131165308;
        public static int ic_assistant = 2131165323;
        public static int ic_send = 2131165341;

        private drawable() {}
    }

    public static final class id {
        public static int btnAccessibility = 2131230818;
        public static int btnNotif = 2131230819;
        public static int btnOverlay = 2131230820;
        public static int btnPermission = 2131230821;
        public static int btnSave = 2131230822;
        public static int btnSend = 2131230826;
        public static int btnSettings = 2131230823;
        public static int btnStart = 2131230824;
        public static int btnStop = 2131230825;
        public static int etApiKey = 2131230907;
        public static int etCommand = 2131230909;
        public static int etGroupId = 2131230908;
        public static int tvStatus = 2131231203;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_permission = 2131427357;
        public static int activity_settings = 2131427358;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        public static int accessibility_desc = 2131689499;
        public static int api_group_hint = 2131689501;
        public static int api_key_hint = 2131689502;
        public static int app_name = 2131689503;
        public static int enable_accessibility = 2131689522;
        public static int enable_notification = 2131689523;
        public static int enable_overlay = 2131689524;
        public static int hint_command = 2131689531;
        public static int log_empty = 2131689534;
        public static int permission_guide = 2131689640;
        public static int save = 2131689641;
        public static int send = 2131689646;
        public static int settings = 2131689647;
        public static int start_floating = 2131689650;
        public static int status_ready = 2131689652;
        public static int status_running = 2131689653;
        public static int stop_floating = 2131689654;
        public static int title_permission = 2131689655;
        public static int title_settings = 2131689656;

        private string() {}
    }

    public static final class style {
        public static int Theme_Assistant = 2131755553;

        private style() {}
    }

    public static final class xml {
        public static int accessibility_config = 2131886080;

        private xml() {}
    }
}
