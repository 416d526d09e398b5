package com.torvodex.common.basecommon;

public final class R {

    public static final class attr {

        public static final int coordinatorLayoutStyle = 2130968703;
        public static final int font = 2130968746;
        public static final int fontProviderAuthority = 2130968748;
        public static final int fontProviderCerts = 2130968749;
        public static final int fontProviderFetchStrategy = 2130968750;
        public static final int fontProviderFetchTimeout = 2130968751;
        public static final int fontProviderPackage = 2130968752;
        public static final int fontProviderQuery = 2130968753;
        public static final int fontStyle = 2130968754;
        public static final int fontWeight = 2130968755;
        public static final int keylines = 2130968789;
        public static final int layout_anchor = 2130968792;
        public static final int layout_anchorGravity = 2130968793;
        public static final int layout_behavior = 2130968794;
        public static final int layout_dodgeInsetEdges = 2130968797;
        public static final int layout_insetEdge = 2130968798;
        public static final int layout_keyline = 2130968799;
        public static final int statusBarBackground = 2130968917;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131099811;
        public static final int notification_icon_bg_color = 2131099812;
        public static final int notification_material_background_media_default_color = 2131099813;
        public static final int primary_text_default_material_dark = 2131099828;
        public static final int ripple_material_light = 2131099839;
        public static final int secondary_text_default_material_dark = 2131099843;
        public static final int secondary_text_default_material_light = 2131099844;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int notification_action_icon_size = 2131165332;
        public static final int notification_action_text_size = 2131165333;
        public static final int notification_big_circle_margin = 2131165334;
        public static final int notification_content_margin_start = 2131165335;
        public static final int notification_large_icon_height = 2131165336;
        public static final int notification_large_icon_width = 2131165337;
        public static final int notification_main_column_padding_top = 2131165338;
        public static final int notification_media_narrow_margin = 2131165339;
        public static final int notification_right_icon_size = 2131165340;
        public static final int notification_right_side_padding_top = 2131165341;
        public static final int notification_small_icon_background_padding = 2131165342;
        public static final int notification_small_icon_size_as_large = 2131165343;
        public static final int notification_subtext_size = 2131165344;
        public static final int notification_top_pad = 2131165345;
        public static final int notification_top_pad_large_text = 2131165346;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131231451;
        public static final int notification_bg = 2131231452;
        public static final int notification_bg_low = 2131231453;
        public static final int notification_bg_low_normal = 2131231454;
        public static final int notification_bg_low_pressed = 2131231455;
        public static final int notification_bg_normal = 2131231456;
        public static final int notification_bg_normal_pressed = 2131231457;
        public static final int notification_icon_background = 2131231458;
        public static final int notification_template_icon_bg = 2131231459;
        public static final int notification_template_icon_low_bg = 2131231460;
        public static final int notification_tile_bg = 2131231461;
        public static final int notify_panel_notification_icon_bg = 2131231462;
    }

    public static final class id {

        public static final int action0 = 2131296276;
        public static final int action_container = 2131296284;
        public static final int action_divider = 2131296286;
        public static final int action_image = 2131296287;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296295;
        public static final int async = 2131296372;
        public static final int blocking = 2131296403;
        public static final int bottom = 2131296405;
        public static final int cancel_action = 2131296463;
        public static final int chronometer = 2131296589;
        public static final int end = 2131296701;
        public static final int end_padder = 2131296702;
        public static final int forever = 2131296734;
        public static final int icon = 2131296790;
        public static final int icon_group = 2131296791;
        public static final int info = 2131296865;
        public static final int italic = 2131296872;
        public static final int left = 2131296967;
        public static final int line1 = 2131296973;
        public static final int line3 = 2131296974;
        public static final int media_actions = 2131297150;
        public static final int none = 2131297198;
        public static final int normal = 2131297199;
        public static final int notification_background = 2131297211;
        public static final int notification_main_column = 2131297214;
        public static final int notification_main_column_container = 2131297215;
        public static final int right = 2131297331;
        public static final int right_icon = 2131297332;
        public static final int right_side = 2131297333;
        public static final int start = 2131297583;
        public static final int status_bar_latest_event_content = 2131297584;
        public static final int tag_transition_group = 2131297602;
        public static final int text = 2131297603;
        public static final int text2 = 2131297604;
        public static final int time = 2131297624;
        public static final int title = 2131297625;
        public static final int top = 2131297631;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {

        public static final int notification_action = 2131427672;
        public static final int notification_action_tombstone = 2131427673;
        public static final int notification_media_action = 2131427675;
        public static final int notification_media_cancel_action = 2131427676;
        public static final int notification_template_big_media = 2131427677;
        public static final int notification_template_big_media_custom = 2131427678;
        public static final int notification_template_big_media_narrow = 2131427679;
        public static final int notification_template_big_media_narrow_custom = 2131427680;
        public static final int notification_template_custom_big = 2131427681;
        public static final int notification_template_icon_group = 2131427682;
        public static final int notification_template_lines_media = 2131427683;
        public static final int notification_template_media = 2131427684;
        public static final int notification_template_media_custom = 2131427685;
        public static final int notification_template_part_chronometer = 2131427686;
        public static final int notification_template_part_time = 2131427687;
    }

    public static final class string {

        public static final int app_name = 2131624013;
        public static final int status_bar_notification_info_overflow = 2131624741;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131689724;
        public static final int TextAppearance_Compat_Notification_Info = 2131689725;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689726;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689727;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689728;
        public static final int TextAppearance_Compat_Notification_Media = 2131689729;
        public static final int TextAppearance_Compat_Notification_Time = 2131689730;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689731;
        public static final int TextAppearance_Compat_Notification_Title = 2131689732;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689733;
        public static final int Widget_Compat_NotificationActionContainer = 2131689856;
        public static final int Widget_Compat_NotificationActionText = 2131689857;
        public static final int Widget_Support_CoordinatorLayout = 2131689869;
    }

    public static final class styleable {

        public static final int[] CoordinatorLayout = {2130968789, 2130968917};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968792, 2130968793, 2130968794, 2130968797, 2130968798, 2130968799};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = {2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968746, 2130968754, 2130968755};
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
