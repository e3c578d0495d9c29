package net.briletix.core.util;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.ASTDebugger;
import edu.wis.jtlv.env.core.spec.InternalOp;
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.core.spec.InternalSpecBDD;
import edu.wis.jtlv.env.core.spec.InternalSpecCTLRange;
import edu.wis.jtlv.env.core.spec.InternalSpecExp;
import edu.wis.jtlv.env.core.spec.SPCLexer;
import edu.wis.jtlv.env.core.spec.SPCParser;
import edu.wis.jtlv.env.spec.Operator;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;
import edu.wis.jtlv.env.spec.SpecCTLRange;
import edu.wis.jtlv.env.spec.SpecException;
import edu.wis.jtlv.env.spec.SpecExp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Map;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDVarSet;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

/* 
  This file contains the utility functions used by the core package
  and implemented by the JTLV jar API 
  (edu.wis.jtlv.env.Env).

  If you want a functionality from the API that is used in more than
  one source-file of the core package, add it here.
*/
public class CoreUtil {

    /**
     * -1 = not yet determined<br>
     * 0 = a non-CUDD BDD package is used<br>
     * 1 = the CUDD BDD package is used<br>
     */
    static public int isCUDDPackage = -1;

    /**
     * Checks whether the "bdd" system property selects the CUDD
     * implementation
     */
    public static void resetBDDPackage () {
        isCUDDPackage = 0;
        String bdd = System.getProperty ("bdd", "jtlv");
        if (bdd.equals ("cudd"))
            isCUDDPackage = 1;
    }

    /**
     * One sat of a BDD.
     * It uses {@link BDD#satOne(BDDVarSet, boolean)}, unless CUDD is used,
     * which does not implement this method.
     * With CUDD, {@link BDD#satOne()} is used instead, and then we pick
     * the non-deterministic values.
     */
    public static BDD satOne (BDD choises, BDDVarSet vars) {
        // The default -1 also takes this branch, so resetBDDPackage must run first for CUDD to be
        // detected.
        if (isCUDDPackage != 1)
            return choises.satOne(vars, false);
        return CUDDOneSat (choises.satOne(), vars);
    }

    /**
     * Implements satOne for CUDD.
     */
    public static BDD CUDDOneSat (BDD sat, BDDVarSet vars) {
        // The constant false BDD has no satisfying assignment, so it is returned as is.
        if (sat.isZero())
            return sat;

        BDDFactory fact = sat.getFactory();
        BDD one = sat.id();
        sat = sat.id();
        // Walks one path from the root to a terminal: a non-zero low child means a satisfying path
        // continues with the variable false, otherwise it must be true. Each chosen literal is
        // conjoined onto a copy of sat, so the caller's BDD is left as it was.
        while ((! one.isOne()) && (! one.isZero()))
        {
            BDD tmp1;
            BDD zero = one.low();
            if (! zero.isZero())
            {
                tmp1 = fact.nithVar(one.var());
                BDD next = one.low();
                one.free();
                one = next;
            }
            else
            {
                tmp1 = fact.ithVar(one.var());
                BDD next = one.high();
                one.free();
                one = next;
            }
            sat.andWith(tmp1);
            zero.free();
        }
        // The variables of vars that the path leaves free get the value false where it is
        // allowed, so the result is one assignment over vars.
        for (int v : vars.toArray()) {
            BDD lit = sat.id().andWith(fact.nithVar(v));
            sat.andWith(lit.isZero() ? fact.ithVar(v) : fact.nithVar(v));
            lit.free();
        }
        return sat;
    }



    /* File methods */

    private static void init(){
        if(tempFolder == null){
            try{
                // createTempFile only reserves a unique name; the file is then deleted and
                // recreated as a directory under that name.
                CoreUtil.tempFolder = File.createTempFile("AspectLTL", "");
                tempFolder.deleteOnExit();
                tempFolder.delete();
                tempFolder.mkdir();

                File dlibFolder = new File(tempFolder, "JTLV_DLIB");
                dlibFolder.mkdir();
                String[] libFiles = new String[]{"buddy.dll", "cudd.dll", "libbuddy.jnilib", "libcal64.so", "libcal.so", "libcudd.jnilib", "cal.dll", "libbuddy64.so", "libbuddy.so", "libcal.jnilib", "libcudd64.so", "libcudd.so"};
                byte[] buf = new byte[1024];
                for(String lib : libFiles){
                    InputStream is = BDDPackage.class.getClassLoader().getResourceAsStream("resources/JTLV_DLIB/" + lib);

                    // Stops at the first library missing from the classpath. Later libraries are
                    // not copied, but tempFolder stays set.
                    if(is == null) return;

                    OutputStream os = new FileOutputStream(new File(dlibFolder, lib));
                    int len;
                    while( (len=is.read(buf)) > 0 ){
                        os.write(buf, 0, len);
                    }
                    os.close();
                    is.close();
                }

            }catch(IOException e){
                // With no folder, File.createTempFile in writeNoTabTempFile falls back to the
                // default temporary directory.
                CoreUtil.tempFolder = null;
            }
        }
    }


    public static final String NL = System.getProperty("line.separator");

    /**
     * This initializer must stay above the static block: field initializers and static blocks run
     * in source order, so a later "= null" would wipe out the folder set by init().
     */
    private static File tempFolder=null;
    static{
        CoreUtil.init();
    }
    public static File getTempFolder(){
        return tempFolder;

    }


