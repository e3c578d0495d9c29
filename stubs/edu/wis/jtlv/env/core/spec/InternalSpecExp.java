// Stand-in for the JTLV library (no registry serves it): an operator over a temporal subterm.
package edu.wis.jtlv.env.core.spec;

public class InternalSpecExp implements InternalSpec {

    private InternalOp op;
    private InternalSpec[] children;

    public InternalSpecExp(InternalOp op, InternalSpec... children) {
        this.op = op;
        this.children = children;
    }

    public InternalOp getOperator() { return op; }

    public InternalSpec[] getChildren() { return children; }
}
