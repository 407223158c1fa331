package androidx.fragment.app;

import java.util.HashMap;

/** Stand-in for androidx.fragment's fragment store. */
public final class FragmentStore {
    /** Active fragments by who. */
    public final HashMap<String, Fragment> active = new HashMap<>();

    public Fragment findFragmentByWho(String who) {
        // Looks in the top-level map only; androidx also searches child fragments.
        return active.get(who);
    }
}
