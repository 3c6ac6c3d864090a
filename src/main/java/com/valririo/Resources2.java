/*
 * Holds integer identifiers for resources, grouped by kind into nested classes: drawables, view
 * ids, layouts, strings, styles, and attribute arrays with index constants. No method runs here.
 * Other code reads the static fields by name and passes the numbers on. Each nested int class
 * keeps one upper sixteen-bit prefix: 0x7f02 for Drawable, 0x7f0c for Id, 0x7f03 for Layout,
 * 0x7f06 for String and 0x7f0a for Style. So a bare value still shows which group it belongs to.
 * Styleable pairs each int array with constants that select positions inside that array.
 */
package com.valririo;

/**
 * The class is final and has no instance fields, so it serves only as a namespace. Every int field
 * initialized with a literal is a compile-time constant, and Java copies such constants into the
 * class files of code that reads them. A changed value therefore reaches that code only after it
 * is recompiled too.
 */
public final class Resources2 {

	 /**
	  * Values run from 0x7f020000 (backhe) to 0x7f0200b8 (weixinpublic) and rise with the names in
	  * character-code order. The sequence skips numbers, for example from bg_room at 0x7f020004 to
	  * the next entry at 0x7f02000d. So the low bits are not a dense index and cannot be used to
	  * size or walk an array.
	  */
	 public static final class Drawable {

	        /**
	         * This is the lowest value in Drawable. It and the next two entries take 0x7f020000 to
	         * 0x7f020002 without a gap.
	         */
	        public static final int backhe=0x7f020000;

	        public static final int backofchinachess=0x7f020001;

	        public static final int backofwuziqi=0x7f020002;

	        public static final int bg_list=0x7f020003;

	        /**
	         * The run that starts at backhe ends here at 0x7f020004. The next value is 0x7f02000d,
	         * so 0x7f020005 through 0x7f02000c are not used in this class.
	         */
	        public static final int bg_room=0x7f020004;

	        /**
	         * This opens the blue_ group, which fills 86 consecutive values from 0x7f02000d to
	         * 0x7f020062. Adding a blue_ name in the middle would collide with the number of the
	         * entry that follows it.
	         */
	        public static final int blue_activated_background_holo_light=0x7f02000d;

	        /**
	         * Each check, radio and toggle family lists its plain name first, then its off and on
	         * state names. The order comes from character codes, where h sorts before o.
	         */
	        public static final int blue_btn_check_holo_light=0x7f02000e;

	        public static final int blue_btn_check_off_disabled_focused_holo_light=0x7f02000f;

	        public static final int blue_btn_check_off_disabled_holo_light=0x7f020010;

	        public static final int blue_btn_check_off_focused_holo_light=0x7f020011;

	        public static final int blue_btn_check_off_holo_light=0x7f020012;

	        public static final int blue_btn_check_off_pressed_holo_light=0x7f020013;

	        public static final int blue_btn_check_on_disabled_focused_holo_light=0x7f020014;

	        public static final int blue_btn_check_on_disabled_holo_light=0x7f020015;

	        public static final int blue_btn_check_on_focused_holo_light=0x7f020016;

	        public static final int blue_btn_check_on_holo_light=0x7f020017;

	        public static final int blue_btn_check_on_pressed_holo_light=0x7f020018;

	        public static final int blue_btn_default_disabled_focused_holo_light=0x7f020019;

	        public static final int blue_btn_default_disabled_holo_light=0x7f02001a;

	        public static final int blue_btn_default_focused_holo_light=0x7f02001b;

	        public static final int blue_btn_default_holo_light=0x7f02001c;

	        public static final int blue_btn_default_normal_holo_light=0x7f02001d;

	        public static final int blue_btn_default_pressed_holo_light=0x7f02001e;

	        /**
	         * The name lacks the holo_light suffix, but its value sits inside the blue_ run. It
	         * falls between the default-button entries (up to 0x7f02001e) and the radio entries
	         * (from 0x7f020020).
	         */
	        public static final int blue_btn_main_menu=0x7f02001f;

	        public static final int blue_btn_radio_holo_light=0x7f020020;

	        public static final int blue_btn_radio_off_disabled_focused_holo_light=0x7f020021;

	        public static final int blue_btn_radio_off_disabled_holo_light=0x7f020022;

	        public static final int blue_btn_radio_off_focused_holo_light=0x7f020023;

	        public static final int blue_btn_radio_off_holo_light=0x7f020024;

	        public static final int blue_btn_radio_off_pressed_holo_light=0x7f020025;

	        public static final int blue_btn_radio_on_disabled_focused_holo_light=0x7f020026;

	        public static final int blue_btn_radio_on_disabled_holo_light=0x7f020027;

	        public static final int blue_btn_radio_on_focused_holo_light=0x7f020028;

	        public static final int blue_btn_radio_on_holo_light=0x7f020029;

	        public static final int blue_btn_radio_on_pressed_holo_light=0x7f02002a;

	        public static final int blue_btn_toggle_holo_light=0x7f02002b;

	        public static final int blue_btn_toggle_off_disabled_focused_holo_light=0x7f02002c;

	        public static final int blue_btn_toggle_off_disabled_holo_light=0x7f02002d;

	        public static final int blue_btn_toggle_off_focused_holo_light=0x7f02002e;

	        public static final int blue_btn_toggle_off_normal_holo_light=0x7f02002f;

	        public static final int blue_btn_toggle_off_pressed_holo_light=0x7f020030;

	        public static final int blue_btn_toggle_on_disabled_focused_holo_light=0x7f020031;

	        public static final int blue_btn_toggle_on_disabled_holo_light=0x7f020032;

	        public static final int blue_btn_toggle_on_focused_holo_light=0x7f020033;

	        public static final int blue_btn_toggle_on_normal_holo_light=0x7f020034;

	        public static final int blue_btn_toggle_on_pressed_holo_light=0x7f020035;

	        public static final int blue_edit_text_holo_light=0x7f020036;

	        /**
	         * default_holo sorts before holo, and holo before pressed_holo, so the three
	         * fastscroll thumbs take 0x7f020037, 0x7f020038 and 0x7f020039 in that order.
	         */
	        public static final int blue_fastscroll_thumb_default_holo=0x7f020037;

	        public static final int blue_fastscroll_thumb_holo=0x7f020038;

	        public static final int blue_fastscroll_thumb_pressed_holo=0x7f020039;

