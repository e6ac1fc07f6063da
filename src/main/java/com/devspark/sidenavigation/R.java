package com.devspark.sidenavigation;

public final class R {

    public static final class anim {
        public static final int side_navigation_fade_in = 0x7f040028;
        public static final int side_navigation_fade_out = 0x7f040029;
        public static final int side_navigation_in_from_left = 0x7f04002a;
        public static final int side_navigation_in_from_right = 0x7f04002b;
        public static final int side_navigation_out_to_left = 0x7f04002c;
        public static final int side_navigation_out_to_right = 0x7f04002d;
    }

    public static final class color {
        public static final int side_navigation_background = 0x7f0c008e;
        public static final int side_navigation_item_text_color = 0x7f0c008f;
        public static final int side_navigation_list_divider_color = 0x7f0c0090;
        public static final int side_navigation_outside_background = 0x7f0c0091;
    }

    public static final class dimen {
        public static final int side_navigation_item_image_height = 0x7f090086;
        public static final int side_navigation_item_image_padding = 0x7f090087;
        public static final int side_navigation_item_image_width = 0x7f090088;
        public static final int side_navigation_item_padding_leftright = 0x7f090089;
        public static final int side_navigation_item_padding_topbottom = 0x7f09008a;
        public static final int side_navigation_item_text_padding_left = 0x7f09008b;
        public static final int side_navigation_item_text_size = 0x7f09008c;
        public static final int side_navigation_width = 0x7f09008d;
    }

    public static final class drawable {
        public static final int side_navigation_shadow_left = 0x7f02045e;
        public static final int side_navigation_shadow_right = 0x7f02045f;
    }

    public static final class id {
        public static final int side_navigation_item_icon = 0x7f0e0124;
        public static final int side_navigation_item_text = 0x7f0e0125;
        public static final int side_navigation_listview = 0x7f0e0128;
        public static final int side_navigation_menu = 0x7f0e0127;
        public static final int side_navigation_outside_view = 0x7f0e0126;
        public static final int shadow = 0x7f0e0129;
    }

    public static final class layout {
        public static final int side_navigation_item = 0x7f03004f;
        public static final int side_navigation_left = 0x7f030050;
        public static final int side_navigation_right = 0x7f030051;
    }
}
