// Stand-in for the JTLV library (no registry serves it): a temporal-free subterm, its text and its BDD.
package edu.wis.jtlv.env.core.spec;

import com.github.javabdd.BDD;

public class InternalSpecBDD implements InternalSpec {

    private String exprStr;
    private BDD val;

    public InternalSpecBDD(String exprStr, BDD val) {
        this.exprStr = exprStr;
        this.val = val;
    }

    public String getExprStr() { return exprStr; }

    public BDD getVal() { return val; }
}
