// Stand-in for the JTLV library (no registry serves it): a specification that cannot be built.
package edu.wis.jtlv.env.spec;

public class SpecException extends Exception {

    public SpecException(String msg) { super(msg); }
}
