package com.dorvaren.splashscreen;

public final class R {
    public static final class color {
        public static final int error_message=0x7f070001;
        public static final int screen_background=0x7f070000;
    }
    public static final class drawable {
        public static final int brinstar_icon=0x7f020000;
        public static final int burger_icon=0x7f020001;
        public static final int circles_icon=0x7f020002;
        public static final int flame_icon=0x7f020004;
        public static final int gate_icon=0x7f020005;
        public static final int picture_tiles_icon=0x7f02000a;
        public static final int soda_icon=0x7f02000c;
        public static final int suds_icon=0x7f02000d;
        public static final int tip_jar_icon=0x7f02000f;
        public static final int twilight_icon=0x7f020010;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0a0008;
        public static final int billing_supported=0x7f0a000f;
        public static final int colorCodeRGB=0x7f0a0003;
        public static final int colorHSV=0x7f0a0005;
        public static final int colorPreview=0x7f0a0018;
        public static final int colorRGB=0x7f0a0004;
        public static final int colorView=0x7f0a0007;
        public static final int colorYUV=0x7f0a0006;
        public static final int help=0x7f0a000a;
        public static final int hide_from_launcher=0x7f0a000e;
        public static final int item_name=0x7f0a000b;
        public static final int item_quantity=0x7f0a000c;
        public static final int log=0x7f0a0014;
        public static final int message=0x7f0a0000;
        public static final int nColor=0x7f0a0002;
        public static final int owned_item_heading=0x7f0a0012;
        public static final int owned_items=0x7f0a0013;
        public static final int pColor=0x7f0a0001;
        public static final int prefcolorlayout=0x7f0a0017;
        public static final int screen_main=0x7f0a0015;
        public static final int screen_wait=0x7f0a0016;
        public static final int scroll=0x7f0a000d;
        public static final int tip_list=0x7f0a0011;
        public static final int tipbutton=0x7f0a0009;
        public static final int title=0x7f0a0010;
    }
    public static final class layout {
        public static final int app_grid_item=0x7f030000;
        public static final int billing_not_supported=0x7f030001;
        public static final int color_header=0x7f030002;
        public static final int colorpickerlayout=0x7f030003;
        public static final int donate_dialog=0x7f030004;
        public static final int edit_payload=0x7f030005;
        public static final int item_row=0x7f030006;
        public static final int launcher=0x7f030007;
        public static final int main=0x7f030008;
        public static final int prefcolorview=0x7f030009;
        public static final int preference_view=0x7f03000a;
        public static final int purchased_row=0x7f03000b;
        public static final int row=0x7f03000c;
    }
    public static final class string {
        public static final int RGBLabel=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int next_color=0x7f060003;
        public static final int prev_color=0x7f060002;
        public static final int splashscreen_about=0x7f06000a;
        public static final int splashscreen_about_title=0x7f06003d;
        public static final int splashscreen_android_test_canceled=0x7f060026;
        public static final int splashscreen_android_test_item_unavailable=0x7f060028;
        public static final int splashscreen_android_test_purchased=0x7f060027;
        public static final int splashscreen_android_test_refunded=0x7f060029;
        public static final int splashscreen_app_name=0x7f060005;
        public static final int splashscreen_appreciated=0x7f06001f;
        public static final int splashscreen_billing_not_supported_message=0x7f060013;
        public static final int splashscreen_billing_not_supported_title=0x7f060012;
        public static final int splashscreen_buy=0x7f060019;
        public static final int splashscreen_cannot_connect_message=0x7f060015;
        public static final int splashscreen_cannot_connect_title=0x7f060014;
        public static final int splashscreen_choose=0x7f060023;
        public static final int splashscreen_color_presets=0x7f06003e;
        public static final int splashscreen_colors=0x7f06003a;
        public static final int splashscreen_colors_summary=0x7f06003b;
        public static final int splashscreen_confirm_accept=0x7f060035;
        public static final int splashscreen_confirm_beer=0x7f060033;
        public static final int splashscreen_confirm_cancel=0x7f060036;
        public static final int splashscreen_confirm_delete_preference=0x7f060045;
        public static final int splashscreen_confirm_hamburger=0x7f060034;
        public static final int splashscreen_confirm_none=0x7f060031;
        public static final int splashscreen_confirm_overwrite_preference=0x7f060046;
        public static final int splashscreen_confirm_soda=0x7f060032;
        public static final int splashscreen_default_user_pref_title=0x7f060042;
        public static final int splashscreen_delete_preference=0x7f060043;
        public static final int splashscreen_delete_preference_summary=0x7f060044;
        public static final int splashscreen_donate=0x7f06000f;
        public static final int splashscreen_donate_button=0x7f060009;
        public static final int splashscreen_edit_payload=0x7f06001b;
        public static final int splashscreen_edit_payload_accept=0x7f06001d;
        public static final int splashscreen_edit_payload_clear=0x7f06001e;
        public static final int splashscreen_edit_payload_title=0x7f06001c;
        public static final int splashscreen_help=0x7f060025;
        public static final int splashscreen_help_heading=0x7f060020;
        public static final int splashscreen_help_url=0x7f060018;
        public static final int splashscreen_hidden_from_launcher=0x7f060048;
        public static final int splashscreen_hide_from_launcher=0x7f060047;
        public static final int splashscreen_learn_more=0x7f060017;
        public static final int splashscreen_name=0x7f060006;
        public static final int splashscreen_no_owned_item_heading=0x7f060022;
        public static final int splashscreen_no_settings_activity=0x7f06004b;
        public static final int splashscreen_other_apps=0x7f06000b;
        public static final int splashscreen_owned_item_heading=0x7f060021;
        public static final int splashscreen_package_name=0x7f060004;
        public static final int splashscreen_preferences_label=0x7f06000e;
        public static final int splashscreen_recent_transactions=0x7f060024;
        public static final int splashscreen_restoring_transactions=0x7f060016;
        public static final int splashscreen_save_color_pref=0x7f060040;
        public static final int splashscreen_save_color_pref_title=0x7f060041;
        public static final int splashscreen_select_item=0x7f06001a;
        public static final int splashscreen_set_wallpaper=0x7f060008;
        public static final int splashscreen_settings=0x7f060007;
        public static final int splashscreen_settings_activity=0x7f06000d;
        public static final int splashscreen_shared_prefs_name=0x7f06003c;
        public static final int splashscreen_tip=0x7f060037;
        public static final int splashscreen_tip_beer=0x7f06002b;
        public static final int splashscreen_tip_beer_price=0x7f06002f;
        public static final int splashscreen_tip_burger=0x7f06002c;
        public static final int splashscreen_tip_hamburger_price=0x7f060030;
        public static final int splashscreen_tip_jar_about=0x7f060039;
        public static final int splashscreen_tip_jar_button=0x7f06000c;
        public static final int splashscreen_tip_none_price=0x7f06002d;
        public static final int splashscreen_tip_soda=0x7f06002a;
        public static final int splashscreen_tip_soda_price=0x7f06002e;
        public static final int splashscreen_tip_summary=0x7f060038;
        public static final int splashscreen_toast_help=0x7f060011;
        public static final int splashscreen_unhidden_from_launcher=0x7f060049;
        public static final int splashscreen_user_color_presets=0x7f06003f;
        public static final int splashscreen_wallpaper_component=0x7f06004a;
        public static final int splashscreen_welcome=0x7f060010;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f080000;
    }
}
