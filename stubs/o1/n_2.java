package o1;

/** Stand-in for a provider interface (shortened name). */
public interface n_2 {
    Object get();
}
