// Stand-in for the JTLV library (no registry serves it): a temporal-free specification, its text and its BDD.
package edu.wis.jtlv.env.spec;

import com.github.javabdd.BDD;

public class SpecBDD implements Spec {

    private String exprStr;
    private BDD val;

    public SpecBDD(String exprStr, BDD val) {
        this.exprStr = exprStr;
        this.val = val;
    }

    public BDD getVal() { return val; }

    public String toString() { return exprStr; }
}
