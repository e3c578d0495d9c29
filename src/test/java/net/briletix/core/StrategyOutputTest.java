/*
 * Checks what can be produced from a realizable request/grant controller. It covers the text
 * automaton, a compiled Java class that must answer like the automaton, code locators marked by
 * whether the strategy uses their BDD, the playout's input and output strings, and the statistics.
 * Each case starts from a unit whose realizability check has already passed.
 */
package net.briletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.parser.SpecificationParser.BehaviorInfo;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;

import org.junit.Test;

import com.github.javabdd.BDD;

public class StrategyOutputTest {

    /**
     * Realizable only together with the assumption G F !env.busy used in realizable().
     */
    private static final String SPECS = "!sys.grant; G (env.busy -> !sys.grant); G (env.req -> F sys.grant);";

    private Games.Unit realizable() throws Exception {
        Games.Unit unit = Games.evaluated("G F !env.busy;", SPECS);
        assertTrue(unit.checkRealizability());
        return unit;
    }

    @Test
    public void controllerIsPrintedAsText() throws Exception {
        // Both values of the second flag must produce the same checked text format.
        for (boolean gates : new boolean[] { false, true }) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            EnumStrategyI aut = realizable().synthesizeTextAutomata(new PrintStream(text), gates);
            String out = text.toString();
            assertEquals(aut.numOfStates(), out.split("State ").length - 1);
            // Controller states carry a goal= rank, starting at state 0.
            assertTrue(out.startsWith("State 0 with rank goal=0"));
            assertTrue(out.contains("env.req=") && out.contains("sys.grant=") && out.contains("successors: "));
        }
    }

    @Test
    public void javaControllerAnswersAsTheAutomaton() throws Exception {
        Games.Unit unit = realizable();
        for (boolean gates : new boolean[] { false, true }) {
            // javaFile makes a new folder on each call, so each pass compiles its Controller class
            // separately.
            File source = Games.javaFile("Controller");
            EnumStrategyI aut = unit.synthesizeJavaCodeAutomata(source, gates);
            Object controller = Games.compile(source);
            EnumStateI st = aut.getInitialStates().get(0);
            // Given a state's environment input, the compiled step must return that state's system
            // output. The walk takes eight steps, picking successor i modulo the successor count,
            // so with two successors step 5 takes index 1.
            for (int i = 0; i < 8; i++) {
                String in = unit.getInputStr(st.getData(), true, true);
                assertEquals(unit.getOutputStr(st.getData(), true, true), Games.step(controller, in));
                st = st.getSuccessors().get(i % st.getSuccessors().size());
            }
        }
    }

    @Test
    public void locatorsDecorateTheTextAndAreMarked() throws Exception {
        Games.Unit unit = Games.unit(Games.modules(), "G F !env.busy;", SPECS);
        BehaviorInfo[] info = unit.arbiter().evaluateBehaviors();
        assertTrue(unit.checkRealizability());
        // info[1] is G (env.busy -> !sys.grant), the first safety in SPECS.
        BDD not_while_busy = info[1].safety;
        ParsingCodeLocator used = new ParsingCodeLocator("sys.spc", 2, "kept", not_while_busy);
        // The same file with its negated BDD: evalCodeMarkers is expected to mark the locator
        // whose BDD the strategy uses and leave this one unmarked.
        ParsingCodeLocator unused = new ParsingCodeLocator("sys.spc", 3, "broken", not_while_busy.not());
        Vector<ParsingCodeLocator> additives = new Vector<ParsingCodeLocator>();
        additives.add(used);
        additives.add(unused);
        Vector<ParsingCodeLocator> safeties = new Vector<ParsingCodeLocator>();
        safeties.add(used);

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Both locators go in the first vector and only the used one in the second; the printout
        // decorates states with them, then evalCodeMarkers sets each locator's marker.
        unit.arbiter().printoutReactGame(new PrintStream(text), additives, safeties, new Vector<ParsingCodeLocator>()).evalCodeMarkers();
        assertTrue(used.getMarker());
        assertFalse(unused.getMarker());
        String out = text.toString();
        // (?s) lets .* cross line breaks; the used locator must list at least one successor
        // number.
        assertTrue(out.matches("(?s).*sys.spc:2 successors: \\d.*"));
        // The negated locator's successor list is empty, so the line ends right after "successors:
        // ".
        assertTrue(out.contains("sys.spc:3 successors: " + System.lineSeparator()));
        assertTrue(out.contains("sys.spc:2 holds"));
        // Nothing is printed as violated, and no successor line appears without a locator prefix.
        assertFalse(out.contains("violated") || out.contains("\tsuccessors: "));
    }

    @Test
    public void playoutShowsInputsAndOutputsWithOrWithoutMonitors() throws Exception {
        Games.Unit unit = realizable();
        EnumStateI st = unit.getEnumeratePlayoutStrategy().getInitialStates().get(0);
        // TRUE is mapped to FALSE so the check does not depend on which input the initial state
        // holds; names appear without the env. prefix.
        assertEquals("req=FALSE, busy=FALSE", unit.getInputStr(st.getData(), true, false).replace("TRUE", "FALSE"));
        String with = unit.getOutputStr(st.getData(), true, true);
        String without = unit.getOutputStr(st.getData(), true, false);
        assertEquals("grant=FALSE", without);
        // With the third flag true, the response monitor's field is appended after grant.
        assertTrue(with.startsWith("grant=FALSE, mon") && with.endsWith("=FALSE"));
    }

    @Test
    public void statisticsCountTheSynthesizedController() throws Exception {
        Games.Unit unit = realizable();
        EnumStrategyI aut = unit.synthesizeTextAutomata(new PrintStream(new ByteArrayOutputStream()), false);
        String stats = unit.getStatistics();
        assertTrue(stats.contains("Controller number of states       : " + aut.numOfStates()));
        // req, busy, grant and the response monitor make four fields, matching the 2^4 expected in
        // the statistics.
        assertTrue(stats.contains("2^4"));
    }
}
