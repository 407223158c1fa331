package com.getcapacitor;

/** Stand-in for Capacitor's plugin load exception. */
public class PluginLoadException extends Exception {
  public PluginLoadException(String message) {
    super(message);
  }
}
