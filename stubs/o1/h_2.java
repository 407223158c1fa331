package o1;

import android.content.Context;

import java.io.File;

/** Stand-in for the SQLite plugin's folder helper (shortened name). */
public final class h_2 {
    private h_2() {}

    /**
     * The folder of a database location: "default" is the app's databases folder, any other
     * location that folder under the app's data folder. Nothing is created.
     */
    public static String m(Context context, String location) {
        File dataFolder = context.getFilesDir().getParentFile();
        String folder = "default".equals(location) ? "databases" : location;
        return new File(dataFolder, folder).getAbsolutePath();
    }
}
