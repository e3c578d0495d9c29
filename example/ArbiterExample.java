/*
 * Builds the same two-request arbiter twice through load and drives each through its Unit. The
 * first, from env.spc and sys.spc, is checked for realizability, printed as text, written as a
 * Java class and summed up in statistics. The second adds conflict.spc, is checked for
 * unrealizability and has its debug automaton printed. load declares the inputs req1 and req2 and
 * the outputs grant1 and grant2, attaches the specifications, evaluates them and wraps the result.
 */
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.File;
import java.util.HashMap;

import net.briletix.core.AbstractCompilationUnit;
import net.briletix.core.AbstractGameArbiter;
import net.briletix.core.util.CoreUtil;

/**
 * Synthesizes an arbiter for two requests from env.spc and sys.spc, then debugs the same
 * arbiter with conflict.spc added, which cannot be realized. Run: mvn -q compile exec:exec
 */
public class ArbiterExample {

    /** the compilation unit around an arbiter built by the caller */
    static class Unit extends AbstractCompilationUnit {
        /**
         * Unit declares no methods of its own, so every call main makes on it is inherited and
         * works on the arbiter stored in rg.
         */
        Unit(AbstractGameArbiter arbiter) {
            rg = arbiter;
        }
    }

    static Unit load(String... sys_files) throws Exception {
        SMVModule env = new SMVModule("env");
        env.addVar("req1");
        env.addVar("req2");
        SMVModule sys = new SMVModule("sys");
        sys.addVar("grant1");
        sys.addVar("grant2");
        AbstractGameArbiter arbiter = new AbstractGameArbiter(env, sys);
        arbiter.addEnvironmentBehavior(CoreUtil.loadSpecFile("example/env.spc", new HashMap<Spec, InternalSpec>()));
        // System files are added in argument order, and all of them are added before
        // evaluateBehaviors runs.
        for (String file : sys_files) {
            arbiter.addSystemBehavior(CoreUtil.loadSpecFile(file, new HashMap<Spec, InternalSpec>()));
        }
        arbiter.evaluateBehaviors();
        return new Unit(arbiter);
    }

    public static void main(String[] args) throws Exception {
        Unit arbiter = load("example/sys.spc");
        System.out.println("realizable: " + arbiter.checkRealizability());
        arbiter.synthesizeTextAutomata(System.out, false);
        arbiter.synthesizeJavaCodeAutomata(new File("target/ArbiterController.java"), false);
        System.out.println("controller written to target/ArbiterController.java");
        System.out.println(arbiter.getStatistics());

        // A second arbiter is built from fresh modules rather than reusing the first, with
        // conflict.spc's behaviors added after sys.spc's.
        Unit conflict = load("example/sys.spc", "example/conflict.spc");
        System.out.println("unrealizable: " + conflict.checkUnRealizability());
        conflict.debugInfoTextAutomata(System.out, false);
    }
}
