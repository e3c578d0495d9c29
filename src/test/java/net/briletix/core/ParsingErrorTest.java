/*
 * Checks that a specification parse error is reported against the user's file and line rather than
 * the temporary copy. Each spec line carries a PARSING_INFO_MARKER comment naming the user file
 * and line. The arbiter is told which temp file is being parsed through
 * setListenerTemporarySource, which must happen before loadSpecFile. On failure, loadSpecFile
 * returns null while the arbiter records a ParsingErrorInfo and writes "file: line L:C message" to
 * its log stream. Without a registered source, only "Could not analyze error: " is logged. Once an
 * error is found, the game refuses to play.
 */
package net.briletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.util.CoreUtil;

import org.junit.Test;

public class ParsingErrorTest {

    @Test
    public void wrongFieldIsReportedAtItsLineOfTheUserFile() throws Exception {
        SMVModule[] m = Games.modules();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AbstractGameArbiter arbiter = new AbstractGameArbiter(m[0], m[1], log);
        String marked = "!sys.grant; --PARSING_INFO_MARKER@file=arbiter.spc@line=1\n"
                + "G (env.req ->\tF sys.grnt); --PARSING_INFO_MARKER@file=arbiter.spc@line=2";
        // The parser reads the tab-expanded copy, so the column in the log counts the tab before F
        // as four spaces.
        File source = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream(marked.getBytes()), ".spc");
        arbiter.setListenerTemporarySource(source);

        // A parse error makes loadSpecFile return null rather than throw.
        assertNull(CoreUtil.loadSpecFile(source.getPath(), new HashMap<Spec, InternalSpec>()));
        assertTrue(arbiter.foundParsingError());
        ParsingErrorInfo info = arbiter.getAllErrorInfos().get(0);
        assertEquals("arbiter.spc", info.getFile());
        assertEquals(2, info.getLine());
        assertTrue(info.getMsg().contains("sys.grnt"));
        assertTrue(log.toString().startsWith("arbiter.spc: line 2:20 "));
        try {
            // After a parse error, playing throws GamesEvaluationException with the message
            // "parsing failed." instead of evaluating the game.
            arbiter.playReactiveGame();
            fail("played after a parsing error");
        } catch (GamesEvaluationException e) {
            assertEquals("parsing failed.", e.getMessage());
        }
    }

    @Test
    public void errorAtTheEndOfFileOrWithNoSourceIsStillReported() throws Exception {
        SMVModule[] m = Games.modules();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AbstractGameArbiter arbiter = new AbstractGameArbiter(m[0], m[1], log);
        // No markers and no registered source, so the error cannot be mapped and only the fallback
        // message is logged.
        File no_source = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream("G sys.grnt;".getBytes()), ".spc");
        assertNull(CoreUtil.loadSpecFile(no_source.getPath(), new HashMap<Spec, InternalSpec>()));
        assertTrue(log.toString().startsWith("Could not analyze error: "));

        String marked = "!sys.grant; --PARSING_INFO_MARKER@file=arbiter.spc@line=1\n"
                + "G (env.req -> F sys.grant) --PARSING_INFO_MARKER@file=arbiter.spc@line=2";
        File source = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream(marked.getBytes()), ".spc");
        arbiter.setListenerTemporarySource(source);
        assertNull(CoreUtil.loadSpecFile(source.getPath(), new HashMap<Spec, InternalSpec>()));
        assertEquals(2, arbiter.getAllErrorInfos().get(0).getLine());
    }
}
