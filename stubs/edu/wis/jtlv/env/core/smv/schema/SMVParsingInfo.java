// Stand-in for the JTLV library (no registry serves it): the place of an SMV parsing error.
package edu.wis.jtlv.env.core.smv.schema;

public class SMVParsingInfo {

    public int row_no;
    public int column_no;

    public String toString() { return "line " + row_no + ":" + column_no + " "; }
}
