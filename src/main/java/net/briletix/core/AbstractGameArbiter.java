/*
 * Collects environment and system Spec lists, compiles them into the two SMV modules, and then
 * plays one of two games. The reactive game asks whether the system can win; the Rabin game finds
 * an environment input the system cannot answer. The games, the start state ini and
 * monitoring_expr are shared state. Evaluating behaviors again discards the games and resets ini,
 * so a play method must run after evaluation and before any printout, code-writing or strategy
 * method. The parsing-error listener gates each step: play methods throw and output methods return
 * null. It also renders BDD states as input and output strings.
 */
package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.ModuleBDDField;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.GamesParsingException;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.parser.ParsingErrorListener;
import net.briletix.core.parser.SpecificationParser;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.StrategyI;
import net.briletix.core.util.CoreUtil;
import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * Parser + Arbiter.
 */
public class AbstractGameArbiter {

    /**
     * Environment player module; its fields are the inputs listed by getInputStr.
     */
    public SMVModule env;
    public SMVModule sys;
    protected Vector<Spec> envSpec;
    protected Vector<Spec> sysSpec;
    /**
     * Registered with Env as the only error listener; it decides whether the play and output
     * methods proceed.
     */
    private ParsingErrorListener lis;

    /**
     * Null until playReactiveGame runs and again after each evaluation.
     */
    private ReactiveGame react_gs;
    private RabinGame rabin_gs;

    /**
     * Env.FALSE after evaluation until a play method sets it.
     */
    private BDD ini; // initial position on the graph
    private boolean isPureGame = false;
    /**
     * Env.TRUE for non-pure games; in pure games, the restriction returned by
     * SpecificationParser.pureReduction, which is conjoined with the start states.
     */
    private BDD monitoring_expr;



    protected AbstractGameArbiter(OutputStream log_stream, boolean is_pure) {

        // Clearing first leaves only this arbiter's listener to collect Env errors from now on.
        Env.clearErrorListener();
        lis = new ParsingErrorListener(log_stream);
        Env.registerErrorListener(lis);
        isPureGame = is_pure;

        sysSpec = new Vector<Spec>();
        envSpec = new Vector<Spec>();

    }

    public AbstractGameArbiter(SMVModule env, SMVModule sys) throws AbstractGamesException {
        this(env, sys, System.out, true);
    }

    public AbstractGameArbiter(SMVModule env, SMVModule sys, OutputStream log_stream) throws AbstractGamesException {
        this(env, sys, log_stream, true);
    }


    public AbstractGameArbiter(SMVModule env, SMVModule sys, boolean is_pure) throws AbstractGamesException {
        this(env, sys, System.out, is_pure);
    }

    public AbstractGameArbiter(SMVModule env, SMVModule sys, OutputStream log_stream, boolean is_pure) throws AbstractGamesException {

        // Sets up the listener and empty spec lists before the modules are attached.
        this(log_stream, is_pure);

        this.env = env;
        this.sys = sys;

        flattenSMV(this.env);
        flattenSMV(this.sys);

        env.setFullPrintingMode(true);
        sys.setFullPrintingMode(true);
    }

    private static void flattenSMV(SMVModule root) throws AbstractGamesException {
        // not implemented yet
    }

    public String getBDDVersion () {
        return Env.TRUE().getFactory().getVersion();
    }

    public int getBDDNodeTableSize(){
        return Env.TRUE().getFactory().getNodeTableSize();
    }

    protected void setListenerTemporarySource (File tmp_source) {
        try {
            // A FileNotFoundException is swallowed, so a missing file does not interrupt the
            // caller.
            lis.setTemporarySource(tmp_source);
        } catch (FileNotFoundException e) {
            // ignored
        }
    }

    public boolean foundParsingError() { return lis.foundParsingError() ; }
    public Vector<ParsingErrorInfo> getAllErrorInfos () { return lis.getAllErrorInfos() ; }

    /* load specifications */
    public void addEnvironmentBehavior (Spec[] spcs){
        // Specs are appended in array order and keep that order when they are parsed.
        for (int i = 0; i < spcs.length; i++){
            addEnvironmentBehavior(spcs[i]);
        }
    }

    public void addEnvironmentBehavior (Spec spc) {
        envSpec.add(spc);
    }

    public void addSystemBehavior (Spec[] spcs){
        for (int i = 0; i < spcs.length; i++){
            addSystemBehavior(spcs[i]);
        }
    }