    public static void writeJTLVDLIB(){
    }

    /**
     * Copies the stream line by line, expanding each tab to four spaces and ending every line,
     * including the last, with the platform separator. Example: "\tx" becomes "    x" + NL.
     */
    public static File writeNoTabTempFile(InputStream is, String suffix) throws IOException{
        File temp = File.createTempFile("_tmp_file", suffix, tempFolder);
        temp.deleteOnExit();

        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        InputStreamReader reader = new InputStreamReader(is);
        LineNumberReader lnr = new LineNumberReader(reader);

        String line, wsLine;
        final String TAB_WS = getTabWidthString();

        while( (line=lnr.readLine()) != null ){
            wsLine = line.replaceAll("\t", TAB_WS);

            out.write(wsLine + NL);
        }

        out.close();

        return temp;
    }


    private static String getTabWidthString(){
        int width = 4;
        String res = "";
        for(int i=0; i<width; i++)
            res += " ";

        return res;
    }


    public static void removeRange(StringBuffer content, String startDlim,
            String endDlim, boolean removeEndDelim){
        removeRange(content, 0, content.length(), startDlim, endDlim, removeEndDelim);
    }

    /**
     * Removes every span that starts with startDlim before toIdx, up to endDlim. Example:
     * "a[b]c[d]e" with "[" and "]" gives "ace" when removeEndDelim is true, and "a]c]e" when it is
     * false.
     */
    public static void removeRange(StringBuffer content, int fromIdx, int toIdx, String startDlim,
            String endDlim, boolean removeEndDelim){
        int start, end;
        start = content.indexOf(startDlim, fromIdx);
        while( start != -1 && start < toIdx){

            end = content.indexOf(endDlim, start);
            // A span with no end delimiter runs to the end of the text.
            if(end == -1)
                end = content.length();
            else if(removeEndDelim)
                end += endDlim.length();

            content.replace(start, end, "");
            // Shrinks the bound by the removed length so it still marks the same end of the
            // original text.
            toIdx -= end - start;

            // The search resumes at start because the text after the removed span has shifted down
            // to it.
            start = content.indexOf(startDlim, start);
        }
    }


    /**
     * Returns null when parsing fails for any reason other than I/O. Only RecognitionException is
     * reported through Env.doError.
     */
    public static Spec[] loadSpecFile(String filename, Map<Spec, InternalSpec> spec2internal) throws IOException {
        try {
            CharStream input = new ANTLRFileStream(filename);
            return convertSpecToAPI(loadSpec(input, false), spec2internal);
        } catch (RecognitionException re) {
            Env.doError(re, re.getMessage());
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
        }
        return null;
    }

    private static InternalSpec[] loadSpec(CharStream input, boolean show_parse_tree) throws RecognitionException {
        SPCLexer lexer = new SPCLexer(input);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        SPCParser parser = new SPCParser(tokens);
        SPCParser.spec_return result = parser.spec();

        if (show_parse_tree) {
            ASTDebugger debugger = new ASTDebugger("just a name", (CommonTree) result.getTree());
            debugger.setSize(800, 600);
            debugger.setVisible(true);
        }

        return result.ret.getArray();
    }

    private static Spec[] convertSpecToAPI(InternalSpec[] orig, Map<Spec, InternalSpec> spec2internal) {
        Spec[] res = new Spec[orig.length];
        for (int i = 0; i < res.length; i++)
        {
            res[i] = convertSpecToAPIHelper(orig[i], spec2internal);
        }
        return res;
    }

    /**
     * Every converted node, including nested children, is recorded in spec2internal. Any node that
     * is neither BDD nor CTL range is treated as an InternalSpecExp.
     */
    private static Spec convertSpecToAPIHelper(InternalSpec orig, Map<Spec, InternalSpec> spec2internal) {
        if (orig == null)
            return null;

        if (orig instanceof InternalSpecBDD) {
            InternalSpecBDD castOrig = (InternalSpecBDD) orig;
            Spec sp = new SpecBDD(castOrig.getExprStr(), castOrig.getVal());
            spec2internal.put(sp, castOrig);
            return sp;
        }
        if (orig instanceof InternalSpecCTLRange) {
            InternalSpecCTLRange castOrig = (InternalSpecCTLRange) orig;
            Spec sp = new SpecCTLRange(castOrig.getFrom(), castOrig.getTo());
            spec2internal.put(sp, castOrig);
            return sp;
        }
        InternalSpecExp castOrig = (InternalSpecExp) orig;
        Operator op = convertOperatorToAPI(castOrig.getOperator());
        Spec children[] = convertSpecToAPI(castOrig.getChildren(), spec2internal);
        Spec res = null;
        try {
            res = new SpecExp(op, children);
        } catch (SpecException e) {
            e.printStackTrace();
        }
        spec2internal.put(res, castOrig);
        return res;
    }

    private static Operator convertOperatorToAPI(InternalOp orig) {
        // Relies on InternalOp names matching the strings Operator.operatorFromString accepts.
        return Operator.operatorFromString(orig.toString());
    }

    public static boolean isModuleHasTrueTransition(String module_name)
    {
        // True only when the module's transition relation is the constant true BDD.
        return Env.getModule(module_name).trans().isOne();
    }

}
