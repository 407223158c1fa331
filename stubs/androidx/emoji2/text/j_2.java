package androidx.emoji2.text;

/** Stand-in for emoji2's metadata loader interface (shortened name). */
public interface j_2 {
    void e(b7.b_2 callback);
}
