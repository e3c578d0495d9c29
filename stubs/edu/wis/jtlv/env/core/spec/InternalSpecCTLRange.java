// Stand-in for the JTLV library (no registry serves it): a CTL range, as the parser builds it.
package edu.wis.jtlv.env.core.spec;

public class InternalSpecCTLRange implements InternalSpec {

    private int from, to;

    public InternalSpecCTLRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() { return from; }

    public int getTo() { return to; }
}
