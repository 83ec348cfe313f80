package de.obdeza.appwidget.people;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int action_call=0x7f020000;
        public static final int action_mail=0x7f020001;
        public static final int action_message=0x7f020002;
        public static final int action_talk=0x7f020003;
        public static final int action_view=0x7f020004;
        public static final int config_background=0x7f020005;
        public static final int config_background_wide=0x7f020006;
        public static final int create_contact=0x7f020007;
        public static final int default_user_icon=0x7f020008;
        public static final int dimmed_background=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int people_item_background=0x7f02000b;
        public static final int people_item_background_drawable=0x7f02000c;
        public static final int people_item_background_highlighted=0x7f02000d;
        public static final int people_item_background_pressed=0x7f02000e;
        public static final int settings_button_background=0x7f02000f;
        public static final int settings_button_background_pressed=0x7f020010;
        public static final int settings_button_background_wide=0x7f020011;
        public static final int settings_button_background_wide_pressed=0x7f020012;
        public static final int settings_button_drawable=0x7f020013;
        public static final int settings_button_wide_drawable=0x7f020014;
        public static final int settings_icon=0x7f020015;
        public static final int title_background=0x7f020016;
        public static final int title_background_wide=0x7f020017;
        public static final int widget_background=0x7f020018;
        public static final int widget_background_wide=0x7f020019;
    }
    public static final class id {
        public static final int ActionIconImageView=0x7f060000;
        public static final int ActionNameTextView=0x7f060001;
        public static final int ActionTargetTextView=0x7f060002;
        public static final int PeopleItemAction01_4x2_8=0x7f060007;
        public static final int PeopleItemAction01_4x4_9=0x7f060029;
        public static final int PeopleItemAction02_4x2_8=0x7f06000b;
        public static final int PeopleItemAction02_4x4_9=0x7f06002d;
        public static final int PeopleItemAction03_4x2_8=0x7f06000f;
        public static final int PeopleItemAction03_4x4_9=0x7f060031;
        public static final int PeopleItemAction04_4x2_8=0x7f060013;
        public static final int PeopleItemAction04_4x4_9=0x7f060035;
        public static final int PeopleItemAction05_4x2_8=0x7f060017;
        public static final int PeopleItemAction05_4x4_9=0x7f060039;
        public static final int PeopleItemAction06_4x2_8=0x7f06001b;
        public static final int PeopleItemAction06_4x4_9=0x7f06003d;
        public static final int PeopleItemAction07_4x2_8=0x7f06001f;
        public static final int PeopleItemAction07_4x4_9=0x7f060041;
        public static final int PeopleItemAction08_4x2_8=0x7f060023;
        public static final int PeopleItemAction08_4x4_9=0x7f060045;
        public static final int PeopleItemAction09_4x4_9=0x7f060049;
        public static final int PeopleItemContactImage01_4x2_8=0x7f060006;
        public static final int PeopleItemContactImage01_4x4_9=0x7f060028;
        public static final int PeopleItemContactImage02_4x2_8=0x7f06000a;
        public static final int PeopleItemContactImage02_4x4_9=0x7f06002c;
        public static final int PeopleItemContactImage03_4x2_8=0x7f06000e;
        public static final int PeopleItemContactImage03_4x4_9=0x7f060030;
        public static final int PeopleItemContactImage04_4x2_8=0x7f060012;
        public static final int PeopleItemContactImage04_4x4_9=0x7f060034;
        public static final int PeopleItemContactImage05_4x2_8=0x7f060016;
        public static final int PeopleItemContactImage05_4x4_9=0x7f060038;
        public static final int PeopleItemContactImage06_4x2_8=0x7f06001a;
        public static final int PeopleItemContactImage06_4x4_9=0x7f06003c;
        public static final int PeopleItemContactImage07_4x2_8=0x7f06001e;
        public static final int PeopleItemContactImage07_4x4_9=0x7f060040;
        public static final int PeopleItemContactImage08_4x2_8=0x7f060022;
        public static final int PeopleItemContactImage08_4x4_9=0x7f060044;
        public static final int PeopleItemContactImage09_4x4_9=0x7f060048;
        public static final int PeopleItemContactName01_4x2_8=0x7f060008;
        public static final int PeopleItemContactName01_4x4_9=0x7f06002a;
        public static final int PeopleItemContactName02_4x2_8=0x7f06000c;
        public static final int PeopleItemContactName02_4x4_9=0x7f06002e;
        public static final int PeopleItemContactName03_4x2_8=0x7f060010;
        public static final int PeopleItemContactName03_4x4_9=0x7f060032;
        public static final int PeopleItemContactName04_4x2_8=0x7f060014;
        public static final int PeopleItemContactName04_4x4_9=0x7f060036;
        public static final int PeopleItemContactName05_4x2_8=0x7f060018;
        public static final int PeopleItemContactName05_4x4_9=0x7f06003a;
        public static final int PeopleItemContactName06_4x2_8=0x7f06001c;
        public static final int PeopleItemContactName06_4x4_9=0x7f06003e;
        public static final int PeopleItemContactName07_4x2_8=0x7f060020;
        public static final int PeopleItemContactName07_4x4_9=0x7f060042;
        public static final int PeopleItemContactName08_4x2_8=0x7f060024;
        public static final int PeopleItemContactName08_4x4_9=0x7f060046;
        public static final int PeopleItemContactName09_4x4_9=0x7f06004a;
        public static final int RootFrameLayout_4x2_8=0x7f060003;
        public static final int SettingsButton_4x2_8=0x7f06004f;
        public static final int SettingsButton_4x4_9=0x7f060050;
        public static final int VibrationEnableCheckBox=0x7f06004c;
        public static final int appwidget_prefix=0x7f06004b;
        public static final int appwidget_root_linear_layout_4x2_8=0x7f06004e;
        public static final int appwidget_root_linear_layout_4x4_9=0x7f060025;
        public static final int appwidget_title_4x2_8=0x7f060004;
        public static final int appwidget_title_4x4_9=0x7f060026;
        public static final int people_item_01_4x2_8=0x7f060005;
        public static final int people_item_01_4x4_9=0x7f060027;
        public static final int people_item_02_4x2_8=0x7f060009;
        public static final int people_item_02_4x4_9=0x7f06002b;
        public static final int people_item_03_4x2_8=0x7f06000d;
        public static final int people_item_03_4x4_9=0x7f06002f;
        public static final int people_item_04_4x2_8=0x7f060011;
        public static final int people_item_04_4x4_9=0x7f060033;
        public static final int people_item_05_4x2_8=0x7f060015;
        public static final int people_item_05_4x4_9=0x7f060037;
        public static final int people_item_06_4x2_8=0x7f060019;
        public static final int people_item_06_4x4_9=0x7f06003b;
        public static final int people_item_07_4x2_8=0x7f06001d;
        public static final int people_item_07_4x4_9=0x7f06003f;
        public static final int people_item_08_4x2_8=0x7f060021;
        public static final int people_item_08_4x4_9=0x7f060043;
        public static final int people_item_09_4x4_9=0x7f060047;
        public static final int save_button=0x7f06004d;
    }
    public static final class layout {
        public static final int action_selection=0x7f030000;
        public static final int action_selection_list_item=0x7f030001;
        public static final int appwidget_config_4x2_8=0x7f030002;
        public static final int appwidget_config_4x4_9=0x7f030003;
        public static final int appwidget_configure=0x7f030004;
        public static final int appwidget_provider_4x2_8=0x7f030005;
        public static final int appwidget_provider_4x4_9=0x7f030006;
    }
    public static final class string {
        public static final int action_selection_title=0x7f050005;
        public static final int app_name=0x7f050000;
        public static final int app_name_4x2_8=0x7f050001;
        public static final int app_name_4x4_9=0x7f050002;
        public static final int appwidget_configure_instructions=0x7f050003;
        public static final int call=0x7f050007;
        public static final int change_position=0x7f050011;
        public static final int chat=0x7f050009;
        public static final int delete_contact=0x7f050010;
        public static final int enable_vibration_on_key_press=0x7f050014;
        public static final int error_execute_action=0x7f050013;
        public static final int error_start_activity=0x7f050015;
        public static final int mail=0x7f05000a;
        public static final int message=0x7f050008;
        public static final int new_item=0x7f050004;
        public static final int phone_type_home=0x7f05000b;
        public static final int phone_type_mobile=0x7f05000c;
        public static final int phone_type_other=0x7f05000f;
        public static final int phone_type_work=0x7f05000d;
        public static final int phone_type_work_mobile=0x7f05000e;
        public static final int select_action=0x7f050012;
        public static final int view_contact=0x7f050006;
    }
    public static final class xml {
        public static final int appwidget_provider_4x2_8=0x7f040000;
        public static final int appwidget_provider_4x4_9=0x7f040001;
    }
}
