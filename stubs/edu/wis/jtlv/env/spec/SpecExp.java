// Stand-in for the JTLV library (no registry serves it): an operator over specifications.
package edu.wis.jtlv.env.spec;

public class SpecExp implements Spec {

    private Operator op;
    private Spec[] children;

    public SpecExp(Operator op, Spec[] children) throws SpecException {
        if (children.length != op.arity) throw new SpecException(op + " takes " + op.arity + " operands, not " + children.length);
        this.op = op;
        this.children = children;
    }

    public Operator getOperator() { return op; }

    public Spec[] getChildren() { return children; }

    public String toString() {
        if (op.arity == 1) return op.symbol + "(" + children[0] + ")";
        return "(" + children[0] + " " + op.symbol + " " + children[1] + ")";
    }
}
