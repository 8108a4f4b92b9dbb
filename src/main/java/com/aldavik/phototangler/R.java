package com.aldavik.phototangler;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int blank_white=0x7f020000;
        public static final int blend_mask=0x7f020001;
        public static final int blend_mask_crystal=0x7f020002;
        public static final int blend_mask_frosted=0x7f020003;
        public static final int blend_mask_pixelated=0x7f020004;
        public static final int blend_mask_square=0x7f020005;
        public static final int ic_action_search=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icon_folder_goto=0x7f020008;
        public static final int icon_help=0x7f020009;
        public static final int icon_manage=0x7f02000a;
        public static final int icon_timer=0x7f02000b;
        public static final int icon_trash=0x7f02000c;
        public static final int white_frame=0x7f02000d;
    }
    public static final class id {
        public static final int activeModeSpinner=0x7f09001d;
        public static final int blendMask=0x7f090003;
        public static final int blendingModeSpinner=0x7f090002;
        public static final int button1=0x7f09001f;
        public static final int buttonEditImageApply=0x7f090005;
        public static final int buttonEditImageCancel=0x7f090004;
        public static final int buttonSettingsApply=0x7f090018;
        public static final int buttonSettingsCancel=0x7f090017;
        public static final int canvasSurfaceView=0x7f090000;
        public static final int colorPickerBall=0x7f090010;
        public static final int editTextResolutionX=0x7f090013;
        public static final int editTextResolutionY=0x7f090016;
        public static final int helpDocument=0x7f09000e;
        public static final int main_frame_layout=0x7f09001e;
        public static final int menu_add_from_camera=0x7f090021;
        public static final int menu_add_from_library=0x7f090020;
        public static final int menu_add_text_caption=0x7f090022;
        public static final int menu_edit_image_cancel=0x7f090024;
        public static final int menu_edit_settings_cancel=0x7f090028;
        public static final int menu_edit_text_cancel=0x7f090025;
        public static final int menu_help_return=0x7f090026;
        public static final int menu_save_to_library=0x7f090023;
        public static final int menu_settings=0x7f090027;
        public static final int seekBarResolutionX=0x7f090012;
        public static final int seekBarResolutionY=0x7f090015;
        public static final int textBackgroundColor=0x7f09000f;
        public static final int textBlendMask=0x7f090001;
        public static final int textEditApply=0x7f09000d;
        public static final int textEditCancel=0x7f09000c;
        public static final int textEditCaption=0x7f090009;
        public static final int textEditColor=0x7f09000a;
        public static final int textEditColorPicker=0x7f09000b;
        public static final int textEditFont=0x7f090006;
        public static final int textFontSizeSpinner=0x7f090008;
        public static final int textFontSpinner=0x7f090007;
        public static final int textViewCanvasHeight=0x7f090014;
        public static final int textViewCanvasWidth=0x7f090011;
        public static final int toolbarGetImageButton=0x7f090019;
        public static final int toolbarHelpButton=0x7f09001c;
        public static final int toolbarSettingsButton=0x7f09001b;
        public static final int toolbarTrashButton=0x7f09001a;
    }
    public static final class layout {
        public static final int activity_canvas=0x7f030000;
        public static final int activity_edit_image=0x7f030001;
        public static final int activity_edit_text=0x7f030002;
        public static final int activity_help=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_project_settings=0x7f030005;
        public static final int canvas_toolbar_layout=0x7f030006;
        public static final int main_frame_layout=0x7f030007;
    }
    public static final class menu {
        public static final int activity_canvas=0x7f080000;
        public static final int activity_edit_image=0x7f080001;
        public static final int activity_edit_text=0x7f080002;
        public static final int activity_help=0x7f080003;
        public static final int activity_main=0x7f080004;
        public static final int activity_project_settings=0x7f080005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int edit_blending_choose=0x7f050009;
        public static final int edit_mode_choose=0x7f050008;
        public static final int edit_textfont_choose=0x7f05000a;
        public static final int edit_textfontsize_choose=0x7f05000b;
        public static final int menu_cancel_current=0x7f050018;
        public static final int menu_delete_all_images=0x7f050011;
        public static final int menu_delete_reset_all=0x7f050012;
        public static final int menu_delete_selected_image=0x7f050010;
        public static final int menu_edit_image_cancel=0x7f050003;
        public static final int menu_edit_settings_cancel=0x7f050002;
        public static final int menu_edit_text_cancel=0x7f050004;
        public static final int menu_help_return=0x7f050005;
        public static final int menu_main_add_from_camera=0x7f05000d;
        public static final int menu_main_add_from_library=0x7f05000c;
        public static final int menu_main_add_text_caption=0x7f05000e;
        public static final int menu_main_save_to_library=0x7f05000f;
        public static final int menu_settings=0x7f050001;
        public static final int menu_settings_clear_selection=0x7f050016;
        public static final int menu_settings_edit_canvas=0x7f050017;
        public static final int menu_settings_edit_selected=0x7f050013;
        public static final int menu_settings_freeze_selected=0x7f050014;
        public static final int menu_settings_thaw_selected=0x7f050015;
        public static final int title_activity_canvas=0x7f050007;
        public static final int title_activity_edit_image=0x7f05001b;
        public static final int title_activity_edit_text=0x7f05001a;
        public static final int title_activity_help=0x7f05001c;
        public static final int title_activity_main=0x7f050006;
        public static final int title_activity_project_settings=0x7f050019;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
    public static final class array {
        public static final int edit_blending_options=0x7f060001;
        public static final int edit_mode_options=0x7f060000;
        public static final int edit_textfont_options=0x7f060002;
        public static final int edit_textfontsize_options=0x7f060003;
    }
}