	        public static final int blue_item_background_holo_light=0x7f02003a;

	        public static final int blue_list_activated_holo=0x7f02003b;

	        public static final int blue_list_focused_holo=0x7f02003c;

	        public static final int blue_list_longpressed_holo=0x7f02003d;

	        public static final int blue_list_pressed_holo_light=0x7f02003e;

	        public static final int blue_list_selector_background_transition_holo_light=0x7f02003f;

	        public static final int blue_list_selector_disabled_holo_light=0x7f020040;

	        public static final int blue_list_selector_holo_light=0x7f020041;

	        /**
	         * blue_progress_ names come before blue_progressbar_ names because the underscore has
	         * a lower character code than b. That is why the secondary entry is 0x7f020046 and the
	         * first indeterminate frame is 0x7f020047.
	         */
	        public static final int blue_progress_bg_holo_light=0x7f020042;

	        public static final int blue_progress_horizontal_holo_light=0x7f020043;

	        public static final int blue_progress_indeterminate_horizontal_holo_light=0x7f020044;

	        public static final int blue_progress_primary_holo_light=0x7f020045;

	        public static final int blue_progress_secondary_holo_light=0x7f020046;

	        /**
	         * The eight indeterminate frames holo1 to holo8 take 0x7f020047 to 0x7f02004e, so
	         * frame n has value 0x7f020046 + n. For example, frame 5 is 0x7f02004b. This holds
	         * only while no entry sits between them.
	         */
	        public static final int blue_progressbar_indeterminate_holo1=0x7f020047;

	        public static final int blue_progressbar_indeterminate_holo2=0x7f020048;

	        public static final int blue_progressbar_indeterminate_holo3=0x7f020049;

	        public static final int blue_progressbar_indeterminate_holo4=0x7f02004a;

	        public static final int blue_progressbar_indeterminate_holo5=0x7f02004b;

	        public static final int blue_progressbar_indeterminate_holo6=0x7f02004c;

	        public static final int blue_progressbar_indeterminate_holo7=0x7f02004d;

	        public static final int blue_progressbar_indeterminate_holo8=0x7f02004e;

	        public static final int blue_spinner_background_holo_light=0x7f02004f;

	        public static final int blue_spinner_default_holo_light=0x7f020050;

	        public static final int blue_spinner_disabled_holo_light=0x7f020051;

	        public static final int blue_spinner_focused_holo_light=0x7f020052;

	        public static final int blue_spinner_pressed_holo_light=0x7f020053;

	        public static final int blue_striped_bg=0x7f020054;

	        public static final int blue_switch_bg_disabled_holo_light=0x7f020055;

	        public static final int blue_switch_bg_focused_holo_light=0x7f020056;

	        public static final int blue_switch_bg_holo_light=0x7f020057;

	        public static final int blue_switch_inner_holo_light=0x7f020058;

	        public static final int blue_switch_thumb_activated_holo_light=0x7f020059;

	        public static final int blue_switch_thumb_disabled_holo_light=0x7f02005a;

	        public static final int blue_switch_thumb_holo_light=0x7f02005b;

	        public static final int blue_switch_thumb_pressed_holo_light=0x7f02005c;

	        /**
	         * The switch entries run from 0x7f020055 to 0x7f02005d. The textfield entries continue
	         * directly at 0x7f02005e.
	         */
	        public static final int blue_switch_track_holo_light=0x7f02005d;

	        public static final int blue_textfield_activated_holo_light=0x7f02005e;

	        public static final int blue_textfield_default_holo_light=0x7f02005f;

	        public static final int blue_textfield_disabled_focused_holo_light=0x7f020060;

	        public static final int blue_textfield_disabled_holo_light=0x7f020061;

	        public static final int blue_textfield_focused_holo_light=0x7f020062;

	        /**
	         * After the blue_ run ends at 0x7f020062, the numbers jump to 0x7f020067 here.
	         */
	        public static final int boardsetting=0x7f020067;

	        public static final int border=0x7f020068;

	        /**
	         * bt_button, bt_button_connected and bt_button_press hold 0x7f020069, 0x7f02006a and
	         * 0x7f02006b. The plain and press pair is not adjacent because connected sorts between
	         * them.
	         */
	        public static final int bt_button=0x7f020069;

	        public static final int bt_button_connected=0x7f02006a;

	        public static final int bt_button_press=0x7f02006b;

	        /**
	         * button_bg and button_bg_press differ by one, 0x7f02006c and 0x7f02006d.
	         */
	        public static final int button_bg=0x7f02006c;

	        public static final int button_bg_press=0x7f02006d;

	        public static final int calc_score=0x7f02006e;

	        public static final int collapse=0x7f02006f;

	        public static final int confirm=0x7f020070;

	        public static final int exit=0x7f020071;

	        public static final int expand=0x7f020072;

	        public static final int fastbackward=0x7f020073;

	        public static final int fastforward=0x7f020074;

	        /**
	         * The value 0x7f020075 is skipped: fastforward is 0x7f020074 and this entry is
	         * 0x7f020076.
	         */
	        public static final int flatbutton=0x7f020076;

	        public static final int folder=0x7f020077;

	        public static final int go_back_white=0x7f020078;

	        public static final int go_forward_black=0x7f020079;

	        /**
	         * The eleven ic_action_ entries, cancel through volume, are consecutive, from
	         * 0x7f02007a to 0x7f020084.
	         */
	        public static final int ic_action_cancel=0x7f02007a;

	        public static final int ic_action_dropbox=0x7f02007b;

	        public static final int ic_action_feed=0x7f02007c;

	        public static final int ic_action_help=0x7f02007d;

	        public static final int ic_action_home=0x7f02007e;

	        public static final int ic_action_info=0x7f02007f;

	        public static final int ic_action_news=0x7f020080;

	        public static final int ic_action_share=0x7f020081;

	        public static final int ic_action_trash=0x7f020082;

	        public static final int ic_action_user=0x7f020083;

	        public static final int ic_action_volume=0x7f020084;

	        /**
	         * This follows ic_action_volume at 0x7f020084 and skips 0x7f020085. ic_online and
	         * ic_online_selected differ by one, as do ic_user and ic_user_selected further down.
	         */
	        public static final int ic_online=0x7f020086;

	        public static final int ic_online_selected=0x7f020087;

	        public static final int ic_search=0x7f020088;

	        public static final int ic_user=0x7f020089;

	        public static final int ic_user_selected=0x7f02008a;

