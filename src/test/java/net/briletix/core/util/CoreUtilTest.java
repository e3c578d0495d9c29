/*
 * Checks CoreUtil helpers: removeRange cutting delimited spans out of a StringBuffer,
 * writeNoTabTempFile making a tab-expanded copy in CoreUtil's temp folder, satOne returning a
 * single full assignment under both BDD packages chosen by the "bdd" system property, and
 * isModuleHasTrueTransition turning false once a safety is added to the named module.
 */
package net.briletix.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import net.briletix.core.parser.SpecificationParser;

import org.junit.Test;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

public class CoreUtilTest {

    @Test
    public void removeRangeDropsEachSpanUpToItsBound() {
        StringBuffer keep_end = new StringBuffer("a[b]c[d]e");
        // With false the closing bound is kept, so "[b" and "[d" go and "a]c]e" remains.
        CoreUtil.removeRange(keep_end, "[", "]", false);
        assertEquals("a]c]e", keep_end.toString());
        StringBuffer drop_end = new StringBuffer("a[b]c[d]e");
        CoreUtil.removeRange(drop_end, "[", "]", true);
        assertEquals("ace", drop_end.toString());
        StringBuffer bounded = new StringBuffer("a[b]c[d]e");
        // Only spans inside indices 0 to 4 are cut: "[b]" sits at 1 to 3, while "[d]" starts at 5
        // and stays.
        CoreUtil.removeRange(bounded, 0, 4, "[", "]", true);
        assertEquals("ac[d]e", bounded.toString());
        StringBuffer open_end = new StringBuffer("a[b]c[d");
        // An opening bound with no closing one is cut to the end of the buffer.
        CoreUtil.removeRange(open_end, "[", "]", true);
        assertEquals("ac", open_end.toString());
    }

    @Test
    public void tempCopyExpandsTabsAndEndsEveryLine() throws Exception {
        File copy = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream("\tx\n\t\ty".getBytes()), ".spc");
        // Each tab becomes four spaces, and a line separator is added even after the last line,
        // which had none.
        assertEquals("    x" + CoreUtil.NL + "        y" + CoreUtil.NL, Files.readString(copy.toPath()));
        assertEquals(CoreUtil.getTempFolder(), copy.getParentFile());
    }

    @Test
    public void satOneGivesOneAssignmentOnBothPaths() {
        SMVModule plant = new SMVModule("plant");
        BDD a = plant.addVar("a").getDomain().ithVar(1);
        BDD b = plant.addVar("b").getDomain().ithVar(1);
        plant.addVar("c");
        BDDVarSet vars = plant.moduleUnprimeVars();
        // a | b has 6 of the 8 assignments over a, b and c; satOne must pick exactly one, fixing c
        // as well, which choices leaves free.
        BDD choices = a.or(b);
        for (String bdd : new String[] { "jtlv", "cudd" }) {
            System.setProperty("bdd", bdd);
            // The package is reset after setting the property so the next satOne uses the chosen
            // backend.
            CoreUtil.resetBDDPackage();
            BDD one = CoreUtil.satOne(choices, vars);
            assertEquals(1.0, one.satCount(vars), 0);
            assertTrue(one.imp(choices).isOne());
        }
        // Clearing and resetting restores the default package for later tests.
        System.clearProperty("bdd");
        CoreUtil.resetBDDPackage();
    }

    @Test
    public void trueTransitionUntilASafetyIsAdded() throws Exception {
        SMVModule plant = new SMVModule("plant");
        plant.addVar("on");
        // The module is found by its name; with only boolean fields and no safety, its transition
        // relation is still TRUE.
        assertTrue(CoreUtil.isModuleHasTrueTransition("plant"));
        Vector<Spec> specs = new Vector<Spec>();
        for (Spec s : loadSpecs("G (plant.on -> X !plant.on);")) specs.add(s);
        // addReactiveBehavior conjoins the G ... X safety into plant's transition relation.
        SpecificationParser.addReactiveBehavior(plant, specs);
        assertFalse(CoreUtil.isModuleHasTrueTransition("plant"));
    }

    private static Spec[] loadSpecs(String text) throws Exception {
        File f = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream(text.getBytes()), ".spc");
        return CoreUtil.loadSpecFile(f.getPath(), new java.util.HashMap<Spec, edu.wis.jtlv.env.core.spec.InternalSpec>());
    }
}
