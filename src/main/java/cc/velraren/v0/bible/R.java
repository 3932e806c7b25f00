package cc.velraren.v0.bible;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int book_60=0x7f020000;
        public static final int book_easy=0x7f020001;
        public static final int book_kjv=0x7f020002;
        public static final int book_niv=0x7f020003;
        public static final int book_nkjv=0x7f020004;
        public static final int book_nlt=0x7f020005;
        public static final int book_revised=0x7f020006;
        public static final int book_revision=0x7f020007;
        public static final int book_standard=0x7f020008;
        public static final int exit=0x7f020009;
        public static final int icon=0x7f02000a;
    }
    public static final class id {
        public static final int image60=0x7f040008;
        public static final int imageEasy=0x7f040000;
        public static final int imageExit=0x7f040009;
        public static final int imageKJV=0x7f040007;
        public static final int imageNIV=0x7f040005;
        public static final int imageNKJV=0x7f040006;
        public static final int imageNLT=0x7f040004;
        public static final int imageRevised=0x7f040002;
        public static final int imageRevision=0x7f040003;
        public static final int imageStandard=0x7f040001;
        public static final int progress=0x7f04000a;
        public static final int webView=0x7f04000b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
}
