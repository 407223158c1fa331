package androidx.fragment.app;

import android.content.Intent;

/** Stand-in for androidx.fragment's Fragment. */
public class Fragment {
    /** The activity result hook a fragment overrides. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
