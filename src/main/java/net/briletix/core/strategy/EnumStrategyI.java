package net.briletix.core.strategy;

import java.util.Vector;

import com.github.javabdd.BDD;

/**
 * A strategy as an automaton of explicit states.
 */
public interface EnumStrategyI extends StrategyI {

    /** the state with that data and rank, made and kept as initial if new */
    EnumStateI getState(BDD data, Object rank);

    /** adds the transition; the successor when it is new, null when it was there */
    EnumStateI addSuccessorState(EnumStateI from, BDD data, Object rank);

    Vector<EnumStateI> getAllStates();

    int numOfStates();

    /** milliseconds spent building the automaton */
    long getConstructionTime();

    /** marks each locator that decorated the automaton */
    void evalCodeMarkers();
}
