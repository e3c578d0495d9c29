/*
 * Prints each state of an EnumStrategyImpl in creation order. For each state it writes only the
 * parts that the add…Decorator calls switched on before print: title, field values, successor
 * numbers, the successors each transition locator allows, and a holds or violated verdict for each
 * safety locator. Adding a transition or safety locator also registers it in the automaton's
 * markers, so a later evalCodeMarkers marks it as well.
 */
package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;

import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;

import com.github.javabdd.BDD;

/**
 * Prints an automaton as text, each state through the decorators added to it.
 */
public class SimpleTextAutomataDecorator {

    /**
     * The constructor's cast means any EnumStrategyI that is not an EnumStrategyImpl fails with
     * ClassCastException.
     */
    private EnumStrategyImpl aut;
    /**
     * description is one flag for all locators: the show_description of the last add call decides
     * it for every locator printed.
     */
    private boolean title = false, term = false, succ = false, description = false;
    private Vector<ParsingCodeLocator> transitions = new Vector<ParsingCodeLocator>();
    private Vector<ParsingCodeLocator> safeties = new Vector<ParsingCodeLocator>();
    /**
     * Stays TRUE until a safety decorator is added; the last one added sets it for every safety.
     */
    private BDD monitoring_expr = Env.TRUE();

    public SimpleTextAutomataDecorator(EnumStrategyI aut) {
        this.aut = (EnumStrategyImpl) aut;
    }

    /** the state's number and rank */
    public void addTextStateTitleDecorator() { title = true; }

    /** the values of the state's fields */
    public void addTextStateBDDTermDecorator() { term = true; }

    /** the numbers of the state's successors */
    public void addTextStateSuccDecorator() { succ = true; }

    /** the successors that the locator's BDD allows */
    public void addTextStateTransDecorator(ParsingCodeLocator trans, boolean show_description) {
        transitions.add(trans);
        // Registering the locator with the automaton lets evalCodeMarkers mark it positive or
        // negative later.
        aut.markers.add(trans);
        description = show_description;
    }

    /** whether the state meets the locator's BDD on every step it takes */
    public void addTextStateSafetyDecorator(ParsingCodeLocator safe, BDD monitoring_expr, boolean show_description) {
        safeties.add(safe);
        aut.markers.add(safe);
        this.monitoring_expr = monitoring_expr;
        description = show_description;
    }

    public void print(PrintStream out) {
        for (EnumStateI st : aut.getAllStates()) {
            if (title) out.println("State " + st.getStateId() + " with rank " + st.get_rank_info());
            if (term) out.println("\t" + Env.toNiceSignleLineString(st.getData()));
            // With TRUE as the BDD, every successor whose step is nonzero is listed.
            if (succ) out.println("\tsuccessors: " + successors(st, Env.TRUE()));
            for (ParsingCodeLocator loc : transitions) {
                out.println("\t" + name(loc) + " successors: " + successors(st, loc.get_BDD()));
            }
            for (ParsingCodeLocator loc : safeties) {
                // The safety is conjoined with monitoring_expr first. For state 3 with successors
                // 4 and 5, holds needs st∧b, st∧b∧4' and st∧b∧5' all nonzero. A state without
                // successors is judged on itself alone.
                BDD b = loc.get_BDD().and(monitoring_expr);
                boolean holds = EnumStrategyImpl.meets(b, st, null);
                for (EnumStateI to : st.getSuccessors()) holds &= EnumStrategyImpl.meets(b, st, to);
                out.println("\t" + name(loc) + (holds ? " holds" : " violated"));
            }
        }
    }

    private String name(ParsingCodeLocator loc) {
        return description ? loc + " " + loc.getDescription() : loc.toString();
    }

    /**
     * Gives the comma-separated ids of the successors whose step from st meets b, or an empty
     * string when none does.
     */
    private String successors(EnumStateI st, BDD b) {
        String ret = "";
        for (EnumStateI to : st.getSuccessors()) {
            if (EnumStrategyImpl.meets(b, st, to)) ret += (ret.isEmpty() ? "" : ", ") + to.getStateId();
        }
        return ret;
    }
}
