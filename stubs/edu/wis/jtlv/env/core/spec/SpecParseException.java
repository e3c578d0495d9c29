// Stand-in for the JTLV library (no registry serves it): a syntax or name error in a specification, at its place.
package edu.wis.jtlv.env.core.spec;

import org.antlr.runtime.RecognitionException;

public class SpecParseException extends RecognitionException {

    private String msg;

    /** line is 1-based, pos 0-based */
    public SpecParseException(String msg, int line, int pos) {
        this.msg = msg;
        this.line = line;
        this.charPositionInLine = pos;
    }

    public int getErrorStartLine() { return line; }

    public int getErrorStartCharPos() { return charPositionInLine; }

    public String getMessage() { return msg; }

    public String toString() { return msg; }
}
