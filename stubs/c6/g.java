package c6;

/** Stand-in for Kotlin's Continuation (shortened name). */
public interface g {}
