package androidx.fragment.app;

import java.util.HashMap;

/** Stand-in for androidx.fragment's fragment store (shortened name). */
public final class s0_2 {
    /** Active fragments by who. */
    public final HashMap<String, u> a = new HashMap<>();

    public u o(String who) {
        return a.get(who);
    }
}