    public void addSystemBehavior (Spec spc) {
        sysSpec.add(spc);
    }

    public SpecificationParser.BehaviorInfo[] evaluateBehaviors() throws AbstractGamesException {
        // Environment first, then system; only the system's behavior infos are returned.
        evaluateEnvironmentBehavior();
        return evaluateSystemBehavior();
    }
    public SpecificationParser.BehaviorInfo[] evaluateEnvironmentBehavior()  throws GamesParsingException {
        SpecificationParser.BehaviorInfo[] res = SpecificationParser.addReactiveBehavior(env, envSpec);
        env.trans();
        // The module changed, so any earlier game and start state are stale.
        react_gs = null;
        rabin_gs = null;
        ini = Env.FALSE();

        return res;
    }

    public SpecificationParser.BehaviorInfo[] evaluateSystemBehavior() throws AbstractGamesException {
        // Reset before parsing so a non-pure game applies no monitoring restriction.
        monitoring_expr = Env.TRUE();

        SpecificationParser.BehaviorInfo[] res = SpecificationParser.addReactiveBehavior(sys, sysSpec);

        if (isPureGame){
            monitoring_expr = SpecificationParser.pureReduction(sys);
        }
        sys.trans();
        react_gs = null;
        rabin_gs = null;
        ini = Env.FALSE();
        return res;
    }

    public boolean playReactiveGame() throws AbstractGamesException {
        // Parsing errors make this throw rather than return false.
        if (lis.foundParsingError() ) { throw new GamesEvaluationException("parsing failed.");}

        // is the game realizable?
        react_gs = new ReactiveGame(env, sys);
        BDD env_ini = react_gs.getEnvPlayer().initial(); // inputs from the environment
        BDDVarSet env_vars = react_gs.getEnvPlayer().moduleUnprimeVars();

        // Given a move by the environment, in every state...
        for (BDD.BDDIterator it = env_ini.iterator(env_vars) ; it.hasNext() ; ) {
            BDD eini = (BDD) it.next();
            // Does there exist a response by the system, ...
            BDD sys_response = eini.and(react_gs.getSysPlayer().initial()).and(react_gs.sysWinningStates());
            if (sys_response.isZero()){
                return false; // ... no winning response for this input
            }

        }

        BDD pos_ini = react_gs.getEnvPlayer().initial().
                and(react_gs.getSysPlayer().initial()).
                and(react_gs.sysWinningStates());
        // The monitoring restriction is applied only when it leaves some start state; otherwise
        // the unrestricted set is kept.
        if (!pos_ini.and(monitoring_expr).isZero()) // monitoring
            pos_ini = pos_ini.and(monitoring_expr);

        // Reduces the winning start states over all unprimed variables to the ini passed to every
        // later output method.
        ini = CoreUtil.satOne(pos_ini, Env.globalUnprimeVars()) ;
        return true;
    }

    public EnumStrategyI printoutReactGame(PrintStream out) throws AbstractGamesException {
        // Requires playReactiveGame to have run, since react_gs is built only there.
        if (lis.foundParsingError() ) { return null; }
        return react_gs.printWinningStrategy(out, ini, monitoring_expr);
    }

