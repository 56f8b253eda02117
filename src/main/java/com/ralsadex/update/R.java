package com.ralsadex.update;

public final class R {
    public static final class drawable {
        public static final int icon = 0x7f0200e7;
        public static final int refresh = 0x7f0201ee;
        public static final int btn_bg_selector = 0x7f020077;
        public static final int dialog_bg = 0x7f0200b2;
        public static final int dlg_sel_pas_pressed = 0x7f0200b7;
        public static final int dlg_tv_sel_pressed = 0x7f0200b8;
        public static final int progressbar_blue = 0x7f0201e7;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0026;
        public static final int activity_vertical_margin = 0x7f0a005d;
    }
    public static final class id {
        public static final int pb_progressBar = 0x7f0e01c1;
        public static final int iv_refresh = 0x7f0e019e;
        public static final int tv_message = 0x7f0e01c3;
        public static final int dialog_title_text = 0x7f0e0182;
        public static final int tv_desc = 0x7f0e0186;
        public static final int progress = 0x7f0e0162;
        public static final int dialog_custom_content = 0x7f0e0187;
        public static final int tv_download_desc = 0x7f0e019c;
        public static final int dialog_title_icon = 0x7f0e0180;
        public static final int dialog_button_panel = 0x7f0e0188;
        public static final int tv_msg = 0x7f0e01c2;
        public static final int dialog_content_message = 0x7f0e0184;
        public static final int dialog_title_template = 0x7f0e017f;
        public static final int dialog_bottom_panel = 0x7f0e0183;
        public static final int dialog_button1 = 0x7f0e0189;
        public static final int dialog_button2 = 0x7f0e018a;
        public static final int btn_confirm = 0x7f0e01c4;
        public static final int dialog_top_panel = 0x7f0e017e;
        public static final int tv_network_error = 0x7f0e019f;
        public static final int download_error_tip = 0x7f0e019d;
        public static final int dialog_title_gap = 0x7f0e0181;
        public static final int dialog_content_scroll_view = 0x7f0e0185;
        public static final int dialog_parent_panel = 0x7f0e017d;
        public static final int title = 0x7f0e00f5;
        public static final int icon = 0x7f0e00f4;
        public static final int text = 0x7f0e032b;
        public static final int status_bar_latest_event_content = 0x7f0e0341;
    }
    public static final class color {
        public static final int disable_spec_btn = 0x7f0d0042;
        public static final int action_bar_bg = 0x7f0d0006;
        public static final int dialog_tv = 0x7f0d003d;
        public static final int transparent = 0x7f0d0094;
        public static final int dialog_text = 0x7f0d003a;
        public static final int gray_highlight_text = 0x7f0d004c;
        public static final int dark_highlight_text = 0x7f0d002a;
        public static final int dialog_text_gray = 0x7f0d003b;
        public static final int dialog_title = 0x7f0d003c;
        public static final int dialog_bg = 0x7f0d0038;
        public static final int black = 0x7f0d0013;
        public static final int white = 0x7f0d0096;
        public static final int dialog_desc_bg = 0x7f0d0039;
        public static final int grey_line = 0x7f0d004f;
        public static final int base_bg = 0x7f0d000d;
        public static final int blue_main = 0x7f0d0019;
    }
    public static final class string {
        public static final int update_force_nofity_tip = 0x7f060069;
        public static final int update_available = 0x7f060065;
        public static final int network_error_tip = 0x7f06005f;
        public static final int update_notification_tips = 0x7f06006e;
        public static final int update_download_fail = 0x7f060068;
        public static final int retry = 0x7f0601be;
        public static final int notification_downloading = 0x7f060060;
        public static final int update_no_updates_tip = 0x7f06006c;
        public static final int downloading = 0x7f06005e;
        public static final int update_no_updates = 0x7f06006b;
        public static final int tip_network_error = 0x7f060061;
        public static final int check_new = 0x7f06005c;
        public static final int update_now = 0x7f060071;
        public static final int try_later = 0x7f060062;
        public static final int update = 0x7f060063;
        public static final int versionDesc = 0x7f060072;
        public static final int update_ask_tip = 0x7f060064;
        public static final int update_no_need = 0x7f06006a;
        public static final int update_confirm = 0x7f060066;
        public static final int update_notification_title = 0x7f06006f;
        public static final int downloaded_finish = 0x7f06005d;
        public static final int update_notify_tip = 0x7f060070;
        public static final int update_detail_prefix = 0x7f060067;
        public static final int update_not_now = 0x7f06006d;
    }
    public static final class style {
        public static final int ProgressBar_Blue = 0x7f0b00cc;
        public static final int loading_dialog = 0x7f0b016e;
        public static final int AlertDialogTheme = 0x7f0b0085;
    }
    public static final class layout {
        public static final int dialog_newest = 0x7f03005d;
        public static final int activity_main = 0x7f030029;
        public static final int dialog_default_force_update = 0x7f030050;
        public static final int dialog_alert_custom = 0x7f03004b;
        public static final int dialog_loading_tip = 0x7f03005a;
        public static final int upgrade_notification = 0x7f03011f;
    }
}
