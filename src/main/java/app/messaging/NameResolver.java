/*
 * Declares a single operation that derives a name string from an Android Context.
 */
package app.messaging;

import android.content.Context;

public interface NameResolver {
    String resolveName(Context context);
}
