package com.facebook.ads;

public final class R {

    public static final class style {

        public static final int Theme_IAPTheme = 2131689802;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131361799;
    }

    public static final class string {

        public static final int common_google_play_services_enable_button = 2131623982;
        public static final int common_google_play_services_enable_text = 2131623983;
        public static final int common_google_play_services_enable_title = 2131623984;
        public static final int common_google_play_services_install_button = 2131623985;
        public static final int common_google_play_services_install_text = 2131623986;
        public static final int common_google_play_services_install_title = 2131623987;
        public static final int common_google_play_services_notification_ticker = 2131623989;
        public static final int common_google_play_services_unknown_issue = 2131623990;
        public static final int common_google_play_services_unsupported_text = 2131623991;
        public static final int common_google_play_services_update_button = 2131623992;
        public static final int common_google_play_services_update_text = 2131623993;
        public static final int common_google_play_services_update_title = 2131623994;
        public static final int common_google_play_services_updating_text = 2131623995;
        public static final int common_google_play_services_wear_update_text = 2131623996;
        public static final int common_open_on_phone = 2131623997;
        public static final int common_signin_button_text = 2131623998;
        public static final int common_signin_button_text_long = 2131623999;
    }

    public static final class id {

        public static final int adjust_height = 2131296285;
        public static final int adjust_width = 2131296286;
        public static final int auto = 2131296302;
        public static final int center = 2131296318;
        public static final int dark = 2131296350;
        public static final int icon_only = 2131296423;
        public static final int item_touch_helper_previous_elevation = 2131296432;
        public static final int light = 2131296439;
        public static final int none = 2131296489;
        public static final int normal = 2131296490;
        public static final int radio = 2131296512;
        public static final int standard = 2131296574;
        public static final int text = 2131296601;
        public static final int text2 = 2131296602;
        public static final int toolbar = 2131296628;
        public static final int wide = 2131296647;
        public static final int wrap_content = 2131296651;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2131230844;
        public static final int common_google_signin_btn_icon_dark = 2131230845;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230846;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230847;
        public static final int common_google_signin_btn_icon_light = 2131230850;
        public static final int common_google_signin_btn_icon_light_focused = 2131230851;
        public static final int common_google_signin_btn_icon_light_normal = 2131230852;
        public static final int common_google_signin_btn_text_dark = 2131230854;
        public static final int common_google_signin_btn_text_dark_focused = 2131230855;
        public static final int common_google_signin_btn_text_dark_normal = 2131230856;
        public static final int common_google_signin_btn_text_light = 2131230859;
        public static final int common_google_signin_btn_text_light_focused = 2131230860;
        public static final int common_google_signin_btn_text_light_normal = 2131230861;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165341;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165342;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165343;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131099694;
        public static final int common_google_signin_btn_text_dark_default = 2131099695;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099696;
        public static final int common_google_signin_btn_text_dark_focused = 2131099697;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099698;
        public static final int common_google_signin_btn_text_light = 2131099699;
        public static final int common_google_signin_btn_text_light_default = 2131099700;
        public static final int common_google_signin_btn_text_light_disabled = 2131099701;
        public static final int common_google_signin_btn_text_light_focused = 2131099702;
        public static final int common_google_signin_btn_text_light_pressed = 2131099703;
    }

    public static final class attr {

        public static final int adSize = 2130968614;
        public static final int adSizes = 2130968615;
        public static final int adUnitId = 2130968616;
        public static final int buttonSize = 2130968660;
        public static final int circleCrop = 2130968674;
        public static final int colorScheme = 2130968691;
        public static final int imageAspectRatio = 2130968779;
        public static final int imageAspectRatioAdjust = 2130968780;
        public static final int layoutManager = 2130968795;
        public static final int reverseLayout = 2130968968;
        public static final int scopeUris = 2130968985;
        public static final int spanCount = 2130968999;
        public static final int stackFromEnd = 2130969005;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130968614, 2130968615, 2130968616};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {2130968674, 2130968779, 2130968780};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] RecyclerView = {16842948, 16842993, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968795, 2130968968, 2130968999, 2130969005};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] SignInButton = {2130968660, 2130968691, 2130968985};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