	        /**
	         * ic_user_selected sorts before ic_users_selected because the underscore's code is
	         * below s, which gives 0x7f02008a and 0x7f02008b.
	         */
	        public static final int ic_users_selected=0x7f02008b;

	        public static final int info_user=0x7f02008c;

	        public static final int model=0x7f02008d;

	        public static final int more=0x7f02008e;

	        public static final int movenext=0x7f02008f;

	        public static final int moveprev=0x7f020090;

	        public static final int newgame=0x7f020091;

	        /**
	         * next_game (0x7f020092) sorts before nextcomment (0x7f020093) because the underscore
	         * comes before c. The same happens with prev_game and prevcomment.
	         */
	        public static final int next_game=0x7f020092;

	        public static final int nextcomment=0x7f020093;

	        public static final int open=0x7f020094;

	        public static final int pass=0x7f020095;

	        /**
	         * String.play_cancel has the same simple name but is 0x7f060099. Code must name the
	         * enclosing class to pick this image rather than that text.
	         */
	        public static final int play_cancel=0x7f020096;

	        public static final int play_confirm=0x7f020097;

	        public static final int prev_game=0x7f020098;

	        public static final int prevcomment=0x7f020099;

	        /**
	         * After prevcomment at 0x7f020099 the numbers jump to 0x7f0200a2, so the eight values
	         * 0x7f02009a to 0x7f0200a1 are not used.
	         */
	        public static final int redo=0x7f0200a2;

	        public static final int resign=0x7f0200a3;

	        public static final int restart=0x7f0200a4;

	        public static final int revert_board=0x7f0200a5;

	        public static final int right_row=0x7f0200a6;

	        public static final int save=0x7f0200a7;

	        /**
	         * save is 0x7f0200a7 and setting is 0x7f0200a9, so 0x7f0200a8 has no name here.
	         */
	        public static final int setting=0x7f0200a9;

	        public static final int sharing=0x7f0200aa;

	        public static final int start=0x7f0200ab;

	        /**
	         * The five tab_ entries are consecutive from 0x7f0200ac to 0x7f0200b0.
	         * tab_bg_selected, tab_bg_selector and tab_bg_unselected take the first three.
	         */
	        public static final int tab_bg_selected=0x7f0200ac;

	        public static final int tab_bg_selector=0x7f0200ad;

	        public static final int tab_bg_unselected=0x7f0200ae;

	        public static final int tab_divider=0x7f0200af;

	        public static final int tab_text_selector=0x7f0200b0;

	        /**
	         * toend (0x7f0200b1) and tostart (0x7f0200b2) are adjacent. The letters after "to"
	         * decide their order, not the order of use.
	         */
	        public static final int toend=0x7f0200b1;

	        public static final int tostart=0x7f0200b2;

	        public static final int treeview=0x7f0200b3;

	        /**
	         * try_mode and untry_mode are not adjacent. undo sorts between them and takes
	         * 0x7f0200b5.
	         */
	        public static final int try_mode=0x7f0200b4;

	        public static final int undo=0x7f0200b5;

	        public static final int untry_mode=0x7f0200b6;

	        public static final int webpage_pic=0x7f0200b7;

	        /**
	         * This is the highest value in Drawable, 0x7f0200b8.
	         */
	        public static final int weixinpublic=0x7f0200b8;
	    }

	    /**
	     * Fields here are listed by name, but their numbers do not follow that order. aboutTitle
	     * is 0x7f0c0002, while arrow, a few names later, is 0x7f0c00aa. The two lowest values,
	     * 0x7f0c0000 and 0x7f0c0001, belong to fitCenter and fitXY in the middle of the list.
	     * Comparing these numbers says nothing about name order.
	     */
	    public static final class Id {
	        public static final int aboutTitle=0x7f0c0002;

	        /**
	         * String.about_author shares this simple name but holds 0x7f060000. Only the enclosing
	         * class tells the two apart.
	         */
	        public static final int about_author=0x7f0c0003;

	        /**
	         * String.about_webpage has the same name with value 0x7f060003, while this one is
	         * 0x7f0c0004.
	         */
	        public static final int about_webpage=0x7f0c0004;

	        public static final int arrow=0x7f0c00aa;

	        public static final int auto_join_game=0x7f0c005e;

	        public static final int back=0x7f0c0008;

	        public static final int big_name=0x7f0c0048;

	        /**
	         * blackImage, blackPlayer, whiteImage and whitePlayer take 0x7f0c001c to 0x7f0c001f.
	         * Each color's image and player differ by one, and each black entry is two below its
	         * white counterpart.
	         */
	        public static final int blackImage=0x7f0c001c;

	        public static final int blackPlayer=0x7f0c001d;

	        public static final int board_setting_dlg=0x7f0c000c;

	        public static final int browseFilesButton=0x7f0c00a0;

	        /**
	         * cancel (0x7f0c00ae) and cancelButton (0x7f0c003d) are separate numbers, so one
	         * cannot stand in for the other. The same applies to the okButton id and the
	         * okButtonText string.
	         */
	        public static final int cancel=0x7f0c00ae;

	        public static final int cancelButton=0x7f0c003d;

	        public static final int closeBtn=0x7f0c006c;

	        public static final int contentText=0x7f0c00ac;

	        public static final int create_game=0x7f0c005d;

	        public static final int detail=0x7f0c0046;

	        public static final int dialog_lightmode=0x7f0c0014;

	        /**
	         * The dialog and light entries fill 0x7f0c000d to 0x7f0c0019 in this order:
	         * dialogred_degree, red_light_txt, redlight_degree, dialoggreen_degree, dialogname,
	         * green_light_txt, greenlight_degree, dialog_lightmode, setLightModTxt,
	         * setLightModSpinner, dialogtime, setTimeTxt, lighttime_spinner1.
	         */
	        public static final int dialoggreen_degree=0x7f0c0010;

	        public static final int dialogname=0x7f0c0011;

	        public static final int dialogred_degree=0x7f0c000d;

	        public static final int dialogtime=0x7f0c0017;

	        public static final int disclosureImg=0x7f0c00ab;

	        public static final int edit=0x7f0c0045;

	        public static final int email=0x7f0c0059;

	        public static final int error_msg=0x7f0c005b;

	        /**
	         * feadbackTitle, feadback_contact and feadback_content take 0x7f0c003a to 0x7f0c003c.
	         * cancelButton follows at 0x7f0c003d.
	         */
	        public static final int feadbackTitle=0x7f0c003a;

