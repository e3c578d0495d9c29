// Stand-in for the JTLV library (no registry serves it): what Env hands its errors to.
package edu.wis.jtlv.env;

public interface ErrorListener {
    void doError(Exception e, String msg);
}
