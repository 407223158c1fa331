package x5;

/** Stand-in for javax.inject's Provider (shortened name). */
public interface a_2 {
    Object get();
}
