package com.parse;

public final class R {
    public static final class attr {
        public static final int font = 0x7f0400fb;
        public static final int fontProviderAuthority = 0x7f0400fd;
        public static final int fontProviderCerts = 0x7f0400fe;
        public static final int fontProviderFetchStrategy = 0x7f0400ff;
        public static final int fontProviderFetchTimeout = 0x7f040100;
        public static final int fontProviderPackage = 0x7f040101;
        public static final int fontProviderQuery = 0x7f040102;
        public static final int fontStyle = 0x7f040103;
        public static final int fontWeight = 0x7f040104;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f06009a;
        public static final int notification_icon_bg_color = 0x7f06009b;
        public static final int ripple_material_light = 0x7f0600b4;
        public static final int secondary_text_default_material_light = 0x7f0600b6;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070086;
        public static final int compat_button_inset_vertical_material = 0x7f070087;
        public static final int compat_button_padding_horizontal_material = 0x7f070088;
        public static final int compat_button_padding_vertical_material = 0x7f070089;
        public static final int compat_control_corner_material = 0x7f07008a;
        public static final int notification_action_icon_size = 0x7f0700e1;
        public static final int notification_action_text_size = 0x7f0700e2;
        public static final int notification_big_circle_margin = 0x7f0700e3;
        public static final int notification_content_margin_start = 0x7f0700e4;
        public static final int notification_large_icon_height = 0x7f0700e5;
        public static final int notification_large_icon_width = 0x7f0700e6;
        public static final int notification_main_column_padding_top = 0x7f0700e7;
        public static final int notification_media_narrow_margin = 0x7f0700e8;
        public static final int notification_right_icon_size = 0x7f0700e9;
        public static final int notification_right_side_padding_top = 0x7f0700ea;
        public static final int notification_small_icon_background_padding = 0x7f0700eb;
        public static final int notification_small_icon_size_as_large = 0x7f0700ec;
        public static final int notification_subtext_size = 0x7f0700ed;
        public static final int notification_top_pad = 0x7f0700ee;
        public static final int notification_top_pad_large_text = 0x7f0700ef;
    }
    public static final class drawable {
        public static final int notification_action_background = 0x7f0801ce;
        public static final int notification_bg = 0x7f0801d0;
        public static final int notification_bg_low = 0x7f0801d1;
        public static final int notification_bg_low_normal = 0x7f0801d2;
        public static final int notification_bg_low_pressed = 0x7f0801d3;
        public static final int notification_bg_normal = 0x7f0801d4;
        public static final int notification_bg_normal_pressed = 0x7f0801d5;
        public static final int notification_icon_background = 0x7f0801d6;
        public static final int notification_template_icon_bg = 0x7f0801d7;
        public static final int notification_template_icon_low_bg = 0x7f0801d8;
        public static final int notification_tile_bg = 0x7f0801d9;
        public static final int notify_panel_notification_icon_bg = 0x7f0801da;
    }
    public static final class id {
        public static final int action_container = 0x7f090017;
        public static final int action_divider = 0x7f090019;
        public static final int action_image = 0x7f09001a;
        public static final int action_text = 0x7f090021;
        public static final int actions = 0x7f090023;
        public static final int async = 0x7f09003a;
        public static final int blocking = 0x7f090044;
        public static final int chronometer = 0x7f090086;
        public static final int forever = 0x7f09015d;
        public static final int icon = 0x7f090171;
        public static final int icon_group = 0x7f090172;
        public static final int info = 0x7f090180;
        public static final int italic = 0x7f090193;
        public static final int line1 = 0x7f0901c3;
        public static final int line3 = 0x7f0901c4;
        public static final int normal = 0x7f090213;
        public static final int notification_background = 0x7f090214;
        public static final int notification_main_column = 0x7f090215;
        public static final int notification_main_column_container = 0x7f090216;
        public static final int right_icon = 0x7f090267;
        public static final int right_side = 0x7f090268;
        public static final int tag_transition_group = 0x7f0902a9;
        public static final int text = 0x7f0902aa;
        public static final int text2 = 0x7f0902ab;
        public static final int time = 0x7f0902f4;
        public static final int title = 0x7f0902f6;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a0013;
    }
    public static final class layout {
        public static final int notification_action = 0x7f0b009c;
        public static final int notification_action_tombstone = 0x7f0b009d;
        public static final int notification_template_custom_big = 0x7f0b00a4;
        public static final int notification_template_icon_group = 0x7f0b00a5;
        public static final int notification_template_part_chronometer = 0x7f0b00a9;
        public static final int notification_template_part_time = 0x7f0b00aa;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f10007a;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f110105;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110106;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110108;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f11010b;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f11010d;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f110188;
        public static final int Widget_Compat_NotificationActionText = 0x7f110189;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 0x7f0400fd, 0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040101, 0x7f040102 };
        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, 0x7f0400fb, 0x7f040103, 0x7f040104 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
