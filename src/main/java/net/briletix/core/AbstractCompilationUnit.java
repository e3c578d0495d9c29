/*
 * Wraps an AbstractGameArbiter built from an environment module and a system module, evaluating
 * their behaviors as soon as it is constructed. It then offers two paths. One is
 * checkRealizability followed by synthesizeTextAutomata, synthesizeJavaCodeAutomata or
 * getEnumeratePlayoutStrategy, which yields a controller. The other is checkUnRealizability
 * followed by the debugInfo methods or getEnumerateDebugStrategy, which yields the environment's
 * counter-strategy. Output methods must come after their check, because the arbiter builds the
 * game object there. Each check or synthesis call overwrites the shared timing fields, so
 * getStatistics reports the most recent calls only.
 */
package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.StrategyI;
import net.briletix.core.util.CoreUtil;
import com.github.javabdd.BDDFactory;

/**
 * Wrapper of Aspect-Oriented reactive synthesis
 */
public class AbstractCompilationUnit {

    /**
     * Arbiter that holds the specs, the games and the chosen initial state; every public method
     * here delegates to it.
     */
    protected AbstractGameArbiter rg;
    protected long realizability_time = 0; // the overall check time
    protected long artifact_construction_time = 0; // building the controller from the bdd
    /**
     * Number of states of the last strategy produced by a synthesize or debugInfo call.
     */
    protected int artifact_size = 0;
    protected long decoration_time = 0; // output time minus the controller construction time
    /**
     * Milliseconds spent in evalCodeMarkers; stays close to zero when marking was not requested.
     */
    protected long marking_time = 0;

    /**
     * Defaults: log to System.out and play the pure game.
     */
    public AbstractCompilationUnit(SMVModule env, SMVModule sys) throws AbstractGamesException {
        this(env, sys, System.out, true);
    }

    public AbstractCompilationUnit(SMVModule env, SMVModule sys, OutputStream log_stream) throws AbstractGamesException {
        this(env, sys, log_stream, true);
    }

    public AbstractCompilationUnit(SMVModule env, SMVModule sys, boolean is_pure) throws AbstractGamesException {
        this(env, sys, System.out, is_pure);
    }

    public AbstractCompilationUnit(SMVModule env, SMVModule sys, OutputStream log_stream, boolean is_pure) throws AbstractGamesException {
        this();
        // Behaviors are parsed and evaluated here, so parsing errors are known before any check is
        // run.
        initGameArbiter (env, sys, log_stream, is_pure);

    }

    /**
     * Leaves rg null; a subclass using this constructor has to set rg before any other method is
     * called.
     */
    protected AbstractCompilationUnit() {
    }

    private void initGameArbiter(SMVModule env, SMVModule sys, OutputStream log, boolean is_pure) throws AbstractGamesException {

        rg = new AbstractGameArbiter(env, sys, log, is_pure );
        try {
            // An evaluation exception is printed rather than thrown, so construction still
            // completes; callers query foundParsingError afterwards.
            rg.evaluateBehaviors();

        } catch (AbstractGamesException e) {
            e.printStackTrace();
        }

    }

    public boolean foundParsingError (){
        return rg.foundParsingError() ;
    }
    public Vector<ParsingErrorInfo> getAllErrorInfos () { return rg.getAllErrorInfos() ; }


    /**
     * returns: true if game is realizable
     */
    public boolean checkRealizability (){

        // The elapsed time is recorded on both the success and the exception path, so
        // realizability_time always covers the attempt.
        long time = System.currentTimeMillis();
        try {
            boolean ret = rg.playReactiveGame() ;
            realizability_time = System.currentTimeMillis() - time;
            //TODO: maybe throw exception if parsing failed (?)
            return ret;
        } catch (AbstractGamesException e) {
            e.printStackTrace();
            realizability_time = System.currentTimeMillis() - time;
            // The arbiter throws when parsing failed; this turns that, and any other game failure,
            // into a plain false result.
            return false;
        }

    }

    /**
     * Timing example: if printing takes 120 ms, the strategy reports 80 ms of construction, and
     * marking takes 30 ms, then runtime is 120, marking_time is 30 and decoration_time is 40.
     */
    public EnumStrategyI synthesizeTextAutomata(PrintStream out, boolean also_mark_gates) throws AbstractGamesException {

        long time = System.currentTimeMillis();

        EnumStrategyI res = rg.printoutReactGame(out);
        long runtime = System.currentTimeMillis() - time;

        if (also_mark_gates) {
            res.evalCodeMarkers();
        }
        // Measured from the end of printing, so it holds only the marking work, or almost nothing
        // when marking is off.
        marking_time = System.currentTimeMillis() - time - runtime;

        artifact_construction_time = res.getConstructionTime();
        decoration_time = runtime - artifact_construction_time;
        artifact_size = res.numOfStates();

        return res;
    }

