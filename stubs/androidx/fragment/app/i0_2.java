package androidx.fragment.app;

/** Stand-in for androidx.fragment's launched-fragment info (shortened name). */
public final class i0_2 {
    public final String c;
    public final int d;

    public i0_2(String who, int requestCode) {
        this.c = who;
        this.d = requestCode;
    }
}
