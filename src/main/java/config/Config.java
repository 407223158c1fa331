package config;

/**
 * Settings held as given: three values and a number, fixed at construction.
 */
public final class Config {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int number;

    /**
     * Stores the references as passed, without copies or null checks.
     */
    public Config(Object first, Object second, Object third, int number) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.number = number;
    }
}
