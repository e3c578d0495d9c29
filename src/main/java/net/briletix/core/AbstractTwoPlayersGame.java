/*
 * Holds the two players' modules and a strategy kind, and solves the game in the constructor by
 * calling the subclass's initializeGame, so player2_winning is set before any strategy is asked
 * for. A subclass supplies the solution, the strategy construction, the text decorators and the
 * Java state writer. The public methods here build a strategy through calculateNewStrategy. They
 * then either print it through a SimpleTextAutomataDecorator or write it as a Java class whose
 * step method switches on a state number.
 */
package net.briletix.core;

import edu.wis.jtlv.env.module.SMVModule;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.SimpleJavaStateDecorator;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;

import com.github.javabdd.BDD;

/**
 * A game between the environment (player 1) and the system (player 2), solved when it is built:
 * player2_winning holds the states the system wins from.
 */
public abstract class AbstractTwoPlayersGame {

    protected SMVModule env;
    protected SMVModule sys;
    protected AbstractStrategyType kind;
    protected BDD player2_winning;

    /**
     * The six-argument printWinningStrategy sets print_transitions_code and print_safeties on each
     * call, from whether additives and safeties were given, so the subclass's textualDecoration
     * can choose its decorators.
     */
    protected boolean print_transitions_code = false;
    protected boolean show_description = false;
    protected boolean print_safeties = false;

    public AbstractTwoPlayersGame(SMVModule env, SMVModule sys, AbstractStrategyType kind) throws AbstractGamesException {
        this.env = env;
        this.sys = sys;
        this.kind = kind;
        player2_winning = initializeGame();
    }

    /** solves the game; returns the states the system wins from */
    public abstract BDD initializeGame();

    /**
     * kind is always the one given to the constructor, passed on by getWinningStrategy.
     */
    protected abstract EnumStrategyI calculateNewStrategy(AbstractStrategyType kind, BDD ini, BDD restricting_expr) throws AbstractGamesException;

    public abstract void textualDecoration(SimpleTextAutomataDecorator aut, BDD ini, BDD monitoring_expr,
            Vector<ParsingCodeLocator> additives, Vector<ParsingCodeLocator> safeties);

    /** a new decorator that writes a state of this game's strategy as Java */
    protected abstract EnumStateI javaDecorator();

    public BDD sysWinningStates() { return player2_winning; }

    public SMVModule getEnvPlayer() { return env; }

    public SMVModule getSysPlayer() { return sys; }

    /**
     * Each call builds a new strategy through calculateNewStrategy; nothing is kept between calls.
     */
    public EnumStrategyI getWinningStrategy(BDD ini, BDD restricting_expr) throws AbstractGamesException {
        return calculateNewStrategy(kind, ini, restricting_expr);
    }

    public EnumStrategyI printWinningStrategy(PrintStream out, BDD ini, BDD restricting_expr) throws AbstractGamesException {
        // Passing null for additives and safeties clears both print flags before decoration.
        return printWinningStrategy(out, ini, restricting_expr, null, null, null);
    }

    /** prints the strategy from ini; additives replace the plain successors, safeties are checked in each state */
    public EnumStrategyI printWinningStrategy(PrintStream out, BDD ini, BDD restricting_expr, Vector<ParsingCodeLocator> additives,
            Vector<ParsingCodeLocator> safeties, Vector<ParsingCodeLocator> liveness) throws AbstractGamesException {
        // Both flags are set before the strategy is built and decorated, since textualDecoration
        // reads them rather than testing its arguments for null.
        print_transitions_code = additives != null;
        print_safeties = safeties != null;
        EnumStrategyI aut = getWinningStrategy(ini, restricting_expr);
        SimpleTextAutomataDecorator text = new SimpleTextAutomataDecorator(aut);
        // Decorators must be added before print, which writes only what they switched on.
        textualDecoration(text, ini, restricting_expr, additives, safeties);
        text.print(out);
        return aut;
    }

    /** writes the strategy from ini as one Java class named after the file */
    public EnumStrategyI generateExecutableAutomatonCode(File f, BDD ini, BDD restricting_expr) throws IOException, AbstractGamesException {
        EnumStrategyI aut = getWinningStrategy(ini, restricting_expr);
        PrintStream out = new PrintStream(f);
        out.println("public class " + f.getName().replaceFirst("\\.java$", "") + " {");
        // State -1 is the entry point: the first case written has id -1 and the initial states as
        // its targets, so the first step picks an initial state.
        out.println("    private int state = -1;");
        out.println();
        out.println("    /** takes the values of one player, answers those of the other; null when no step matches */");
        out.println("    public String step(String in) {");
        out.println("        switch (state) {");
        // A null state can be wrapped here because this toJavaCase overload reads only the targets
        // it is given, never the wrapped state.
        out.print(((SimpleJavaStateDecorator) javaDecorator()).wrap(null, env, sys).toJavaCase(-1, aut.getInitialStates()));
        // javaDecorator is called for each state, and wrap binds the decorator it returns to that
        // state before its case is written.
        for (EnumStateI st : aut.getAllStates()) {
            out.print(((SimpleJavaStateDecorator) javaDecorator()).wrap(st, env, sys).toJavaCase());
        }
        out.println("        }");
        // Reached through a case's break when no target's input matched, or when state names no
        // case.
        out.println("        return null;");
        out.println("    }");
        out.println("}");
        out.close();
        return aut;
    }
}
