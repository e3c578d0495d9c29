package net.briletix.core.parser;

import net.briletix.core.AbstractGamesException;

/**
 * A specification that cannot become a part of its module.
 */
public class GamesParsingException extends AbstractGamesException {

    public GamesParsingException(String msg) {
        super(msg);
    }
}
