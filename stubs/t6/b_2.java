package t6;

/** Stand-in for Kotlin coroutines' Flow (shortened name). */
public interface b_2 {}
