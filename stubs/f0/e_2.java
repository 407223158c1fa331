package f0;

import android.content.ClipData;
import android.view.ContentInfo;

/** Stand-in for androidx.core's ContentInfoCompat compat interface (shortened name). */
public interface e_2 {
    ClipData a();

    int f();

    ContentInfo g();

    int h();
}
