package com.quavoza;

public final class R {
    private R() {

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0f0169;
    }

    public static final class styleable {
        private styleable() {
        }
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability,
                                                 0x7f03013b, 0x7f03013c,
                                                 0x7f03013d, 0x7f03013e,
                                                 0x7f03013f, R.attr.layoutManager, R.attr.reverseLayout,
                                                 R.attr.spanCount, R.attr.stackFromEnd};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fast_scroller = 0x7f0b0060;
        public static final int item_alphabet_layout = 0x7f0b00b8;
    }

    public static final class id {
        private id() {
        }

        public static final int alphabet = 0x7f090032;
        public static final int fastscroller_bubble = 0x7f090180;
        public static final int fastscroller_handle = 0x7f090181;
        public static final int item_touch_helper_previous_elevation = 0x7f090203;
        public static final int tv_word = 0x7f090862;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int alphabet_background_color = 0x7f080067;
        public static final int bubble = 0x7f08015b;
        public static final int handle = 0x7f0801d7;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int alphabet_padding = 0x7f07004e;
        public static final int alphabet_width = 0x7f07004f;
        public static final int empty_space = 0x7f0700a7;
        public static final int font_large = 0x7f0700b3;
        public static final int font_medium = 0x7f0700b4;
        public static final int font_small = 0x7f0700b5;
        public static final int font_x_large = 0x7f0700b6;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700d1;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700d2;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700d3;
        public static final int large_space = 0x7f0700d4;
        public static final int line_space = 0x7f0700d5;
        public static final int medium_space = 0x7f0700d6;
        public static final int small_space = 0x7f07010f;
        public static final int xlarge_space = 0x7f070137;
        public static final int xxlarge_space = 0x7f070138;
    }

    public static final class color {
        private color() {
        }

        public static final int accent_color = 0x7f060027;
        public static final int alphabet_background_border_color = 0x7f06002f;
        public static final int alphabet_background_color = 0x7f060030;
        public static final int alphabet_text_color = 0x7f060031;
        public static final int alphabet_text_selected_color = 0x7f060032;
        public static final int primary_color = 0x7f06015e;
        public static final int primary_color_dark = 0x7f06015f;
    }

    public static final class attr {
        private attr() {
        }

        public static final int layoutManager = 0x7f03019a;
        public static final int reverseLayout = 0x7f030263;
        public static final int spanCount = 0x7f03027b;
        public static final int stackFromEnd = 0x7f030282;
    }
}
