// Stand-in for the JTLV library (no registry serves it): the specification language, parsed into
// InternalSpecs. Specs end with ';'; temporal-free subterms become InternalSpecBDDs, operators
// over temporal ones InternalSpecExps. Every error is thrown as a SpecParseException.
grammar SPC;

options { output = AST; }

@header {
package edu.wis.jtlv.env.core.spec;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.ModuleBDDField;
import edu.wis.jtlv.env.module.SMVModule;

import java.util.Arrays;
import java.util.Vector;

import com.github.javabdd.BDD;
}

@lexer::header {
package edu.wis.jtlv.env.core.spec;
}

@members {
    public static class SpecList extends Vector<InternalSpec> {
        public InternalSpec[] getArray() { return toArray(new InternalSpec[0]); }
    }

    protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
        throw new MismatchedTokenException(ttype, input);
    }

    public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
        throw e;
    }

    private SpecParseException fail(RecognitionException e) {
        if (e instanceof SpecParseException) return (SpecParseException) e;
        return new SpecParseException(getErrorMessage(e, tokenNames), e.line, e.charPositionInLine);
    }

    /** o over the children: a BDD when they all are */
    private static InternalSpec op(InternalOp o, String text, InternalSpec... c) {
        for (InternalSpec s : c) if (!(s instanceof InternalSpecBDD)) return new InternalSpecExp(o, c);
        BDD a = ((InternalSpecBDD) c[0]).getVal();
        BDD b = ((InternalSpecBDD) c[c.length - 1]).getVal();
        switch (o) {
            case NOT: return new InternalSpecBDD(text, a.not());
            case AND: return new InternalSpecBDD(text, a.and(b));
            case OR: return new InternalSpecBDD(text, a.or(b));
            case IMPLIES: return new InternalSpecBDD(text, a.imp(b));
            default: return new InternalSpecBDD(text, a.biimp(b));
        }
    }

    /** module.field (TRUE when no value is given) equals value */
    private static BDD field(Token f, Token value) throws SpecParseException {
        String name = f.getText();
        int dot = name.indexOf('.');
        SMVModule m = dot < 0 ? null : Env.getModule(name.substring(0, dot));
        ModuleBDDField fd = m == null ? null : m.getField(name.substring(dot + 1));
        if (fd == null) throw new SpecParseException("unknown field " + name, f.getLine(), f.getCharPositionInLine());
        String v = value == null ? "TRUE" : value.getText();
        int idx = Arrays.asList(fd.getValues()).indexOf(v);
        if (idx < 0) throw new SpecParseException("unknown value " + v + " of " + name, f.getLine(), f.getCharPositionInLine());
        return fd.getDomain().ithVar(idx);
    }
}

@rulecatch {
    catch (RecognitionException re) { throw fail(re); }
}

spec returns [SpecList ret]
@init { $ret = new SpecList(); }
    : (f=iff ';' { $ret.add($f.s); })+ EOF
    ;

iff returns [InternalSpec s]
    : a=or { $s = $a.s; }
      ( '->' b=iff { $s = op(InternalOp.IMPLIES, $text, $s, $b.s); }
      | '<->' b=iff { $s = op(InternalOp.IFF, $text, $s, $b.s); }
      )?
    ;

or returns [InternalSpec s]
    : a=and { $s = $a.s; } ('|' b=and { $s = op(InternalOp.OR, $text, $s, $b.s); })*
    ;

and returns [InternalSpec s]
    : a=unary { $s = $a.s; } ('&' b=unary { $s = op(InternalOp.AND, $text, $s, $b.s); })*
    ;

unary returns [InternalSpec s]
    : '!' a=unary { $s = op(InternalOp.NOT, $text, $a.s); }
    | 'X' a=unary { $s = new InternalSpecExp(InternalOp.NEXT, $a.s); }
    | 'F' a=unary { $s = new InternalSpecExp(InternalOp.FINALLY, $a.s); }
    | 'G' a=unary { $s = new InternalSpecExp(InternalOp.GLOBALLY, $a.s); }
    | '(' e=iff ')' { $s = $e.s; }
    | 'TRUE' { $s = new InternalSpecBDD($text, Env.TRUE()); }
    | 'FALSE' { $s = new InternalSpecBDD($text, Env.FALSE()); }
    | f=ID (o=('=' | '!=') v=value)?
      { BDD b = field($f, $v.start); $s = new InternalSpecBDD($text, o != null && o.getText().equals("!=") ? b.not() : b); }
    ;

value : ID | INT | 'TRUE' | 'FALSE' ;

ID : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '.')* ;
INT : '0'..'9'+ ;
WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
COMMENT : '--' ~('\n' | '\r')* { $channel = HIDDEN; } ;
/** any other character, for the parser to reject at its place */
ERR : . ;
