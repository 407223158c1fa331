package androidx.credentials.playservices;

/** Stand-in for a Kotlin string helper (shortened name): the two strings joined. */
public final class e_2 {
    private e_2() {}

    public static String q(String first, String second) {
        return first + second;
    }
}
