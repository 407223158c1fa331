package r0;

/** Stand-in for androidx.datastore's DataStore (shortened name). */
public interface g {
    Object d(i6.p_2 transform, c6.g continuation);

    t6.b_2 getData();
}
