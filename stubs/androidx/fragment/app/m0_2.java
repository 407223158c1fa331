package androidx.fragment.app;

import java.util.ArrayDeque;

/** Stand-in for androidx.fragment's FragmentManager (shortened name). */
public class m0_2 {
    /** Launched-fragment infos, newest last. */
    public final ArrayDeque<i0_2> F = new ArrayDeque<>();
    public final s0_2 c = new s0_2();
}
