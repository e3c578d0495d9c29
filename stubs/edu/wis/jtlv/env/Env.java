// Stand-in for the JTLV library (no registry serves it): the one BDD factory, the modules and
// their fields, priming, printing and error reporting.
package edu.wis.jtlv.env;

import edu.wis.jtlv.env.module.ModuleBDDField;
import edu.wis.jtlv.env.module.SMVModule;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Vector;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDDomain;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;
import com.github.javabdd.JFactory;

public class Env {

    private static final BDDFactory factory = JFactory.init(1000000, 100000);
    /** swaps every field's unprimed and primed variables */
    private static final BDDPairing primer = factory.makePair();
    private static final Vector<ModuleBDDField> fields = new Vector<ModuleBDDField>();
    private static final HashMap<String, SMVModule> modules = new HashMap<String, SMVModule>();
    private static final Vector<ErrorListener> listeners = new Vector<ErrorListener>();

    /** names the values of the fields' domains */
    public static final Stringer stringer = new Stringer();

    public static class Stringer {
        public String elementName(BDDDomain d, BigInteger value) {
            for (ModuleBDDField f : fields) {
                if (f.getDomain() == d || f.getPrimedDomain() == d) return f.getValues()[value.intValue()];
            }
            return value.toString();
        }
    }

    public static BDD TRUE() { return factory.one(); }

    public static BDD FALSE() { return factory.zero(); }

    public static BDD prime(BDD b) { return b.replace(primer); }

    /**
     * In this stub unprime is the same two-way swap as prime, so unprimed variables in the BDD
     * become primed while primed ones become unprimed; JTLV's unprime only maps primed variables
     * to unprimed ones.
     */
    public static BDD unprime(BDD b) { return b.replace(primer); }

    public static BDDVarSet globalUnprimeVars() { return unprimeVars(fields); }

    /** the unprimed variables of the given fields */
    public static BDDVarSet unprimeVars(Vector<ModuleBDDField> some) {
        BDDVarSet ret = factory.emptySet();
        for (ModuleBDDField f : some) ret = ret.union(f.getDomain().set());
        return ret;
    }

    public static BDDVarSet primeVars(Vector<ModuleBDDField> some) {
        BDDVarSet ret = factory.emptySet();
        for (ModuleBDDField f : some) ret = ret.union(f.getPrimedDomain().set());
        return ret;
    }

    public static void addModule(SMVModule m) { modules.put(m.getName(), m); }

    public static SMVModule getModule(String name) { return modules.get(name); }

    /** a new field of the module, over an unprimed and a primed domain of its values */
    public static ModuleBDDField newField(SMVModule m, String name, String[] values) {
        BDDDomain[] d = factory.extDomain(new long[] { values.length, values.length });
        int[] unprimed = d[0].vars(), primed = d[1].vars();
        for (int i = 0; i < unprimed.length; i++) {
            primer.set(unprimed[i], primed[i]);
            primer.set(primed[i], unprimed[i]);
        }
        ModuleBDDField f = new ModuleBDDField(m, name, values, d[0], d[1]);
        fields.add(f);
        return f;
    }

    public static void registerErrorListener(ErrorListener l) { listeners.add(l); }

    public static void clearErrorListener() { listeners.clear(); }

    public static void doError(Exception e, String msg) {
        if (listeners.isEmpty()) System.err.println(msg);
        for (ErrorListener l : listeners) l.doError(e, msg);
    }

    /** "name=value, ..." for the fields that the BDD depends on */
    public static String toNiceSignleLineString(BDD b) {
        String ret = "";
        for (ModuleBDDField f : fields) {
            BDDDomain d = f.getDomain();
            if (b.exist(d.set()).equals(b)) continue;
            ret += (ret.isEmpty() ? "" : ", ") + f.getPrintName() + "=" + stringer.elementName(d, b.scanVar(d));
        }
        return ret;
    }
}
