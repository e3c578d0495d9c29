package net.briletix.core.strategy.enumerate;

import net.briletix.core.strategy.EnumStateI;

/**
 * Wraps a counter-strategy state to write it as Java: the generated step method takes the
 * system's values and answers with the environment's next ones.
 */
public class SimpleJavaDebStateDecorator extends SimpleJavaStateDecorator {

    protected String input(EnumStateI to) { return values(to.getData(), sys); }

    /** the environment's values in the successors of the state, or nothing at a dead end */
    protected String output(EnumStateI to) {
        return to.getSuccessors().isEmpty() ? "" : values(to.getSuccessors().get(0).getData(), env);
    }
}
