// Stand-in for the JTLV library (no registry serves it): a specification, as the API hands it out.
package edu.wis.jtlv.env.spec;

public interface Spec {
}
