package com.google.android.gms.measurement;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f01001f;
        public static final int adSizes = 0x7f010020;
        public static final int adUnitId = 0x7f010021;
        public static final int ambientEnabled = 0x7f010048;
        public static final int buttonSize = 0x7f01005d;
        public static final int cameraBearing = 0x7f010039;
        public static final int cameraTargetLat = 0x7f01003a;
        public static final int cameraTargetLng = 0x7f01003b;
        public static final int cameraTilt = 0x7f01003c;
        public static final int cameraZoom = 0x7f01003d;
        public static final int circleCrop = 0x7f010037;
        public static final int colorScheme = 0x7f01005e;
        public static final int imageAspectRatio = 0x7f010036;
        public static final int imageAspectRatioAdjust = 0x7f010035;
        public static final int liteMode = 0x7f01003e;
        public static final int mapType = 0x7f010038;
        public static final int scopeUris = 0x7f01005f;
        public static final int uiCompass = 0x7f01003f;
        public static final int uiMapToolbar = 0x7f010047;
        public static final int uiRotateGestures = 0x7f010040;
        public static final int uiScrollGestures = 0x7f010041;
        public static final int uiTiltGestures = 0x7f010042;
        public static final int uiZoomControls = 0x7f010043;
        public static final int uiZoomGestures = 0x7f010044;
        public static final int useViewLifecycle = 0x7f010045;
        public static final int zOrderOnTop = 0x7f010046;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0e0012;
        public static final int common_google_signin_btn_text_dark = 0x7f0e0057;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e0013;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0014;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0015;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0016;
        public static final int common_google_signin_btn_text_light = 0x7f0e0058;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e0017;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0018;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e0019;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e001a;
        public static final int common_plus_signin_btn_text_dark = 0x7f0e0059;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0e001b;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0e001c;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0e001d;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0e001e;
        public static final int common_plus_signin_btn_text_light = 0x7f0e005a;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0e001f;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0e0020;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0e0021;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0e0022;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020047;
        public static final int common_google_signin_btn_icon_dark = 0x7f020048;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020049;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02004a;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02004b;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02004c;
        public static final int common_google_signin_btn_icon_light = 0x7f02004d;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02004e;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02004f;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020050;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020051;
        public static final int common_google_signin_btn_text_dark = 0x7f020052;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020053;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020054;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020055;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020056;
        public static final int common_google_signin_btn_text_light = 0x7f020057;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020058;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020059;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02005a;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02005b;
        public static final int common_ic_googleplayservices = 0x7f02005c;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02005d;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02005e;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02005f;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020060;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020061;
        public static final int common_plus_signin_btn_icon_light = 0x7f020062;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020063;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020064;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020065;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020066;
        public static final int common_plus_signin_btn_text_dark = 0x7f020067;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020068;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020069;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02006a;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02006b;
        public static final int common_plus_signin_btn_text_light = 0x7f02006c;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02006d;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02006e;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02006f;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020070;
        public static final int powered_by_google_dark = 0x7f0200c2;
        public static final int powered_by_google_light = 0x7f0200c3;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0f001c;
        public static final int adjust_width = 0x7f0f001d;
        public static final int auto = 0x7f0f0029;
        public static final int dark = 0x7f0f002a;
        public static final int hybrid = 0x7f0f001e;
        public static final int icon_only = 0x7f0f0026;
        public static final int light = 0x7f0f002b;
        public static final int none = 0x7f0f000f;
        public static final int normal = 0x7f0f000b;
        public static final int satellite = 0x7f0f001f;
        public static final int standard = 0x7f0f0027;
        public static final int terrain = 0x7f0f0020;
        public static final int wide = 0x7f0f0028;
        public static final int wrap_content = 0x7f0f002c;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0004;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f070000;
    }

    public static final class string {
        public static final int accept = 0x7f080039;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f080045;
        public static final int auth_google_play_services_client_google_display_name = 0x7f080046;
        public static final int common_android_wear_notification_needs_update_text = 0x7f080011;
        public static final int common_android_wear_update_text = 0x7f080012;
        public static final int common_android_wear_update_title = 0x7f080013;
        public static final int common_google_play_services_api_unavailable_text = 0x7f080014;
        public static final int common_google_play_services_enable_button = 0x7f080015;
        public static final int common_google_play_services_enable_text = 0x7f080016;
        public static final int common_google_play_services_enable_title = 0x7f080017;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f080018;
        public static final int common_google_play_services_install_button = 0x7f080019;
        public static final int common_google_play_services_install_text_phone = 0x7f08001a;
        public static final int common_google_play_services_install_text_tablet = 0x7f08001b;
        public static final int common_google_play_services_install_title = 0x7f08001c;
        public static final int common_google_play_services_invalid_account_text = 0x7f08001d;
        public static final int common_google_play_services_invalid_account_title = 0x7f08001e;
        public static final int common_google_play_services_needs_enabling_title = 0x7f08001f;
        public static final int common_google_play_services_network_error_text = 0x7f080020;
        public static final int common_google_play_services_network_error_title = 0x7f080021;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f080022;
        public static final int common_google_play_services_notification_ticker = 0x7f080023;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f080024;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f080025;
        public static final int common_google_play_services_unknown_issue = 0x7f080026;
        public static final int common_google_play_services_unsupported_text = 0x7f080027;
        public static final int common_google_play_services_unsupported_title = 0x7f080028;
        public static final int common_google_play_services_update_button = 0x7f080029;
        public static final int common_google_play_services_update_text = 0x7f08002a;
        public static final int common_google_play_services_update_title = 0x7f08002b;
        public static final int common_google_play_services_updating_text = 0x7f08002c;
        public static final int common_google_play_services_updating_title = 0x7f08002d;
        public static final int common_open_on_phone = 0x7f08002e;
        public static final int common_signin_button_text = 0x7f08002f;
        public static final int common_signin_button_text_long = 0x7f080030;
        public static final int create_calendar_message = 0x7f08004c;
        public static final int create_calendar_title = 0x7f08004d;
        public static final int decline = 0x7f08004f;
        public static final int store_picture_message = 0x7f080096;
        public static final int store_picture_title = 0x7f080097;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0a00e7;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f01001f, 0x7f010020, 0x7f010021 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f010035, 0x7f010036, 0x7f010037 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = { 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048 };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = { 0x7f01005d, 0x7f01005e, 0x7f01005f };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
