package com.vivo.bbkaccountlib;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int account_title_bg = 0x7f06001b;
        public static final int account_title_line_bg = 0x7f06001c;
        public static final int header_view_middle_title_color = 0x7f06008b;
        public static final int light_title_color = 0x7f06008e;
        public static final int small_title_text_color = 0x7f060105;
        public static final int text_color_title = 0x7f060125;

        private color() {
        }
    }

    public static final class dimen {
        public static final int account_activity_title_size = 0x7f070052;
        public static final int account_title_line_height = 0x7f070053;
        public static final int bbkcloud_title_left_botton_marginleftright = 0x7f070059;
        public static final int bbkwindowTitleButtonTextSize = 0x7f07005a;
        public static final int bbkwindowTitleTextSize = 0x7f07005b;
        public static final int change_pwd_lable_paddingLeft = 0x7f07005f;
        public static final int header_view_left_image_margin_left = 0x7f0700c2;
        public static final int header_view_left_image_margin_right = 0x7f0700c3;
        public static final int header_view_left_maxwidth = 0x7f0700c4;
        public static final int header_view_middle_padding_left = 0x7f0700c5;
        public static final int header_view_middle_padding_right = 0x7f0700c6;
        public static final int small_title_text_size = 0x7f070199;
        public static final int titleBarDefaultHeight = 0x7f070240;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int account_activity_background_drawable = 0x7f08005d;
        public static final int account_activity_title_bar = 0x7f08005e;
        public static final int back_btn_drawable = 0x7f080079;
        public static final int back_btn_normal = 0x7f08007a;
        public static final int back_btn_presss = 0x7f08007b;

        private drawable() {
        }
    }

    public static final class id {
        public static final int container = 0x7f090180;
        public static final int header_view = 0x7f09020c;
        public static final int left_button = 0x7f09026b;
        public static final int left_view = 0x7f09026c;
        public static final int middle_title = 0x7f0902a5;
        public static final int middle_view = 0x7f0902a6;
        public static final int right_button = 0x7f090399;
        public static final int right_view = 0x7f09039c;
        public static final int small_title = 0x7f0903e6;
        public static final int title = 0x7f09043a;
        public static final int titleLayout = 0x7f09043e;
        public static final int titleLeftBtn = 0x7f09043f;
        public static final int titleLeftBtnview = 0x7f090441;
        public static final int titleLeftBtntextview = 0x7f090440;
        public static final int titleRightBtn = 0x7f090442;
        public static final int titleRightBtntextview = 0x7f090443;
        public static final int title_bar = 0x7f090446;
        public static final int title_bottom_line = 0x7f090447;
        public static final int titlelayout = 0x7f090449;
        public static final int top_layout = 0x7f090453;

        private id() {
        }
    }

    public static final class layout {
        public static final int oauth_account_title = 0x7f0c0112;
        public static final int oauth_authorizelayout = 0x7f0c0113;
        public static final int oauth_vivo_common_header_view = 0x7f0c0114;

        private layout() {
        }
    }

    public static final class string {
        public static final int authorize = 0x7f12002e;
        public static final int vivo_account_web_ssl_error_content = 0x7f120188;
        public static final int vivo_account_web_ssl_error_continue = 0x7f120189;
        public static final int vivo_account_web_ssl_error_exit = 0x7f12018a;
        public static final int vivo_account_web_ssl_error_title = 0x7f12018b;

        private string() {
        }
    }
}
