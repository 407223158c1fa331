/*
 * Holds a fixed default Config and a static slot for the active one.
 */
package app.shared;

import config.Config;

public abstract class Shared {
    public static final Config defaultInstance = new Config(null, null, null, 9);
    public static Config instance;
}
