// Stand-in for the JTLV library (no registry serves it): the operators as the parser names them.
package edu.wis.jtlv.env.core.spec;

public enum InternalOp {
    NOT, AND, OR, IMPLIES, IFF, NEXT, FINALLY, GLOBALLY
}
