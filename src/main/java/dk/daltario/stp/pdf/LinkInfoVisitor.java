/*
 * Visitor base with one abstract callback each for external, internal and remote links.
 */
package dk.daltario.stp.pdf;

public abstract class LinkInfoVisitor {
    public abstract void visitExternal(LinkInfoExternal li);
    public abstract void visitInternal(LinkInfoInternal li);
    public abstract void visitRemote(LinkInfoRemote li);
}
