package net.briletix.core.parser;

import com.github.javabdd.BDD;

/**
 * A piece of the user's source with its BDD; the automaton that it decorates marks it positive
 * when the automaton meets the BDD, negative when it does not.
 */
public class ParsingCodeLocator {

    private String file;
    private int line;
    private String description;
    private BDD bdd;
    private Boolean marker = null;

    public ParsingCodeLocator(String file, int line, String description, BDD bdd) {
        this.file = file;
        this.line = line;
        this.description = description;
        this.bdd = bdd;
    }

    public BDD get_BDD() { return bdd; }

    public String getDescription() { return description; }

    /** null until an automaton marked it */
    public Boolean getMarker() { return marker; }

    public void setMarker(boolean positive) { marker = positive; }

    public String toString() { return file + ":" + line; }
}
