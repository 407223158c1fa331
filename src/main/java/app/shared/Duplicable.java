/*
 * Contract for objects that can return a duplicate of themselves.
 */
package app.shared;

public interface Duplicable {
    public Duplicable duplicate();
}
