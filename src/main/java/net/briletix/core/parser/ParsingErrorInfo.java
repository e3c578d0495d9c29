package net.briletix.core.parser;

/**
 * An error in a specification, at its line of the user's file.
 */
public class ParsingErrorInfo {

    private String file;
    private String msg;
    private int line;

    public ParsingErrorInfo(String file, String msg, int line) {
        this.file = file;
        this.msg = msg;
        this.line = line;
    }

    public String getFile() { return file; }

    public String getMsg() { return msg; }

    public int getLine() { return line; }
}
