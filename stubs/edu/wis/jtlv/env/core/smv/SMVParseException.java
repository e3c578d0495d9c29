// Stand-in for the JTLV library (no registry serves it): an error in an SMV file; the stand-in
// loads none, so no such error carries a place.
package edu.wis.jtlv.env.core.smv;

import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;

public class SMVParseException extends Exception {

    public boolean hasParseInfo() { return false; }

    public SMVParsingInfo getParseInfo() { return null; }
}