	        /**
	         * String.feadback_contact shares this name and holds 0x7f06004f.
	         */
	        public static final int feadback_contact=0x7f0c003b;

	        public static final int feadback_content=0x7f0c003c;

	        public static final int file_name=0x7f0c0042;

	        public static final int files=0x7f0c000b;

	        /**
	         * fitCenter and fitXY hold the two lowest Id values, 0x7f0c0000 and 0x7f0c0001, even
	         * though they are listed near the middle.
	         */
	        public static final int fitCenter=0x7f0c0000;

	        public static final int fitXY=0x7f0c0001;

	        public static final int gameList=0x7f0c005c;

	        public static final int game_server=0x7f0c007e;

	        public static final int green_light_txt=0x7f0c0012;

	        public static final int greenlight_degree=0x7f0c0013;

	        public static final int guest=0x7f0c0080;

	        public static final int icon=0x7f0c0043;

	        public static final int info=0x7f0c0096;

	        public static final int itemTitle=0x7f0c005f;

	        public static final int lighttime_spinner1=0x7f0c0019;

	        public static final int list=0x7f0c000a;

	        public static final int listView=0x7f0c0097;

	        public static final int login=0x7f0c007f;

	        /**
	         * name (0x7f0c004a) and big_name (0x7f0c0048) are different ids. service sits between
	         * them at 0x7f0c0049.
	         */
	        public static final int name=0x7f0c004a;

	        public static final int nickName=0x7f0c0058;

	        public static final int okButton=0x7f0c0006;

	        public static final int onlineList=0x7f0c006d;

	        public static final int onlineNumLayout=0x7f0c0067;

	        public static final int onlineNumText=0x7f0c0068;

	        public static final int onlineSearchLayout=0x7f0c006a;

	        /**
	         * user, password, passwordConfirm, nickName, email, register and error_msg run from
	         * 0x7f0c0055 to 0x7f0c005b, in that numeric order.
	         */
	        public static final int password=0x7f0c0056;

	        public static final int passwordConfirm=0x7f0c0057;

	        /**
	         * The player entries and statusIcon fill 0x7f0c0060 to 0x7f0c0066. Matching player
	         * roles differ by four: player1Icon is 0x7f0c0061 and player2Icon is 0x7f0c0065.
	         */
	        public static final int player1Icon=0x7f0c0061;

	        public static final int player1Item=0x7f0c0060;

	        public static final int player1Text=0x7f0c0062;

	        public static final int player2Icon=0x7f0c0065;

	        public static final int player2Item=0x7f0c0064;

	        public static final int player2Text=0x7f0c0066;

	        public static final int primaryText=0x7f0c00a7;

	        public static final int progressbar=0x7f0c00ad;

	        public static final int pwdLabel=0x7f0c007c;

	        public static final int qipuListButton=0x7f0c003e;

	        public static final int recentFilesButton=0x7f0c0039;

	        public static final int red_light_txt=0x7f0c000e;

	        public static final int redlight_degree=0x7f0c000f;

	        public static final int refresh_listview=0x7f0c0041;

	        /**
	         * String.register has the same name with value 0x7f0600af. login, guest and
	         * storePassword are also shared between Id and String with different numbers.
	         */
	        public static final int register=0x7f0c005a;

	        public static final int retry=0x7f0c00af;

	        public static final int root_view=0x7f0c0007;

	        public static final int savedFilesButton=0x7f0c00a1;

	        public static final int scan_result=0x7f0c0040;

	        public static final int searchBtn=0x7f0c0069;

	        public static final int searchContentText=0x7f0c006b;

	        public static final int secondaryText=0x7f0c00a8;

	        public static final int service=0x7f0c0049;

	        public static final int setLightModSpinner=0x7f0c0016;

	        public static final int setLightModTxt=0x7f0c0015;

	        public static final int setTimeTxt=0x7f0c0018;

	        public static final int settingsButtons=0x7f0c0005;

	        /**
	         * String.share shares this name with value 0x7f0600db, so an unqualified "share" does
	         * not say which resource is meant.
	         */
	        public static final int share=0x7f0c0044;

	        public static final int start_scan_btn=0x7f0c003f;

	        public static final int statusIcon=0x7f0c0063;

	        public static final int storePassword=0x7f0c007d;

	        public static final int switch_button=0x7f0c00a9;

	        public static final int tabsLayout=0x7f0c006e;

	        public static final int tabsText=0x7f0c006f;

	        public static final int text_info=0x7f0c0047;

	        public static final int time=0x7f0c0020;

	        public static final int title=0x7f0c001b;

	        public static final int titleText=0x7f0c0009;

	        /**
	         * Same name as Drawable.treeview, but a different number (0x7f0c001a against
	         * 0x7f0200b3). A bare "treeview" without the class is ambiguous to a reader.
	         */
	        public static final int treeview=0x7f0c001a;

	        public static final int user=0x7f0c0055;

	        /**
	         * user_info_name, user_info_nick and user_info_score are consecutive, 0x7f0c008d to
	         * 0x7f0c008f.
	         */
	        public static final int user_info_name=0x7f0c008d;

	        public static final int user_info_nick=0x7f0c008e;

	        public static final int user_info_score=0x7f0c008f;

	        /**
	         * variation_title (0x7f0c00b0), variation_list (0x7f0c00b1) and variation_item
	         * (0x7f0c00b2) are the three highest ids. Listed by name, they appear in reverse
	         * numeric order.
	         */
	        public static final int variation_item=0x7f0c00b2;

	        /**
	         * Layout.variation_list has the same simple name with value 0x7f03002e.
	         */
	        public static final int variation_list=0x7f0c00b1;

	        public static final int variation_title=0x7f0c00b0;

	        public static final int whiteImage=0x7f0c001e;

	        public static final int whitePlayer=0x7f0c001f;
	    }

	    /**
	     * Numbers rise with the names in character-code order, from about_dialog at 0x7f030000 to
	     * west_chess_boardsetting at 0x7f030030. There are skips, such as 0x7f030008 and
	     * 0x7f030009 between common_qipu_list_item and explorer_file_list.
	     */
	    public static final class Layout {
	        public static final int about_dialog=0x7f030000;

	        public static final int activity_challenge_bg=0x7f030001;

	        public static final int activity_study_list=0x7f030002;

