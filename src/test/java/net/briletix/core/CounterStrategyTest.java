/*
 * Checks the environment's counter-strategy for request/grant games that the system cannot win.
 * With BUSY and no assumption, the environment can stay busy after a request forever, so
 * checkUnRealizability holds. The counter-strategy is then printed as text and also written as a
 * Java class, which must answer as the automaton does. Adding the fairness G F !env.busy removes
 * any counter-strategy. A hand-built environment that ends in a trap shows unrealizability when
 * the system's justice holds only finitely often.
 */
package net.briletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wis.jtlv.env.module.SMVModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;

import org.junit.Test;

public class CounterStrategyTest {

    /** the environment may stay busy forever, so a request is never granted */
    private static final String BUSY = "G (env.busy -> !sys.grant); G (env.req -> F sys.grant);";

    @Test
    public void counterStrategyIsPrintedAndWrittenFromTheFailingInput() throws Exception {
        // Empty environment specs add no environment behavior at all, so nothing forces busy ever
        // to drop.
        Games.Unit unit = Games.evaluated("", BUSY);
        assertTrue(unit.checkUnRealizability());

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        EnumStrategyI printed = unit.debugInfoTextAutomata(new PrintStream(text), true);
        // Counts state headers: n occurrences of "State " split the text into n + 1 pieces, so
        // "State 0 ... State 1 ..." gives 3 pieces and 2 states.
        assertEquals(printed.numOfStates(), text.toString().split("State ").length - 1);
        // Counter-strategy states carry a z= rank, where the controller in StrategyOutputTest
        // prints goal=.
        assertTrue(text.toString().startsWith("State 0 with rank z="));

        File source = Games.javaFile("CounterStrategy");
        EnumStrategyI aut = unit.debugInfoJavaCodeAutomata(source, false);
        Object counter = Games.compile(source);
        EnumStateI st = aut.getInitialStates().get(0);
        // Roles are swapped here: the compiled class is fed the system's output of the current
        // state and must answer with the environment's input of the chosen successor. The walk
        // takes at most six steps, stops at a state with no successors, and picks successor i
        // modulo their count, so with two successors step 3 takes index 1.
        for (int i = 0; i < 6 && !st.getSuccessors().isEmpty(); i++) {
            EnumStateI next = st.getSuccessors().get(i % st.getSuccessors().size());
            String env_move = unit.getInputStr(next.getData(), true, true);
            assertEquals(env_move, Games.step(counter, unit.getOutputStr(st.getData(), true, true)));
            st = next;
        }
        assertTrue(unit.getEnumerateDebugStrategy().getInitialStates().size() > 0);
    }

    @Test
    public void realizableSpecHasNoCounterStrategy() throws Exception {
        // With the environment obliged to be not busy infinitely often, a grant can always follow
        // a request, so there is no counter-strategy.
        assertFalse(Games.evaluated("G F !env.busy;", BUSY).checkUnRealizability());
    }

    @Test
    public void environmentThatPassesTwoJusticeStatesBeforeItsTrapWins() throws Exception {
        SMVModule env = new SMVModule("env");
        env.addVar("pos", "a", "b", "t");
        SMVModule sys = new SMVModule("sys");
        sys.addVar("grant");
        String env_specs = "env.pos = a; G (env.pos = a -> X env.pos = b); G (env.pos != a -> X env.pos = t);";
        // The system's only justice, pos != t, holds at a and b and never again, so the
        // environment wins after two justice states. unit() does not evaluate, hence the explicit
        // evaluateBehaviors call below.
        Games.Unit unit = Games.unit(new SMVModule[] { env, sys }, env_specs, "G F env.pos != t;");
        unit.arbiter().evaluateBehaviors();
        assertFalse(unit.checkRealizability());
        assertTrue(unit.checkUnRealizability());
    }
}
