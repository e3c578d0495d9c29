package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.ModuleBDDField;
import edu.wis.jtlv.env.module.SMVModule;

import java.util.Vector;

import net.briletix.core.strategy.EnumStateI;

import com.github.javabdd.BDD;

/**
 * Wraps a controller state to write it as Java: a case of the generated step method, which takes
 * the environment's values and answers with the system's of the matching successor.
 */
public class SimpleJavaStateDecorator implements EnumStateI {

    protected EnumStateI st;
    protected SMVModule env, sys;

    public SimpleJavaStateDecorator wrap(EnumStateI st, SMVModule env, SMVModule sys) {
        this.st = st;
        this.env = env;
        this.sys = sys;
        return this;
    }

    public int getStateId() { return st.getStateId(); }

    public BDD getData() { return st.getData(); }

    public Object get_rank_info() { return st.get_rank_info(); }

    public Vector<EnumStateI> getSuccessors() { return st.getSuccessors(); }

    /** the case that leaves state id for the target whose input is given */
    public String toJavaCase(int id, Vector<EnumStateI> targets) {
        String ret = "        case " + id + ":\n";
        for (EnumStateI to : targets) {
            ret += "            if (in.equals(\"" + input(to) + "\")) { state = " + to.getStateId()
                    + "; return \"" + output(to) + "\"; }\n";
        }
        return ret + "            break;\n";
    }

    public String toJavaCase() { return toJavaCase(getStateId(), getSuccessors()); }

    /** what is given to reach the state: the environment's values */
    protected String input(EnumStateI to) { return values(to.getData(), env); }

    /** what is answered on reaching the state: the system's values */
    protected String output(EnumStateI to) { return values(to.getData(), sys); }

    /** "name=value, ..." over the module's fields */
    protected static String values(BDD data, SMVModule m) {
        String ret = "";
        for (ModuleBDDField f : m.getAllFields()) {
            ret += (ret.isEmpty() ? "" : ", ") + f.getName() + "=" + Env.stringer.elementName(f.getDomain(), data.scanVar(f.getDomain()));
        }
        return ret;
    }
}
