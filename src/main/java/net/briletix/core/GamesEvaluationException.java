package net.briletix.core;

/**
 * A game that cannot be evaluated or played.
 */
public class GamesEvaluationException extends AbstractGamesException {

    public GamesEvaluationException(String msg) {
        super(msg);
    }
}
