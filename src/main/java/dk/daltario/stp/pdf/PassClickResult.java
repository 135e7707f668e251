/*
 * Holds a single immutable changed flag, and its acceptVisitor calls no visitor method.
 */
package dk.daltario.stp.pdf;

class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean _changed) {
        changed = _changed;
    }

    public void acceptVisitor(PassClickResultVisitor visitor) {}
}
