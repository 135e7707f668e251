/*
 * Visitor base with one abstract callback each for text, choice and signature results, so
 * subclasses must implement all three.
 */
package dk.daltario.stp.pdf;

abstract class PassClickResultVisitor {
    public abstract void visitText(PassClickResultText result);
    public abstract void visitChoice(PassClickResultChoice result);
    public abstract void visitSignature(PassClickResultSignature result);
}
