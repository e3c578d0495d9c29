package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.briletix.core.AbstractStrategyType;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;

import com.github.javabdd.BDD;

/**
 * The automaton of a strategy: states told apart by data and rank, numbered as they are made.
 */
public class EnumStrategyImpl implements EnumStrategyI {

    private Vector<EnumStateI> initials = new Vector<EnumStateI>();
    private Vector<EnumStateI> states = new Vector<EnumStateI>();
    private HashMap<List<Object>, EnumStateI> index = new HashMap<List<Object>, EnumStateI>();
    /** the locators that decorated the automaton */
    Vector<ParsingCodeLocator> markers = new Vector<ParsingCodeLocator>();
    private long created = System.currentTimeMillis();
    private long construction_time = 0;

    private class State implements EnumStateI {
        private int id;
        private BDD data;
        private Object rank;
        private Vector<EnumStateI> succ = new Vector<EnumStateI>();

        public int getStateId() { return id; }

        public BDD getData() { return data; }

        public Object get_rank_info() { return rank; }

        public Vector<EnumStateI> getSuccessors() { return succ; }
    }

    /** an empty automaton; the game adds its initial states from ini */
    public static EnumStrategyI build_default_automata(AbstractStrategyType kind, BDD ini) {
        return new EnumStrategyImpl();
    }

    public EnumStateI getState(BDD data, Object rank) {
        EnumStateI st = index.get(Arrays.asList(data, rank));
        if (st == null) {
            st = make(data, rank);
            initials.add(st);
        }
        return st;
    }

    public EnumStateI addSuccessorState(EnumStateI from, BDD data, Object rank) {
        EnumStateI st = index.get(Arrays.asList(data, rank));
        boolean is_new = st == null;
        if (is_new) st = make(data, rank);
        if (!from.getSuccessors().contains(st)) from.getSuccessors().add(st);
        return is_new ? st : null;
    }

    private EnumStateI make(BDD data, Object rank) {
        State st = new State();
        st.id = states.size();
        st.data = data;
        st.rank = rank;
        states.add(st);
        index.put(Arrays.asList(data, rank), st);
        construction_time = System.currentTimeMillis() - created;
        return st;
    }

    public Vector<EnumStateI> getInitialStates() { return initials; }

    public Vector<EnumStateI> getAllStates() { return states; }

    public int numOfStates() { return states.size(); }

    public long getConstructionTime() { return construction_time; }

    /** positive when some transition, or a state without successors, meets the locator's BDD */
    public void evalCodeMarkers() {
        for (ParsingCodeLocator loc : markers) {
            boolean met = false;
            for (EnumStateI st : states) {
                met |= st.getSuccessors().isEmpty() && meets(loc.get_BDD(), st, null);
                for (EnumStateI to : st.getSuccessors()) met |= meets(loc.get_BDD(), st, to);
            }
            loc.setMarker(met);
        }
    }

    /** whether the step from one state to the other, or the state alone when to is null, meets b */
    static boolean meets(BDD b, EnumStateI from, EnumStateI to) {
        BDD step = from.getData().and(b);
        return !(to == null ? step : step.and(Env.prime(to.getData()))).isZero();
    }
}