	        /**
	         * Also the name of Drawable.boardsetting (0x7f020067). The two are different
	         * resources, told apart only by the enclosing class.
	         */
	        public static final int boardsetting=0x7f030003;

	        public static final int collection_tree_dialog=0x7f030004;

	        /**
	         * common_list and common_list_bg differ by one. common_qipu_list_item follows at
	         * 0x7f030007.
	         */
	        public static final int common_list=0x7f030005;

	        public static final int common_list_bg=0x7f030006;

	        public static final int common_qipu_list_item=0x7f030007;

	        public static final int explorer_file_list=0x7f03000a;

	        public static final int feadback_dialog=0x7f03000b;

	        public static final int file_explorer=0x7f03000c;

	        public static final int layout_bt_board_connect=0x7f03000d;

	        public static final int level_menu_list_item=0x7f03000e;

	        /**
	         * list_item, list_item_my_qipu and list_item_two_line take 0x7f03000f to 0x7f030011
	         * without a gap.
	         */
	        public static final int list_item=0x7f03000f;

	        public static final int list_item_my_qipu=0x7f030010;

	        public static final int list_item_two_line=0x7f030011;

	        public static final int main_page_listview_item=0x7f030012;

	        /**
	         * main_page_listview_item is 0x7f030012 and this entry is 0x7f030014, so 0x7f030013
	         * has no name.
	         */
	        public static final int move_cell=0x7f030014;

	        public static final int network_account_register=0x7f030015;

	        /**
	         * The network_ layouts start at 0x7f030015 and run consecutively to
	         * network_game_tabs_bg at 0x7f03001a. After that they step by two: 0x7f03001c and then
	         * 0x7f03001e.
	         */
	        public static final int network_game_list=0x7f030016;

	        public static final int network_game_list_item=0x7f030017;

	        public static final int network_game_main=0x7f030018;

	        public static final int network_game_online=0x7f030019;

	        public static final int network_game_tabs_bg=0x7f03001a;

	        public static final int network_login=0x7f03001c;

	        public static final int network_userinfo=0x7f03001e;

	        public static final int option_list_item=0x7f030020;

	        public static final int play_settings=0x7f030021;

	        /**
	         * play_settings is 0x7f030021 and this is 0x7f030024, so two values are unused between
	         * them.
	         */
	        public static final int qipu_explorer=0x7f030024;

	        public static final int qipu_list_item=0x7f030025;

	        public static final int qipu_main_list_item=0x7f030026;

	        public static final int recent_file_list=0x7f030027;

	        public static final int recent_qipu_list_item=0x7f030028;

	        public static final int settings_list_item=0x7f03002a;

	        public static final int spinner_dropdown_item=0x7f03002b;

	        public static final int treeview_item=0x7f03002c;

	        public static final int tts_download_dialog=0x7f03002d;

	        /**
	         * Id.variation_list carries the same name as 0x7f0c00b1. variation_list and
	         * variation_list_item here differ by one.
	         */
	        public static final int variation_list=0x7f03002e;

	        public static final int variation_list_item=0x7f03002f;

	        /**
	         * This is the highest Layout value, 0x7f030030.
	         */
	        public static final int west_chess_boardsetting=0x7f030030;
	    }

