package com.dalnelin.qalvin;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int dalnelin_logo=0x7f020001;
        public static final int red_checkmark=0x7f020002;
    }
    public static final class id {
        public static final int button=0x7f050008;
        public static final int checkImage=0x7f05000a;
        public static final int input=0x7f050000;
        public static final int instructions=0x7f050006;
        public static final int kg=0x7f050004;
        public static final int lbs=0x7f050005;
        public static final int length=0x7f050001;
        public static final int list=0x7f050009;
        public static final int toadlet=0x7f050007;
        public static final int weight=0x7f050002;
        public static final int weightUnits=0x7f050003;
    }
    public static final class layout {
        public static final int calibration=0x7f030000;
        public static final int calibration_tables=0x7f030001;
        public static final int list=0x7f030002;
        public static final int simple_list_item_2=0x7f030003;
        public static final int simple_list_item_2_check=0x7f030004;
        public static final int simple_list_item_dropdown_2=0x7f030005;
    }
    public static final class raw {
        public static final int calibration_tables_json=0x7f040000;
    }
}
