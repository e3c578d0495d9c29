// Stand-in for the JTLV library (no registry serves it): a CTL range of a specification.
package edu.wis.jtlv.env.spec;

public class SpecCTLRange implements Spec {

    private int from, to;

    public SpecCTLRange(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
