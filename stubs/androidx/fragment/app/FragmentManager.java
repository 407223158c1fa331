package androidx.fragment.app;

import java.util.ArrayDeque;

/**
 * Stand-in for androidx.fragment's FragmentManager, with the members that its activity result
 * callback reads. The served library keeps them package-private, so the callback in
 * NotificationParams builds only against this stand-in.
 */
public class FragmentManager {
    /** Launched-fragment infos, newest last. */
    public final ArrayDeque<LaunchedFragmentInfo> mLaunchedFragments = new ArrayDeque<>();
    public final FragmentStore mFragmentStore = new FragmentStore();

    /** The fragment that started an activity for a result, and the request code it gave. */
    public static final class LaunchedFragmentInfo {
        public final String mWho;
        public final int mRequestCode;

        public LaunchedFragmentInfo(String who, int requestCode) {
            this.mWho = who;
            this.mRequestCode = requestCode;
        }
    }
}
