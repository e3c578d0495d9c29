// Stand-in for the JTLV library (no registry serves it): a specification as the parser builds it.
package edu.wis.jtlv.env.core.spec;

public interface InternalSpec {
}
