/*
 * Class with no fields or methods; it holds no behaviour.
 */
package dk.daltario.stp.core.utils;

public class UnreadManager {
}
