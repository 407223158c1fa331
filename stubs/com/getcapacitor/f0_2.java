package com.getcapacitor;

/** Stand-in for Capacitor's plugin load exception (shortened name). */
public class f0_2 extends Exception {
  public f0_2(String message) {
    super(message);
  }
}
