// Stand-in for the JTLV library (no registry serves it): the operators of the specification language.
package edu.wis.jtlv.env.spec;

public enum Operator {
    NOT(1, "!"), AND(2, "&"), OR(2, "|"), IMPLIES(2, "->"), IFF(2, "<->"), NEXT(1, "X"), FINALLY(1, "F"), GLOBALLY(1, "G");

    final int arity;
    final String symbol;

    Operator(int arity, String symbol) {
        this.arity = arity;
        this.symbol = symbol;
    }

    /** the operator of that name */
    public static Operator operatorFromString(String name) { return valueOf(name); }
}
