package net.briletix.core.parser;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Operator;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;
import edu.wis.jtlv.env.spec.SpecExp;

import java.util.Vector;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * Turns specifications into the GR(1) parts of a module: an initial condition, G phi a safety,
 * G F phi a justice, and G (p -> F q) a response monitor, an auxiliary field of the module.
 */
public class SpecificationParser {

    /** What one specification added to its module; null where it added no such part. */
    public static class BehaviorInfo {
        public BDD initial, safety, justice;
    }

    /** the monitor m of G (p -> F q) in its module */
    private static class Monitor {
        SMVModule module;
        BDD m, p, q;
    }

    private static Vector<Monitor> monitors = new Vector<Monitor>();

    public static BehaviorInfo[] addReactiveBehavior(SMVModule module, Vector<Spec> specs) throws GamesParsingException {
        BehaviorInfo[] res = new BehaviorInfo[specs.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = addBehavior(module, specs.get(i));
        }
        // GR(1) reads an empty list of justices as the justice TRUE
        if (module.justiceNum() == 0) module.addJustice(Env.TRUE());
        return res;
    }

    private static BehaviorInfo addBehavior(SMVModule module, Spec spec) throws GamesParsingException {
        BehaviorInfo info = new BehaviorInfo();
        Spec g = child(spec, Operator.GLOBALLY);
        BDD safety = g == null ? null : safety(g);
        if (spec instanceof SpecBDD) {
            module.addInitial(info.initial = ((SpecBDD) spec).getVal());
        } else if (child(g, Operator.FINALLY) instanceof SpecBDD) {
            module.addJustice(info.justice = ((SpecBDD) child(g, Operator.FINALLY)).getVal());
        } else if (safety != null) {
            module.conjunctTrans(info.safety = safety);
        } else if (g instanceof SpecExp && ((SpecExp) g).getOperator() == Operator.IMPLIES
                && ((SpecExp) g).getChildren()[0] instanceof SpecBDD
                && child(((SpecExp) g).getChildren()[1], Operator.FINALLY) instanceof SpecBDD) {
            Monitor mon = new Monitor();
            mon.module = module;
            mon.m = module.addVar("mon" + monitors.size()).getDomain().ithVar(1);
            mon.p = ((SpecBDD) ((SpecExp) g).getChildren()[0]).getVal();
            mon.q = ((SpecBDD) child(((SpecExp) g).getChildren()[1], Operator.FINALLY)).getVal();
            monitors.add(mon);
            module.addInitial(info.initial = mon.m.biimp(mon.p.and(mon.q.not())));
            BDD pending = Env.prime(mon.p).or(mon.m).and(Env.prime(mon.q).not());
            module.conjunctTrans(info.safety = Env.prime(mon.m).biimp(pending));
            module.addJustice(info.justice = mon.m.not());
        } else {
            GamesParsingException e = new GamesParsingException("unsupported specification in " + module.getName() + ": " + spec);
            Env.doError(e, e.getMessage());
            throw e;
        }
        return info;
    }

    /** the operand of spec when spec is op over it, else null */
    private static Spec child(Spec spec, Operator op) {
        if (!(spec instanceof SpecExp) || ((SpecExp) spec).getOperator() != op) return null;
        return ((SpecExp) spec).getChildren()[0];
    }

    /** phi over current values and X of them, as a BDD over unprimed and primed variables; else null */
    private static BDD safety(Spec phi) {
        if (phi instanceof SpecBDD) return ((SpecBDD) phi).getVal();
        Spec next = child(phi, Operator.NEXT);
        if (next != null) return next instanceof SpecBDD ? Env.prime(((SpecBDD) next).getVal()) : null;
        Spec[] c = ((SpecExp) phi).getChildren();
        BDD a = safety(c[0]);
        BDD b = safety(c[c.length - 1]);
        if (a == null || b == null) return null;
        switch (((SpecExp) phi).getOperator()) {
            case NOT: return a.not();
            case AND: return a.and(b);
            case OR: return a.or(b);
            case IMPLIES: return a.imp(b);
            case IFF: return a.biimp(b);
            default: return null;
        }
    }

    /** the unprimed variables of every monitor made so far */
    public static BDDVarSet currentAuxBDDVarSet() {
        BDDVarSet ret = Env.TRUE().getFactory().emptySet();
        for (Monitor mon : monitors) ret = ret.union(mon.m.support());
        return ret;
    }

    /** what every reachable state of the module meets: its monitors hold exactly while a request is pending */
    public static BDD pureReduction(SMVModule module) {
        BDD ret = Env.TRUE();
        for (Monitor mon : monitors) {
            if (mon.module != module) continue;
            ret = ret.and(mon.m.imp(mon.q.not())).and(mon.p.and(mon.q.not()).imp(mon.m));
        }
        return ret;
    }
}
