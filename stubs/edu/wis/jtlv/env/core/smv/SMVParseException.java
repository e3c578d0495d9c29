// Stand-in for the JTLV library (no registry serves it): an error in an SMV file; the stand-in loads none.
package edu.wis.jtlv.env.core.smv;

import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;

public class SMVParseException extends Exception {

    private SMVParsingInfo info;

    public SMVParseException(String msg, SMVParsingInfo info) {
        super(msg);
        this.info = info;
    }

    public boolean hasParseInfo() { return info != null; }

    public SMVParsingInfo getParseInfo() { return info; }
}
