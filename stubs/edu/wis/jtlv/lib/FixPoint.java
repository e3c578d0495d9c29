// Stand-in for the JTLV library (no registry serves it): tells when an iteration stops changing.
package edu.wis.jtlv.lib;

public class FixPoint<T> {

    private T last = null;
    private boolean first = true;

    /** true on the first call and whenever value differs from the one given before */
    public boolean advance(T value) {
        boolean changed = first || !value.equals(last);
        first = false;
        last = value;
        return changed;
    }
}
