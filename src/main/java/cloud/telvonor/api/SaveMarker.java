/*
 * Declares no members; implementing it only marks a type.
 */
package cloud.telvonor.api;

public interface SaveMarker {
}
