// Stand-in for the Java Card API's javacard.framework.Shareable: the marker of objects one applet hands to another.
package javacard.framework;

public interface Shareable {
}
