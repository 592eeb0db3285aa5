package biz.tz.velight;

public final class R {
    public static final class array {
        public static final int STRA_ACTIONS=0x7f060004;
        public static final int STRA_AUTHORS=0x7f060002;
        public static final int STRA_INSTRUCTION=0x7f060003;
        public static final int STRA_MENUS=0x7f060000;
        public static final int STRA_MENU_ITEMS=0x7f060001;
    }
    public static final class attr {
        /**  custom XML attributes for AdView 
         */
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class color {
        public static final int piece_color=0x7f070001;
        public static final int select_menu_rectangle_color=0x7f070000;
        public static final int tower_build_piece_color=0x7f070002;
    }
    public static final class dimen {
        public static final int height_button=0x7f080007;
        public static final int offset_menu=0x7f080003;
        public static final int select_rectangle_width=0x7f080000;
        public static final int width_button=0x7f080006;
        public static final int x_menu=0x7f080001;
        public static final int x_screen_resolution=0x7f080004;
        public static final int y_menu=0x7f080002;
        public static final int y_screen_resolution=0x7f080005;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int banner_abcp=0x7f020002;
        public static final int banner_bp=0x7f020003;
        public static final int banner_stripe=0x7f020004;
        public static final int blue_attack=0x7f020005;
        public static final int blue_jump=0x7f020006;
        public static final int button=0x7f020007;
        public static final int cell_green=0x7f020008;
        public static final int cell_yellow=0x7f020009;
        public static final int chip_green=0x7f02000a;
        public static final int chip_red=0x7f02000b;
        public static final int drop_big=0x7f02000c;
        public static final int drop_small=0x7f02000d;
        public static final int field_large=0x7f02000e;
        public static final int font_yellow=0x7f02000f;
        public static final int game_border=0x7f020010;
        public static final int game_score_blue=0x7f020011;
        public static final int game_score_empty=0x7f020012;
        public static final int game_score_red=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int ill=0x7f020015;
        public static final int intro=0x7f020016;
        public static final int intro_drop=0x7f020017;
        public static final int logo_progress=0x7f020018;
        public static final int logo_progress_empty=0x7f020019;
        public static final int menu=0x7f02001a;
        public static final int menu_drop=0x7f02001b;
        public static final int menu_pointer=0x7f02001c;
        public static final int menu_select=0x7f02001d;
        public static final int menu_select_center=0x7f02001e;
        public static final int numbers=0x7f02001f;
        public static final int pointer_blue=0x7f020020;
        public static final int pointer_blue_turn=0x7f020021;
        public static final int pointer_red=0x7f020022;
        public static final int pointer_red_turn=0x7f020023;
        public static final int red_atack=0x7f020024;
        public static final int red_chip=0x7f020025;
        public static final int red_jump=0x7f020026;
        public static final int splash_blue=0x7f020027;
        public static final int splash_red=0x7f020028;
        public static final int title=0x7f020029;
        public static final int tree_menu_left_1=0x7f02002a;
        public static final int tree_menu_right=0x7f02002b;
        public static final int tz_sprite=0x7f02002c;
        public static final int win=0x7f02002d;
        public static final int win_jump_blue=0x7f02002e;
        public static final int win_jump_red=0x7f02002f;
        public static final int winner_blue=0x7f020030;
        public static final int winner_red=0x7f020031;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int kletka_attack=0x7f050000;
        public static final int kletka_clone=0x7f050001;
        public static final int kletka_jump=0x7f050002;
        public static final int lose=0x7f050003;
        public static final int select=0x7f050004;
        public static final int vir_attack=0x7f050005;
        public static final int vir_clone=0x7f050006;
        public static final int vir_jump=0x7f050007;
        public static final int win=0x7f050008;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int buy_url=0x7f090002;
        public static final int trial_msg=0x7f090003;
        public static final int url=0x7f090001;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_textColor = 2;
    }
    public static final class xml {
        public static final int arrow=0x7f040000;
        public static final int banner_stripe=0x7f040001;
        public static final int blue_attack=0x7f040002;
        public static final int blue_jump=0x7f040003;
        public static final int border=0x7f040004;
        public static final int button=0x7f040005;
        public static final int cell_green=0x7f040006;
        public static final int cell_yellow=0x7f040007;
        public static final int drop_big=0x7f040008;
        public static final int drop_small=0x7f040009;
        public static final int font_blue=0x7f04000a;
        public static final int font_large=0x7f04000b;
        public static final int font_red=0x7f04000c;
        public static final int game_chip_green=0x7f04000d;
        public static final int game_chip_red=0x7f04000e;
        public static final int game_field=0x7f04000f;
        public static final int game_pointer_blue=0x7f040010;
        public static final int game_pointer_blue_turn=0x7f040011;
        public static final int game_pointer_red=0x7f040012;
        public static final int game_pointer_red_turn=0x7f040013;
        public static final int game_score_blue=0x7f040014;
        public static final int game_score_empty=0x7f040015;
        public static final int game_score_red=0x7f040016;
        public static final int ill=0x7f040017;
        public static final int intro=0x7f040018;
        public static final int intro_drops=0x7f040019;
        public static final int logo_progress=0x7f04001a;
        public static final int logo_progress_empty=0x7f04001b;
        public static final int menu=0x7f04001c;
        public static final int menu_background=0x7f04001d;
        public static final int menu_drops=0x7f04001e;
        public static final int menu_pointer=0x7f04001f;
        public static final int menu_select=0x7f040020;
        public static final int red_attack=0x7f040021;
        public static final int red_jump=0x7f040022;
        public static final int splash_blue=0x7f040023;
        public static final int splash_red=0x7f040024;
        public static final int title=0x7f040025;
        public static final int tree_menu_left=0x7f040026;
        public static final int tree_menu_right=0x7f040027;
        public static final int tz_sprite=0x7f040028;
        public static final int win=0x7f040029;
        public static final int win_jump_blue=0x7f04002a;
        public static final int win_jump_red=0x7f04002b;
        public static final int winner_blue=0x7f04002c;
        public static final int winner_red=0x7f04002d;
    }
}