	    /**
	     * Inside Resources2 and all of its nested classes, the simple name String refers to this
	     * class, not java.lang.String. Any text-typed declaration added there must write
	     * java.lang.String. Most entries rise with their names, but the tail block is out of
	     * numeric order. nickName_hint (0x7f060089) is also listed before nickNameLabel
	     * (0x7f060088).
	     */
	    public static final class String {
	        public static final int about_author=0x7f060000;
	        public static final int about_author_content=0x7f060001;
	        public static final int about_content=0x7f060002;
	        public static final int about_webpage=0x7f060003;
	        public static final int agree_draw=0x7f060004;
	        public static final int agree_resign=0x7f060005;
	        public static final int agree_undo=0x7f060006;
	        public static final int app_name=0x7f060007;
	        public static final int app_up_to_date=0x7f060008;
	        public static final int basic_level=0x7f060009;
	        /**
	         * basic_level is 0x7f060009 and this entry is 0x7f06000c, leaving 0x7f06000a and
	         * 0x7f06000b without a name.
	         */
	        public static final int bluetooth_not_enable=0x7f06000c;
	        /**
	         * The nine boardsetting_ strings, always_light_on through title, take 0x7f06000d to
	         * 0x7f060015 consecutively.
	         */
	        public static final int boardsetting_always_light_on=0x7f06000d;
	        public static final int boardsetting_coord_display_mode=0x7f06000e;
	        public static final int boardsetting_flash_cross=0x7f06000f;
	        public static final int boardsetting_flash_point=0x7f060010;
	        public static final int boardsetting_flash_time=0x7f060011;
	        public static final int boardsetting_green_brightness=0x7f060012;
	        public static final int boardsetting_led_brightness=0x7f060013;
	        public static final int boardsetting_red_brightness=0x7f060014;
	        public static final int boardsetting_title=0x7f060015;
	        public static final int browse_files=0x7f060016;
	        public static final int bt_board_connect_text=0x7f060017;
	        /**
	         * bt_state_connected, connecting, disconnected and please_connect are consecutive,
	         * 0x7f060018 to 0x7f06001b.
	         */
	        public static final int bt_state_connected=0x7f060018;
	        public static final int bt_state_connecting=0x7f060019;
	        public static final int bt_state_disconnected=0x7f06001a;
	        public static final int bt_state_please_connect=0x7f06001b;
	        /**
	         * btn_autoplay through btn_trymode_stop fill 17 consecutive values, 0x7f06001c to
	         * 0x7f06002c. btn_connect shares the prefix but is 0x7f0600f6, listed near the end.
	         */
	        public static final int btn_autoplay=0x7f06001c;
	        public static final int btn_autoplay_stop=0x7f06001d;
	        public static final int btn_flipboard=0x7f06001e;
	        public static final int btn_more=0x7f06001f;
	        public static final int btn_next=0x7f060020;
	        /**
	         * btn_next10 sorts directly after btn_next because the digit 1 comes before the
	         * underscore. That gives 0x7f060021 ahead of btn_next_comment at 0x7f060022.
	         */
	        public static final int btn_next10=0x7f060021;
	        public static final int btn_next_comment=0x7f060022;
	        public static final int btn_open=0x7f060023;
	        public static final int btn_prev=0x7f060024;
	        public static final int btn_prev10=0x7f060025;
	        public static final int btn_prev_comment=0x7f060026;
	        public static final int btn_scan_and_connect=0x7f060027;
	        public static final int btn_setting=0x7f060028;
	        public static final int btn_toend=0x7f060029;
	        public static final int btn_tostart=0x7f06002a;
	        public static final int btn_trymode=0x7f06002b;
	        public static final int btn_trymode_stop=0x7f06002c;
	        public static final int cancelButtonText=0x7f06002d;
	        public static final int challenge=0x7f06002e;
	        public static final int chnangeName=0x7f06002f;
	        public static final int click_again_exit=0x7f060030;
	        public static final int confirm_exit=0x7f060031;
	        public static final int confirm_save_exit=0x7f060032;
	        public static final int currentVersion=0x7f060033;
	        public static final int current_path=0x7f060034;
	        /**
	         * current_path is 0x7f060034 and dead_live is 0x7f060036, so 0x7f060035 is unused
	         * here.
	         */
	        public static final int dead_live=0x7f060036;
	        public static final int difficult_level=0x7f060037;
	        /**
	         * The ten download_ strings run from 0x7f060038 to 0x7f060041.
	         */
	        public static final int download_cancel=0x7f060038;
	        public static final int download_continue=0x7f060039;
	        public static final int download_fail=0x7f06003a;
	        public static final int download_notification=0x7f06003b;
	        public static final int download_notification_ticker=0x7f06003c;
	        public static final int download_qipu_fail=0x7f06003d;
	        public static final int download_qipu_success=0x7f06003e;
	        public static final int download_start=0x7f06003f;
	        public static final int download_warning_mobile=0x7f060040;
	        public static final int download_warning_title=0x7f060041;
	        public static final int edit=0x7f060042;
	        public static final int emailLabel=0x7f060043;
	        public static final int email_hint=0x7f060044;
	        /**
	         * After email_hint at 0x7f060044, values jump to 0x7f060048. The four error_ strings
	         * take 0x7f060048 to 0x7f06004b.
	         */
	        public static final int error_password_confirm=0x7f060048;
	        public static final int error_password_empty=0x7f060049;
	        public static final int error_password_less_than_6=0x7f06004a;
	        public static final int error_username_empty=0x7f06004b;
	        public static final int escape=0x7f06004c;
	        public static final int exit=0x7f06004d;
	        /**
	         * The nine feadback_ strings listed here run from 0x7f06004e to 0x7f060056.
	         * feadback_mail_password, further down, is 0x7f0600f9.
	         */
	        public static final int feadback_commit=0x7f06004e;
	        public static final int feadback_contact=0x7f06004f;
	        public static final int feadback_contact_hint=0x7f060050;
	        public static final int feadback_content_hint=0x7f060051;
	        public static final int feadback_empty_warning=0x7f060052;
	        public static final int feadback_fail=0x7f060053;
	        public static final int feadback_mail_content=0x7f060054;
	        public static final int feadback_mail_title=0x7f060055;
	        public static final int feadback_success=0x7f060056;
	        public static final int fileName=0x7f060057;
	        public static final int first_time_run=0x7f060058;
	        public static final int format=0x7f060059;
	        /**
	         * format is 0x7f060059 and gameServerLabel is 0x7f060061, leaving seven values between
	         * them without a name.
	         */
	        public static final int gameServerLabel=0x7f060061;
	        public static final int guest=0x7f060062;
	        public static final int guestUserErrorTip=0x7f060063;
	        public static final int install_fail_info=0x7f060064;
	        public static final int install_fail_title=0x7f060065;
	        public static final int invalid_dir=0x7f060066;
	        public static final int invalid_time_limit=0x7f060067;
	        public static final int label_finding_device=0x7f060068;
	        public static final int label_no_devices=0x7f060069;
	        public static final int label_to_find_device=0x7f06006a;
	        public static final int leave=0x7f06006b;
	        public static final int load=0x7f06006c;
	        public static final int local_play=0x7f06006d;
	        public static final int local_qipu=0x7f06006e;
	        public static final int login=0x7f06006f;
	        /**
	         * The seven menu strings are consecutive, menuAbout at 0x7f060070 through menuWeixin
	         * at 0x7f060076.
	         */
	        public static final int menuAbout=0x7f060070;
	        public static final int menuBroadcast=0x7f060071;
	        public static final int menuCheckUpdate=0x7f060072;
	        public static final int menuFeedback=0x7f060073;
	        public static final int menuHelp=0x7f060074;
	        public static final int menuShare=0x7f060075;
	        public static final int menuWeixin=0x7f060076;
	        public static final int middle_level=0x7f060077;
	        public static final int modify_time=0x7f060078;
	        /**
	         * moveProgressBarTag and moveTextViewTag are 0x7f0600fb and 0x7f0600fc. These are far
	         * above their listed neighbors, modify_time (0x7f060078) and my_saved_qipu
	         * (0x7f06007a).
	         */
	        public static final int moveProgressBarTag=0x7f0600fb;
	        public static final int moveTextViewTag=0x7f0600fc;
	        public static final int my_saved_qipu=0x7f06007a;
	        public static final int my_saved_qipu_path=0x7f06007b;
	        /**
	         * The nine network_ strings run from 0x7f06007c to 0x7f060084, in name order.
	         */
	        public static final int network_auto_join_game=0x7f06007c;
	        public static final int network_create_game=0x7f06007d;
	        public static final int network_friends=0x7f06007e;
	        public static final int network_gamelist=0x7f06007f;
	        public static final int network_join_game=0x7f060080;
	        public static final int network_not_available=0x7f060081;
	        public static final int network_online_list=0x7f060082;
	        public static final int network_play=0x7f060083;
	        public static final int network_watch_game=0x7f060084;
	        public static final int newest_qipu=0x7f060085;
	        public static final int newst_qipu_download=0x7f060086;
	        public static final int newst_qipu_open=0x7f060087;
	        /**
	         * Listed before nickNameLabel but numbered one higher, 0x7f060089 against 0x7f060088.
	         */
	        public static final int nickName_hint=0x7f060089;
	        public static final int nickNameLabel=0x7f060088;
	        public static final int noSaveAndExit=0x7f06008a;
	        /**
	         * noSaveAndExit is 0x7f06008a and okButtonText is 0x7f06008c, so 0x7f06008b has no
	         * name.
	         */
	        public static final int okButtonText=0x7f06008c;
	        public static final int online_search=0x7f06008d;
	        public static final int online_total=0x7f06008e;
	        public static final int open_file=0x7f06008f;
	        public static final int open_last_game=0x7f060090;
	        public static final int passwordConfirmLabel=0x7f060091;
	        public static final int passwordLabel=0x7f060092;
	        public static final int password_confirm_hint=0x7f060093;
	        public static final int password_hint=0x7f060094;
	        public static final int permission_bluetooth=0x7f060095;
	        public static final int permission_denied=0x7f060096;
	        public static final int permission_internal_storage=0x7f060097;
	        /**
	         * The ten play_ strings take 0x7f060098 to 0x7f0600a1. play_confrim is spelled as it
	         * appears, so code must use that exact spelling.
	         */
	        public static final int play_calc_score=0x7f060098;
	        public static final int play_cancel=0x7f060099;
	        public static final int play_confrim=0x7f06009a;
	        public static final int play_new_game=0x7f06009b;
	        public static final int play_pass=0x7f06009c;
	        public static final int play_resign=0x7f06009d;
	        public static final int play_save=0x7f06009e;
	        public static final int play_setting=0x7f06009f;
	        public static final int play_start=0x7f0600a0;
	        public static final int play_undo=0x7f0600a1;
	        public static final int player_i=0x7f0600a2;
	        /**
	         * player_i is 0x7f0600a2 and qipu is 0x7f0600a6, so three values are skipped.
	         */
	        public static final int qipu=0x7f0600a6;
	        public static final int qipu_list=0x7f0600a7;
	        public static final int recent_files=0x7f0600a8;
	        /**
	         * reg_fail_no_connect, reg_fail_unknown, reg_fail_user_exists and reg_success are
	         * consecutive, 0x7f0600ab to 0x7f0600ae.
	         */
	        public static final int reg_fail_no_connect=0x7f0600ab;
	        public static final int reg_fail_unknown=0x7f0600ac;
	        public static final int reg_fail_user_exists=0x7f0600ad;
	        public static final int reg_success=0x7f0600ae;
	        public static final int register=0x7f0600af;
	        /**
	         * The six request_ strings hold 0x7f0600b0 to 0x7f0600b5. Then the numbers jump to
	         * 0x7f0600bc at saveAndExit.
	         */
	        public static final int request_agree=0x7f0600b0;
	        public static final int request_draw=0x7f0600b1;
	        public static final int request_question=0x7f0600b2;
	        public static final int request_refuse=0x7f0600b3;
	        public static final int request_resign=0x7f0600b4;
	        public static final int request_undo=0x7f0600b5;
	        public static final int saveAndExit=0x7f0600bc;
	        public static final int saveDir=0x7f0600bd;
	        public static final int saveFail=0x7f0600be;
	        public static final int saveFile=0x7f0600bf;
	        public static final int saveSuccess=0x7f0600c0;
	        public static final int saved_files=0x7f0600c1;
	        public static final int scan_device=0x7f0600c2;
	        /**
	         * The setting strings from settingAutoPlayTime (0x7f0600c3) to settingWhoFirstLabel
	         * (0x7f0600da) have gaps. 0x7f0600d0 to 0x7f0600d3 and 0x7f0600d5 to 0x7f0600d6 are
	         * unused. The settingTimeNNsec entries sit at the end.
	         */
	        public static final int settingAutoPlayTime=0x7f0600c3;
	        public static final int settingDialogTitle=0x7f0600c4;
	        public static final int settingGameMusic=0x7f0600c5;
	        public static final int settingHandicapLabel=0x7f0600c6;
	        public static final int settingHumanVsComputerItem=0x7f0600c7;
	        public static final int settingHumanVsHumanItem=0x7f0600c8;
	        public static final int settingIFirstItem=0x7f0600c9;
	        public static final int settingILaterItem=0x7f0600ca;
	        public static final int settingLimitTimeLabel=0x7f0600cb;
	        public static final int settingOverTimeLabel=0x7f0600cc;
	        public static final int settingPlayConfirm=0x7f0600cd;
	        public static final int settingPlayersLabel=0x7f0600ce;
	        public static final int settingQipuTts=0x7f0600cf;
	        public static final int settingStrengthLabel=0x7f0600d4;
	        /**
	         * settingTimeMinute and settingTimeSecond differ by one, 0x7f0600d7 and 0x7f0600d8.
	         */
	        public static final int settingTimeMinute=0x7f0600d7;
	        public static final int settingTimeSecond=0x7f0600d8;
	        public static final int settingTotalTimeLabel=0x7f0600d9;
	        public static final int settingWhoFirstLabel=0x7f0600da;
	        public static final int share=0x7f0600db;
	        public static final int share_file=0x7f0600dc;
	        public static final int share_file_not_found=0x7f0600dd;
	        public static final int storePassword=0x7f0600df;
	        public static final int study=0x7f0600e0;
	        public static final int study_basic=0x7f0600e1;
	        public static final int thinking=0x7f0600e2;
	        /**
	         * The five tts_ strings run from 0x7f0600e3 to 0x7f0600e7.
	         */
	        public static final int tts_download_error=0x7f0600e3;
	        public static final int tts_download_retry=0x7f0600e4;
	        public static final int tts_downloading=0x7f0600e5;
	        public static final int tts_install_tip=0x7f0600e6;
	        public static final int tts_tip_title=0x7f0600e7;
	        public static final int update_download=0x7f0600e8;
	        public static final int update_next_time=0x7f0600e9;
	        public static final int user_info_guest=0x7f0600ea;
	        public static final int user_info_score=0x7f0600eb;
	        public static final int user_info_score_label=0x7f0600ec;
	        public static final int user_info_title=0x7f0600ed;
	        public static final int usernameLabel=0x7f0600ee;
	        public static final int username_hint=0x7f0600ef;
	        /**
	         * variation, variationSelect, variation_main and variation_tip take 0x7f0600f0 to
	         * 0x7f0600f3. variationSelect comes before variation_main because upper-case S has a
	         * lower code than the underscore.
	         */
	        public static final int variation=0x7f0600f0;
	        public static final int variationSelect=0x7f0600f1;
	        public static final int variation_main=0x7f0600f2;
	        public static final int variation_tip=0x7f0600f3;
	        /**
	         * This is the last entry in ascending order, 0x7f0600f4. Everything listed after it is
	         * in no numeric order.
	         */
	        public static final int yourTurnText=0x7f0600f4;
	        public static final int defaultPassword=0x7f0600f7;
	        public static final int defaultUser=0x7f0600f8;
	        /**
	         * The settingTimeNNsec strings run from 0x7f0600fd (15sec) to 0x7f060102 (60sec) in
	         * the order of the seconds in their names. They map 15, 20, 25, 30, 45 and 60 to fd,
	         * fe, ff, 100, 101 and 102. This 30sec entry is written before the others.
	         */
	        public static final int settingTime30sec=0x7f060100;
	        /**
	         * btn_connect is 0x7f0600f6, one above about_webpage_content at 0x7f0600f5 and well
	         * below its btn_ neighbors higher up.
	         */
	        public static final int btn_connect=0x7f0600f6;
	        public static final int settingTime15sec=0x7f0600fd;
	        public static final int settingTime20sec=0x7f0600fe;
	        public static final int settingTime25sec=0x7f0600ff;
	        /**
	         * This is one above the 30sec entry's 0x7f060100, even though the seconds step by
	         * fifteen. The number is an identifier, not a duration.
	         */
	        public static final int settingTime45sec=0x7f060101;
	        public static final int settingTime60sec=0x7f060102;
	        public static final int feadback_mail_password=0x7f0600f9;
	        /**
	         * This is the lowest value in the trailing block, 0x7f0600f5. Numerically it follows
	         * yourTurnText at 0x7f0600f4 directly.
	         */
	        public static final int about_webpage_content=0x7f0600f5;
	    }

