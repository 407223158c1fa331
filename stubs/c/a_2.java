package c;

import android.content.Intent;

/** Stand-in for androidx.activity's ActivityResult (shortened name). */
public final class a_2 {
    public final int c;
    public final Intent d;

    public a_2(int resultCode, Intent data) {
        this.c = resultCode;
        this.d = data;
    }
}
