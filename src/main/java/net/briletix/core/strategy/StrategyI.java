package net.briletix.core.strategy;

import java.util.Vector;

/**
 * A strategy, walked from its initial states through each state's successors.
 */
public interface StrategyI {

    Vector<EnumStateI> getInitialStates();
}