	    /**
	     * Values rise with the names in character-code order. Upper-case letters sort before the
	     * underscore, and the underscore before lower case. That puts _blue (0x7f0a0018) after
	     * WrapContent (0x7f0a0017) and before blue (0x7f0a0019).
	     */
	    public static final class Style {
	        public static final int BtBoardSettingStyle=0x7f0a0000;
	        /**
	         * BtBoardSettingStyle and BtButtonStyle sort before Buttonblue because t has a lower
	         * code than u, giving 0x7f0a0000 to 0x7f0a0002.
	         */
	        public static final int BtButtonStyle=0x7f0a0001;
	        public static final int Buttonblue=0x7f0a0002;
	        public static final int FillParent=0x7f0a0003;
	        public static final int ImageButtonblue=0x7f0a0004;
	        public static final int MainMenuInfoStyle=0x7f0a0005;
	        public static final int MainMenuItemStyle=0x7f0a0006;
	        public static final int MainMenuItemStyle2=0x7f0a0007;
	        public static final int PlayerButtonStyle=0x7f0a0008;
	        public static final int ProgressBarblue=0x7f0a0009;
	        public static final int SpinnerDialogEntry=0x7f0a000a;
	        /**
	         * Each _land style sits one value above its base name: SpinnerDialogEntry is
	         * 0x7f0a000a and its _land form is 0x7f0a000b.
	         */
	        public static final int SpinnerDialogEntry_land=0x7f0a000b;
	        public static final int SpinnerInfoEntry=0x7f0a000c;
	        public static final int Spinnerblue=0x7f0a000d;
	        public static final int TableLayoutText=0x7f0a000e;
	        /**
	         * TableLayoutText, TableLayoutTextBase and TableLayoutTextCentered take 0x7f0a000e to
	         * 0x7f0a0010. The shortest name comes first because it is a prefix of the others.
	         */
	        public static final int TableLayoutTextBase=0x7f0a000f;
	        public static final int TableLayoutTextCentered=0x7f0a0010;
	        public static final int TextDialogEntry=0x7f0a0011;
	        public static final int TextInfoEntry=0x7f0a0012;
	        public static final int TextLabelEntry=0x7f0a0013;
	        public static final int TextLabelEntry_land=0x7f0a0014;
	        public static final int Toggleblue=0x7f0a0015;
	        public static final int WrapContent=0x7f0a0017;
	        /**
	         * _blue and blue are two separate styles, one value apart. The leading underscore is
	         * part of the name.
	         */
	        public static final int _blue=0x7f0a0018;
	        public static final int blue=0x7f0a0019;
	        public static final int blue_dialog=0x7f0a001a;
	        public static final int blue_fullscreen=0x7f0a001b;
	        /**
	         * This is listed last, but its value 0x7f0a0016 lies between Toggleblue and
	         * WrapContent, exactly where its name sorts. Only its place in the source is out of
	         * line.
	         */
	        public static final int Widget_GifView=0x7f0a0016;
	    }

