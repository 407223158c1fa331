package c;

/** Stand-in for androidx.activity's result callback (shortened name). */
public interface b_2 {
    void c(Object result);
}
