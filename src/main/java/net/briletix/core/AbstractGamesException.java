package net.briletix.core;

/**
 * A failure in building, evaluating or playing a game.
 */
public class AbstractGamesException extends Exception {

    public AbstractGamesException(String msg) {
        super(msg);
    }
}
