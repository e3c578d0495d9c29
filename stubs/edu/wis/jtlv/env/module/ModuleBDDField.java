// Stand-in for the JTLV library (no registry serves it): a field of a module, with an unprimed
// and a primed domain over its values.
package edu.wis.jtlv.env.module;

import com.github.javabdd.BDDDomain;

public class ModuleBDDField {

    private SMVModule module;
    private String name;
    private String[] values;
    private BDDDomain domain, primed;

    public ModuleBDDField(SMVModule module, String name, String[] values, BDDDomain domain, BDDDomain primed) {
        this.module = module;
        this.name = name;
        this.values = values;
        this.domain = domain;
        this.primed = primed;
    }

    public String getName() { return name; }

    /** the name as Env prints it: with the module's name in full printing mode */
    public String getPrintName() { return module.isFullPrintingMode() ? module.getName() + "." + name : name; }

    public String[] getValues() { return values; }

    public BDDDomain getDomain() { return domain; }

    public BDDDomain getPrimedDomain() { return primed; }
}