	    /**
	     * Each int array lists attribute numbers. Each Name_attr int is a position in the array
	     * with the matching prefix, not an attribute number. For example, GifView_paused is 1, so
	     * GifView[GifView_paused] is 0x7f010002. The index constants are compile-time constants
	     * but the arrays are not. Final fixes only the array reference, so all readers share the
	     * same array.
	     */
	    public static final class Styleable {
	        /**
	         * This array has a single element, so 0 is the only valid index into it.
	         */
	        public static final int[] CustomTheme=new int[]{
	            0x7f010000
	        };
	        /**
	         * 0 selects 0x7f010000 from CustomTheme. Any other index would throw
	         * ArrayIndexOutOfBoundsException.
	         */
	        public static final int CustomTheme_gifViewStyle=0;
	        /**
	         * This array has three elements. The index constants below are listed as paused,
	         * scaleType, src, but they cover 0, 1 and 2 once each.
	         */
	        public static final int[] GifView=new int[]{
	            0x7f010001,0x7f010002,0x7f010003
	        };
	        /**
	         * This selects the middle element: GifView[1] is 0x7f010002.
	         */
	        public static final int GifView_paused=1;
	        /**
	         * This selects the last element: GifView[2] is 0x7f010003. An index of 3 or more would
	         * be out of bounds.
	         */
	        public static final int GifView_scaleType=2;
	        /**
	         * This selects the first element: GifView[0] is 0x7f010001. It is listed after the
	         * other two even though its index is lowest.
	         */
	        public static final int GifView_src=0;
	        /**
	         * Its only entry, 0x010101f8, differs in its top byte from every other number in this
	         * file.
	         */
	        public static final int[] ValueSpinner=new int[]{
	            0x010101f8
	        };
	        /**
	         * 0 is the only valid index, and it yields 0x010101f8.
	         */
	        public static final int ValueSpinner_android_entryValues=0;
	    }
	}
