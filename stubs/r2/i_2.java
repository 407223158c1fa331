package r2;

import android.widget.EditText;

/** Stand-in for emoji2's EditText helper (shortened name), which keeps its EditText. */
public final class i_2 {
    public final EditText editText;

    public i_2(EditText editText) {
        this.editText = editText;
    }
}
