// Stand-in for the JTLV library (no registry serves it): a named module with its fields,
// initial condition, transition relation and justices.
package edu.wis.jtlv.env.module;

import edu.wis.jtlv.env.Env;

import java.util.Vector;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

public class SMVModule {

    private String name;
    private boolean fullPrinting = false;
    private Vector<ModuleBDDField> fields = new Vector<ModuleBDDField>();
    private BDD initial = Env.TRUE();
    private BDD trans = Env.TRUE();
    private Vector<BDD> justice = new Vector<BDD>();

    public SMVModule(String name) {
        this.name = name;
        Env.addModule(this);
    }

    public String getName() { return name; }

    /** a boolean field without values, else an enumeration of them */
    public ModuleBDDField addVar(String name, String... values) {
        ModuleBDDField f = Env.newField(this, name, values.length == 0 ? new String[] { "FALSE", "TRUE" } : values);
        fields.add(f);
        // an enumeration whose size is no power of two leaves codes that name no value
        if (!f.getDomain().domain().isOne()) {
            initial = initial.and(f.getDomain().domain());
            trans = trans.and(f.getPrimedDomain().domain());
        }
        return f;
    }

    public ModuleBDDField getField(String name) {
        for (ModuleBDDField f : fields) if (f.getName().equals(name)) return f;
        return null;
    }

    public ModuleBDDField[] getAllFields() { return fields.toArray(new ModuleBDDField[0]); }

    public BDD initial() { return initial; }

    public void addInitial(BDD b) { initial = initial.and(b); }

    public BDD trans() { return trans; }

    public void conjunctTrans(BDD b) { trans = trans.and(b); }

    public int justiceNum() { return justice.size(); }

    public BDD justiceAt(int i) { return justice.get(i); }

    public void addJustice(BDD b) { justice.add(b); }

    /** the states one step after from under this module's transitions */
    public BDD succ(BDD from) { return Env.unprime(from.and(trans).exist(Env.globalUnprimeVars())); }

    public BDDVarSet moduleUnprimeVars() { return Env.unprimeVars(fields); }

    public BDDVarSet modulePrimeVars() { return Env.primeVars(fields); }

    public boolean isFullPrintingMode() { return fullPrinting; }

    public void setFullPrintingMode(boolean full) { fullPrinting = full; }
}
