package com.google.firebase.firebase_common;

public final class R {

    public static final class attr {
        public static final int font = 2130968809;
        public static final int fontProviderAuthority = 2130968812;
        public static final int fontProviderCerts = 2130968813;
        public static final int fontProviderFetchStrategy = 2130968814;
        public static final int fontProviderFetchTimeout = 2130968815;
        public static final int fontProviderPackage = 2130968816;
        public static final int fontProviderQuery = 2130968817;
        public static final int fontStyle = 2130968818;
        public static final int fontWeight = 2130968820;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099811;
        public static final int notification_icon_bg_color = 2131099812;
        public static final int notification_material_background_media_default_color = 2131099813;
        public static final int primary_text_default_material_dark = 2131099823;
        public static final int ripple_material_light = 2131099833;
        public static final int secondary_text_default_material_dark = 2131099838;
        public static final int secondary_text_default_material_light = 2131099839;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165314;
        public static final int compat_button_inset_vertical_material = 2131165315;
        public static final int compat_button_padding_horizontal_material = 2131165316;
        public static final int compat_button_padding_vertical_material = 2131165317;
        public static final int compat_control_corner_material = 2131165318;
        public static final int notification_action_icon_size = 2131165429;
        public static final int notification_action_text_size = 2131165430;
        public static final int notification_big_circle_margin = 2131165431;
        public static final int notification_content_margin_start = 2131165432;
        public static final int notification_large_icon_height = 2131165433;
        public static final int notification_large_icon_width = 2131165434;
        public static final int notification_main_column_padding_top = 2131165435;
        public static final int notification_media_narrow_margin = 2131165436;
        public static final int notification_right_icon_size = 2131165437;
        public static final int notification_right_side_padding_top = 2131165438;
        public static final int notification_small_icon_background_padding = 2131165439;
        public static final int notification_small_icon_size_as_large = 2131165440;
        public static final int notification_subtext_size = 2131165441;
        public static final int notification_top_pad = 2131165442;
        public static final int notification_top_pad_large_text = 2131165443;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231086;
        public static final int notification_bg = 2131231087;
        public static final int notification_bg_low = 2131231088;
        public static final int notification_bg_low_normal = 2131231089;
        public static final int notification_bg_low_pressed = 2131231090;
        public static final int notification_bg_normal = 2131231091;
        public static final int notification_bg_normal_pressed = 2131231092;
        public static final int notification_icon_background = 2131231093;
        public static final int notification_template_icon_bg = 2131231094;
        public static final int notification_template_icon_low_bg = 2131231095;
        public static final int notification_tile_bg = 2131231096;
        public static final int notify_panel_notification_icon_bg = 2131231097;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131361802;
        public static final int action_container = 2131361810;
        public static final int action_divider = 2131361812;
        public static final int action_image = 2131361813;
        public static final int action_text = 2131361819;
        public static final int actions = 2131361820;
        public static final int async = 2131361844;
        public static final int blocking = 2131361866;
        public static final int cancel_action = 2131361884;
        public static final int chronometer = 2131361892;
        public static final int end_padder = 2131361921;
        public static final int forever = 2131362627;
        public static final int icon = 2131362665;
        public static final int icon_group = 2131362676;
        public static final int info = 2131362693;
        public static final int italic = 2131362695;
        public static final int line1 = 2131362720;
        public static final int line3 = 2131362721;
        public static final int media_actions = 2131363664;
        public static final int normal = 2131363677;
        public static final int notification_background = 2131363678;
        public static final int notification_main_column = 2131363679;
        public static final int notification_main_column_container = 2131363680;
        public static final int right_icon = 2131363775;
        public static final int right_side = 2131363776;
        public static final int status_bar_latest_event_content = 2131363848;
        public static final int text = 2131363862;
        public static final int text2 = 2131363863;
        public static final int time = 2131363873;
        public static final int title = 2131363877;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int google_play_services_version = 2131427336;
        public static final int status_bar_notification_info_maxnum = 2131427344;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558476;
        public static final int notification_action_tombstone = 2131558477;
        public static final int notification_media_action = 2131558478;
        public static final int notification_media_cancel_action = 2131558479;
        public static final int notification_template_big_media = 2131558480;
        public static final int notification_template_big_media_custom = 2131558481;
        public static final int notification_template_big_media_narrow = 2131558482;
        public static final int notification_template_big_media_narrow_custom = 2131558483;
        public static final int notification_template_custom_big = 2131558484;
        public static final int notification_template_icon_group = 2131558485;
        public static final int notification_template_lines_media = 2131558486;
        public static final int notification_template_media = 2131558487;
        public static final int notification_template_media_custom = 2131558488;
        public static final int notification_template_part_chronometer = 2131558489;
        public static final int notification_template_part_time = 2131558490;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131755077;
        public static final int status_bar_notification_info_overflow = 2131755184;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820825;
        public static final int TextAppearance_Compat_Notification_Info = 2131820826;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820827;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820828;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820829;
        public static final int TextAppearance_Compat_Notification_Media = 2131820830;
        public static final int TextAppearance_Compat_Notification_Time = 2131820831;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820832;
        public static final int TextAppearance_Compat_Notification_Title = 2131820833;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820834;
        public static final int Widget_Compat_NotificationActionContainer = 2131821001;
        public static final int Widget_Compat_NotificationActionText = 2131821002;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968809, 2130968818, 2130968819, 2130968820, 2130969103};

        private styleable() {
        }
    }

    private R() {
    }
}
