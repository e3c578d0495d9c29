package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.lib.FixPoint;

import java.util.Stack;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.EnumStrategyImpl;
import net.briletix.core.strategy.enumerate.SimpleJavaStateDecorator;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;
import net.briletix.core.util.CoreUtil;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * The GR(1) game, won by the system when it meets all its justices as long as the environment
 * meets all of its own.
 */
public class ReactiveGame extends AbstractTwoPlayersGame {

    /** for each system justice, the Y approximants of the last Z round */
    private Vector<Vector<BDD>> mem_y;
    /** for each system justice and Y approximant, the X fixpoint of each environment justice */
    private Vector<Vector<BDD[]>> mem_x;

    public ReactiveGame(SMVModule env, SMVModule sys) throws AbstractGamesException {
        super(env, sys, StreettStrategyType.NON);
    }

    /**
     * Z = nu Z. AND_j mu Y. OR_i nu X. (J^s_j & cox(Z)) | cox(Y) | (!J^e_i & cox(X)).
     *
     * @return the states the system wins from.
     */
    @Override
    public BDD initializeGame() {
        BDD z = Env.TRUE();
        FixPoint<BDD> iterZ = new FixPoint<BDD>();
        while (iterZ.advance(z)) {
            mem_y = new Vector<Vector<BDD>>();
            mem_x = new Vector<Vector<BDD[]>>();
            for (int j = 0; j < sys.justiceNum(); ++j) {
                BDD goal = sys.justiceAt(j).and(cox(z));
                Vector<BDD> ys = new Vector<BDD>();
                Vector<BDD[]> xs = new Vector<BDD[]>();
                BDD y = Env.FALSE();
                FixPoint<BDD> iterY = new FixPoint<BDD>();
                while (iterY.advance(y)) {
                    BDD pre = goal.or(cox(y));
                    BDD[] xr = new BDD[env.justiceNum()];
                    y = Env.FALSE();
                    for (int i = 0; i < env.justiceNum(); ++i) {
                        BDD x = Env.TRUE();
                        FixPoint<BDD> iterX = new FixPoint<BDD>();
                        while (iterX.advance(x)) {
                            x = pre.or(env.justiceAt(i).not().and(cox(x)));
                        }
                        xr[i] = x;
                        y = y.or(x);
                    }
                    ys.add(y);
                    xs.add(xr);
                }
                mem_y.add(ys);
                mem_x.add(xs);
                z = z.and(y);
            }
        }
        return z;
    }

    /** the states from which, whatever the environment does, the system can move into to */
    private BDD cox(BDD to) {
        BDD sys_can = sys.trans().and(Env.prime(to)).exist(sys.modulePrimeVars());
        return env.trans().imp(sys_can).forAll(env.modulePrimeVars());
    }

    /**
     * The controller from ini: in goal j a state that meets the j-th system justice moves on to
     * the next goal; any other lowers its Y rank, or stays in an X set in which an environment
     * justice stays false. Every environment move gets one successor.
     */
    @Override
    protected EnumStrategyI calculateNewStrategy(AbstractStrategyType kind, BDD ini, BDD restricting_expr) throws AbstractGamesException {
        EnumStrategyI aut = EnumStrategyImpl.build_default_automata(kind, ini);
        BDDVarSet all = sys.moduleUnprimeVars().union(env.moduleUnprimeVars());
        Stack<EnumStateI> st_stack = new Stack<EnumStateI>();
        for (BDD.BDDIterator it = ini.iterator(all); it.hasNext();) {
            st_stack.push(aut.getState(it.nextBDD(), new StreettRankInfo(0)));
        }
        while (!st_stack.isEmpty()) {
            EnumStateI state = st_stack.pop();
            BDD st = state.getData();
            int j = ((StreettRankInfo) state.get_rank_info()).get_sys_goal();
            for (BDD.BDDIterator it = env.succ(st).iterator(env.moduleUnprimeVars()); it.hasNext();) {
                BDD succs = sys.succ(st).and(it.nextBDD());
                int next_j = j;
                BDD next;
                if (!st.and(sys.justiceAt(j)).isZero()) {
                    next = succs.and(player2_winning);
                    next_j = (j + 1) % sys.justiceNum();
                } else {
                    next = towardGoal(j, st, succs);
                }
                if (!next.and(restricting_expr).isZero()) next = next.and(restricting_expr);
                if (next.isZero()) {
                    throw new GamesEvaluationException("no winning response from state " + Env.toNiceSignleLineString(st));
                }
                EnumStateI succ = aut.addSuccessorState(state, CoreUtil.satOne(next, all), new StreettRankInfo(next_j));
                if (succ != null) st_stack.push(succ);
            }
        }
        return aut;
    }

    /** the successors that lower the Y rank of st for goal j, else those that stay in its X set */
    private BDD towardGoal(int j, BDD st, BDD succs) {
        Vector<BDD> ys = mem_y.get(j);
        int r = 0;
        while (st.and(ys.get(r)).isZero()) r++;
        if (r > 0 && !succs.and(ys.get(r - 1)).isZero()) return succs.and(ys.get(r - 1));
        BDD[] xr = mem_x.get(j).get(r);
        for (int i = 0; i < xr.length; i++) {
            BDD stay = succs.and(xr[i]);
            if (!st.and(xr[i]).and(env.justiceAt(i).not()).isZero() && !stay.isZero()) return stay;
        }
        return Env.FALSE();
    }

    @Override
    public void textualDecoration(SimpleTextAutomataDecorator aut, BDD ini, BDD monitoring_expr,
            Vector<ParsingCodeLocator> additives, Vector<ParsingCodeLocator> safeties) {
        aut.addTextStateTitleDecorator();
        aut.addTextStateBDDTermDecorator();
        if (print_transitions_code) {
            for (ParsingCodeLocator trans : additives) aut.addTextStateTransDecorator(trans, show_description);
        } else {
            aut.addTextStateSuccDecorator();
        }
        if (print_safeties) {
            for (ParsingCodeLocator safe : safeties) aut.addTextStateSafetyDecorator(safe, monitoring_expr, show_description);
        }
    }

    @Override
    protected EnumStateI javaDecorator() {
        return new SimpleJavaStateDecorator();
    }
}