    public EnumStrategyI writeReactGameCode(File p) throws IOException, AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return react_gs.generateExecutableAutomatonCode(p, ini, monitoring_expr);
    }

    public boolean playRabinGame() throws AbstractGamesException {
        if (lis.foundParsingError() ) { throw new GamesEvaluationException("parsing failed.");}

        // Searches for an environment input with no winning system response; the first such input
        // found decides the result.
        rabin_gs = new RabinGame(env, sys);
        BDD env_ini = rabin_gs.getEnvPlayer().initial(); // inputs from the environment
        BDDVarSet env_vars = rabin_gs.getEnvPlayer().moduleUnprimeVars();
        for (BDD.BDDIterator it = env_ini.iterator(env_vars) ; it.hasNext() ; ) {
            BDD eini = (BDD) it.next();

            // Is there an input with no winning response by the system?
            BDD sys_response = eini.and(rabin_gs.getSysPlayer().initial()).and(rabin_gs.sysWinningStates());
            if (sys_response.isZero()){
                // Here ini is a set: the failing input combined with every initial system state
                // that monitoring allows.
                ini = eini.and(rabin_gs.getSysPlayer().initial()).and(monitoring_expr);
                return true;
            }
        }

        // Every input has a winning response, so there is no counter-strategy and ini stays FALSE.
        return false;
    }

    public EnumStrategyI printoutRabinGame(PrintStream out) throws AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return rabin_gs.printWinningStrategy(out, ini, monitoring_expr);
    }

    public EnumStrategyI writeRabinGameCode(File p) throws IOException, AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return rabin_gs.generateExecutableAutomatonCode(p, ini, monitoring_expr);
    }

    /**
     * Adds the BDD variable count of every field's domain in both modules. For example, a boolean
     * field (1 variable) plus a four-value field (2 variables) gives 3, shown as 2^3.
     */
    public int getStateSpace (){
        int ret = 0;
        for (ModuleBDDField f : sys.getAllFields()) {
            ret += f.getDomain().varNum();
        }
        for (ModuleBDDField f : env.getAllFields()) {
            ret += f.getDomain().varNum();
        }
        return ret;
    }

    public StrategyI getEnumeratePlayoutStrategy() throws AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return react_gs.getWinningStrategy(ini, monitoring_expr);
    }

    public StrategyI getSymbolicPlayoutStrategy() { return null; }

    public StrategyI getEnumerateDebugStrategy() throws AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return rabin_gs.getWinningStrategy(ini, monitoring_expr);
    }

    public StrategyI getSymbolicDebugStrategy() { return null; }

    public EnumStrategyI printoutReactGame (PrintStream out, Vector<ParsingCodeLocator> additives, Vector<ParsingCodeLocator> safeties, Vector<ParsingCodeLocator> liveness) throws AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return react_gs.printWinningStrategy(out, ini, monitoring_expr, additives, safeties, liveness);
    }

    public EnumStrategyI printoutRabinGame (PrintStream out, Vector<ParsingCodeLocator> additives, Vector<ParsingCodeLocator> safeties, Vector<ParsingCodeLocator> liveness) throws AbstractGamesException {
        if (lis.foundParsingError() ) { return null; }
        return rabin_gs.printWinningStrategy(out, ini, monitoring_expr, additives, safeties, liveness);
    }
    
    public String getInputStr (Object odata, boolean include_var_name, boolean print_monitors) {

        if (! (odata instanceof BDD)) {
            return "cannot determine inputs";
        }

        BDD data = (BDD) odata;

        // Existentially quantifying the system's unprimed variables leaves only the environment
        // part of the state.
        BDD env_part = data.exist(sys.moduleUnprimeVars());
        if (! print_monitors ){
            env_part = removeMon(env_part);
        }

        String ret = "";

        ModuleBDDField[] all_fields = env.getAllFields();
        for (int i = 0; i < all_fields.length; i++){

            // skip variables that the data does not constrain
            if (env_part.equals(env_part.exist(all_fields[i].getDomain().set()))) continue;
            if (i != 0) ret += ", ";

            if (include_var_name){
                ret += all_fields[i].getName() + "=";
                // Env.stringer turns the domain value found by scanVar into its element name.
                ret += Env.stringer.elementName(all_fields[i].getDomain(), env_part.scanVar(all_fields[i].getDomain()));

            }
            else {
                // Without names, the raw numeric domain value is printed.
                ret += env_part.scanVar(all_fields[i].getDomain());
            }
        }

        return ret;
    }


    public String getOutputStr (Object odata, boolean include_var_name, boolean print_monitors) {

        if (! (odata instanceof BDD)) {
            return "cannot determine outputs";
        }

        BDD data = (BDD) odata;

        // Mirror of getInputStr: dropping the environment's unprimed variables leaves the system
        // outputs.
        data = data.exist(env.moduleUnprimeVars());
        if (! print_monitors ){
            data = removeMon(data);
        }

        String ret = "";

        ModuleBDDField[] all_fields = sys.getAllFields();
        for (int i = 0; i < all_fields.length; i++){

            // skip variables that the data does not constrain
            if (data.equals(data.exist(all_fields[i].getDomain().set()))) continue;
            if (i != 0) ret += ", ";

            if (include_var_name){
                ret += all_fields[i].getName() + "=";
                ret += Env.stringer.elementName(all_fields[i].getDomain(), data.scanVar(all_fields[i].getDomain()));
            }
            else {
                ret += data.scanVar(all_fields[i].getDomain());
            }
        }

        return ret;
    }

    // removes the auxiliary monitor variables from the data
    private BDD removeMon (BDD data){
        return data.exist(SpecificationParser.currentAuxBDDVarSet());
    }




}
