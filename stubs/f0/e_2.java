package f0;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Stand-in (shortened name) for androidx.core's ContentInfoCompat compat interface, which the
 * served core keeps package-private inside ContentInfoCompat.
 */
public interface e_2 {
    ClipData getClip();

    int getFlags();

    ContentInfo getWrapped();

    int getSource();
}
