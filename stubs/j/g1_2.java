package j;

/** Stand-in for an appcompat interface (shortened name) with no members that are called here. */
public interface g1_2 {}
