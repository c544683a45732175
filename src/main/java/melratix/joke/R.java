package melratix.joke;

public final class R {
    public static final class attr {
        public static final int ratios=0x7f010001;
        public static final int ratiosMode=0x7f010000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int content=0x7f040004;
        public static final int menu_about=0x7f040007;
        public static final int next=0x7f040006;
        public static final int none=0x7f040000;
        public static final int progress=0x7f040005;
        public static final int scroll_view=0x7f040003;
        public static final int withHeight=0x7f040002;
        public static final int withWidth=0x7f040001;
    }
    public static final class layout {
        public static final int activity_index=0x7f030000;
    }
    public static final class menu {
        public static final int options=0x7f070000;
    }
    public static final class string {
        public static final int about=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int joke_error=0x7f050003;
        public static final int next=0x7f050002;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class styleable {
        public static final int[] AutoCancelImageView=new int[]{
            0x7f010000,
            0x7f010001
        };
        public static final int AutoCancelImageView_ratios=1;
        public static final int AutoCancelImageView_ratiosMode=0;
    }
}
