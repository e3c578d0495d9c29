/*
 * Checks realizability of the response spec and how each kind of spec becomes part of a module.
 * Initial conditions go to initial, G over an X formula goes to safety, and G F goes to justice. A
 * response G (p -> F q) adds a monitor field to sys together with an initial condition, a safety
 * and a justice. A bare F is rejected with GamesParsingException, and the unit then reports a
 * parsing error.
 */
package net.briletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import net.briletix.core.parser.GamesParsingException;
import net.briletix.core.parser.SpecificationParser.BehaviorInfo;

import org.junit.Test;

import com.github.javabdd.BDD;

public class RealizabilityTest {

    private static final String RESPONSE = "G (env.req -> F sys.grant);";

    @Test
    public void responseIsRealizableUntilTheEnvironmentMayStayBusy() throws Exception {
        Games.Unit unit = Games.evaluated("", RESPONSE);
        assertTrue(unit.checkRealizability());
        assertEquals(1, unit.getEnumeratePlayoutStrategy().getInitialStates().size());

        // Forbidding grants while busy lets the environment hold busy forever after a request, so
        // the system loses; the assumption G F !env.busy restores realizability.
        assertFalse(Games.evaluated("", RESPONSE + "G (env.busy -> !sys.grant);").checkRealizability());
        assertTrue(Games.evaluated("G F !env.busy;", RESPONSE + "G (env.busy -> !sys.grant);").checkRealizability());
    }

    @Test
    public void eachKindOfSpecBecomesItsPartOfTheModule() throws Exception {
        SMVModule[] m = Games.modules();
        // BehaviorInfo entries follow the order of the specs: 0 initial, 1 safety, 2 justice, 3
        // response.
        Games.Unit unit = Games.unit(m, "", "!sys.grant; G (env.req -> X sys.grant); G F sys.grant;" + RESPONSE);
        BehaviorInfo[] info = unit.arbiter().evaluateBehaviors();
        // Boolean fields list FALSE then TRUE, so value index 1 is the TRUE value.
        BDD req = m[0].getField("req").getDomain().ithVar(1);
        BDD grant = m[1].getField("grant").getDomain().ithVar(1);

        assertEquals(grant.not(), info[0].initial);
        assertNull(info[0].safety);
        // X sys.grant refers to the primed copy of grant, so the safety links the current req to
        // the next grant.
        assertEquals(req.imp(Env.prime(grant)), info[1].safety);
        assertEquals(grant, info[2].justice);
        // the response monitor: initial, safety and justice over a new field of sys
        assertEquals(2, m[1].getAllFields().length);
        // sys has two justices: G F sys.grant and the response monitor's own.
        assertEquals(2, m[1].justiceNum());
        assertTrue(info[3].initial != null && info[3].safety != null && info[3].justice != null);
        // a module with no justice gets TRUE
        assertEquals(1, m[0].justiceNum());
        assertTrue(m[0].justiceAt(0).isOne());
    }

    @Test
    public void unsupportedSpecIsReportedAndNotPlayed() throws Exception {
        Games.Unit unit = Games.unit(Games.modules(), "", "F sys.grant;");
        try {
            unit.arbiter().evaluateBehaviors();
            fail("F sys.grant was accepted");
        } catch (GamesParsingException e) {
            // The message names the offending subformula, and after the failed evaluation
            // checkRealizability returns false rather than throwing.
            assertTrue(e.getMessage().contains("sys.grant"));
        }
        assertTrue(unit.foundParsingError());
        assertFalse(unit.checkRealizability());
    }
}
