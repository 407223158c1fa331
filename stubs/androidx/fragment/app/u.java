package androidx.fragment.app;

import android.content.Intent;

/** Stand-in for androidx.fragment's Fragment (shortened name). */
public class u {
    /** The activity result hook a fragment overrides. */
    public void x(int requestCode, int resultCode, Intent data) {}
}
