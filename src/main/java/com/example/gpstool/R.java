package com.example.gpstool;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int back=0x7f02005a;
        public static final int button_down=0x7f020061;
        public static final int button_on=0x7f020063;
        public static final int button_style=0x7f020066;
        public static final int icon_en=0x7f020132;
        public static final int icon_gcoding=0x7f020133;
        public static final int icon_st=0x7f020134;
        public static final int ic_launcher=0x7f02012f;
        public static final int myse=0x7f020143;
        public static final int next_=0x7f020146;
        public static final int popup=0x7f020156;
        public static final int popup2=0x7f020157;
        public static final int pre_=0x7f020158;
        public static final int retu=0x7f020162;
    }
    public static final class id {
        public static final int back=0x7f0f022a;
        public static final int boundsSearch=0x7f0f00ac;
        public static final int bmapView=0x7f0f00ae;
        public static final int button1=0x7f0f00b2;
        public static final int customicon=0x7f0f00b1;
        public static final int defaulticon=0x7f0f00b0;
        public static final int detailsSearch=0x7f0f00ad;
        public static final int drive=0x7f0f00b7;
        public static final int end=0x7f0f0048;
        public static final int map=0x7f0f00ba;
        public static final int nearbySearch=0x7f0f00ab;
        public static final int next=0x7f0f00bc;
        public static final int pre=0x7f0f00bb;
        public static final int radioGroup=0x7f0f00af;
        public static final int regionSearch=0x7f0f00aa;
        public static final int retu=0x7f0f0233;
        public static final int savescreen=0x7f0f0234;
        public static final int start=0x7f0f004c;
        public static final int textView1=0x7f0f00b5;
        public static final int textView2=0x7f0f00b6;
        public static final int top=0x7f0f004d;
        public static final int transit=0x7f0f00b8;
        public static final int walk=0x7f0f00b9;
    }
    public static final class layout {
        public static final int activity_lbssearch=0x7f040020;
        public static final int activity_location=0x7f040021;
        public static final int activity_main=0x7f040022;
        public static final int activity_routeplan=0x7f040023;
        public static final int mapcontrol=0x7f0400c9;
        public static final int selectaddress=0x7f040103;
    }
    public static final class string {
        public static final int app_name=0x7f08010f;
        public static final int hello_world=0x7f0801e6;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a00bb;
    }
}
