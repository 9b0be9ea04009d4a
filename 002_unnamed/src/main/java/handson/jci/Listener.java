/*
 * Empty marker interface with no methods, so it declares no behavior.
 */
package handson.jci;

public interface Listener {}