    /**
     * Same steps and timing split as synthesizeTextAutomata, but the arbiter writes the controller
     * as Java code to the given file.
     */
    public EnumStrategyI synthesizeJavaCodeAutomata(File out, boolean also_mark_gates) throws IOException, AbstractGamesException {

        long time = System.currentTimeMillis();

        EnumStrategyI res = rg.writeReactGameCode(out);
        long runtime = System.currentTimeMillis() - time;

        if (also_mark_gates) {
            res.evalCodeMarkers();
        }
        marking_time = System.currentTimeMillis() - time - runtime;

        artifact_construction_time = res.getConstructionTime();
        decoration_time = runtime - artifact_construction_time;
        artifact_size = res.numOfStates();

        return res;
    }

    public StrategyI getEnumeratePlayoutStrategy() throws AbstractGamesException {
        return rg.getEnumeratePlayoutStrategy();
    }

    /**
     * Returns true when some initial environment input has no winning system response. It also
     * stores that input as the start of the counter-strategy that the debugInfo methods use.
     */
    public boolean checkUnRealizability (){

        long time = System.currentTimeMillis();
        try {
            boolean ret = rg.playRabinGame() ;
            realizability_time = System.currentTimeMillis() - time;
            //TODO: maybe throw exception if parsing failed
            return ret;
        } catch (AbstractGamesException e) {
            e.printStackTrace();
            realizability_time = System.currentTimeMillis() - time;
            return false;
        }
    }

    /**
     * Uses the Rabin game built by checkUnRealizability and splits the time the same way as the
     * synthesize methods.
     */
    public EnumStrategyI debugInfoTextAutomata(PrintStream out, boolean also_mark_gates) throws AbstractGamesException {

        long time = System.currentTimeMillis();

        EnumStrategyI res = rg.printoutRabinGame(out);
        long runtime = System.currentTimeMillis() - time;

        if (also_mark_gates) {
            res.evalCodeMarkers();
        }

        marking_time = System.currentTimeMillis() - time - runtime;

        artifact_construction_time = res.getConstructionTime();
        decoration_time = runtime - artifact_construction_time;
        artifact_size = res.numOfStates();

        return res;
    }

    public EnumStrategyI debugInfoJavaCodeAutomata(File out, boolean also_mark_gates) throws IOException, AbstractGamesException {

        long time = System.currentTimeMillis();

        EnumStrategyI res = rg.writeRabinGameCode(out);
        long runtime = System.currentTimeMillis() - time;

        if (also_mark_gates) {
            res.evalCodeMarkers();
        }
        marking_time = System.currentTimeMillis() - time - runtime;

        artifact_construction_time = res.getConstructionTime();
        decoration_time = runtime - artifact_construction_time;
        artifact_size = res.numOfStates();

        return res;
    }

    public StrategyI getEnumerateDebugStrategy() throws AbstractGamesException {
        return rg.getEnumerateDebugStrategy();
    }

    public String getStatistics(){

        String res = "";
        // Sum of the four most recent timings; a timing still holds zero if its phase never ran.
        long overall = realizability_time + artifact_construction_time + decoration_time + marking_time;
        // The factory is taken from Env's TRUE constant, so the version and node figures describe
        // the global factory shared by both modules.
        BDDFactory bddf = Env.TRUE().getFactory();
        String NL = CoreUtil.NL;

        res += "====== Statistics ==============================" + NL;
        res += "==== Running time (in milliseconds)" + NL;
        res += "Realizability                     : " + realizability_time + NL;
        res += "Controller construction           : " + artifact_construction_time + NL;
        res += "Decoration (output + calc pos)    : " + decoration_time + NL;
        res += "Markers (calc pos + neg markers)  : " + marking_time + NL;
        res += "---------------------------------------" + NL;
        res += "Total running time                : " + overall + NL;
        res += "==== More info" + NL;
        // The exponent is the total number of BDD variables over the fields of both modules.
        res += "AspectLTL Spec state space        : 2^" + rg.getStateSpace() + NL;
        res += "Controller number of states       : " + artifact_size + NL;
        res += "BDD package                       : " + bddf.getVersion() + NL;
        res += "Number of nodes (peak)            : " + bddf.getNodeTableSize() + NL;
        res += "================================================" + NL;


        return res;
    }

    /**
     * Data must be a BDD state; any other object yields a fixed message instead of values.
     */
    public String getInputStr (Object data, boolean include_var_name, boolean print_monitors) {
        return this.rg.getInputStr(data, include_var_name, print_monitors);
    }

    public String getOutputStr (Object data, boolean include_var_name, boolean print_monitors){
        return this.rg.getOutputStr(data, include_var_name, print_monitors);
    }


}
