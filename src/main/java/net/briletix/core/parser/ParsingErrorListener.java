package net.briletix.core.parser;

import edu.wis.jtlv.env.ErrorListener;
import edu.wis.jtlv.env.core.smv.SMVParseException;
import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;
import edu.wis.jtlv.env.core.spec.SpecParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.util.CoreUtil;

import org.antlr.runtime.RecognitionException;

/** this agance error filter gives a more compressed error msg and an error reader for the GUI */
public class ParsingErrorListener implements ErrorListener {

	/** marker placed in the source before the file name */
	private static final String PARSING_MARKER = "--PARSING_INFO_MARKER@file=";

	private Vector<ParsingErrorInfo> errorInfo;
	private boolean foundError; 
	
	/** message stream */
	private PrintStream out;
	
	/** constructor for message output stream */
	public ParsingErrorListener(OutputStream stream){
		errorInfo = new Vector<ParsingErrorInfo>();
		foundError = false;
		try{
			// If the PrintStream cannot be created from the given stream, messages go to
			// System.err.
			out = new PrintStream(stream);
		} catch (Exception e){ out = System.err; }
	}
	
	public boolean foundParsingError(){
		return foundError;
	}
	
	private LineNumberReader lnr_source = null;
	private int at_line;
	private String l_info;
	
	public void setTemporarySource(File src)
			throws FileNotFoundException {	
		//close the previous file and open a new one
		if (lnr_source != null) {
			try { lnr_source.close(); } catch (IOException e) {}
		}
		at_line = 0;
		l_info = "";
		InputStreamReader isr = new InputStreamReader(new FileInputStream(src));
		lnr_source = new LineNumberReader(isr);
	}
	
	private static String removeAllParseInfo(String content)
	{
		StringBuffer sb = new StringBuffer(content);
		CoreUtil.removeRange(sb,0,content.length(),PARSING_MARKER,CoreUtil.NL,false);
		return sb.toString();
	}

	@Override
	public void doError(Exception e, String msg) {
		msg = removeAllParseInfo(msg);
		foundError = true; //update internal
		String pre = ""; //to format the error
		int real_line = -1;
		int real_char_pos = -1;
		if (e instanceof SMVParseException && ((SMVParseException)e).hasParseInfo()) {

			SMVParsingInfo info = ((SMVParseException)e).getParseInfo();
			real_line = info.row_no;
			real_char_pos = info.column_no +1; ///somehow this is lagging by 1 from my guess of where nuSMV points...
			// Drops the leading position text, whose length is taken from info.toString().
			msg = msg.substring(info.toString().length()); //take of this nuSMV position
		} else 	if (e instanceof SpecParseException) {
			SpecParseException spe = (SpecParseException) e;
			real_line = spe.getErrorStartLine();
			real_char_pos = spe.getErrorStartCharPos()+1;
			msg = spe.toString();
		} else if (e instanceof RecognitionException) {
			RecognitionException re = (RecognitionException)e;
			real_line = re.line;
			real_char_pos = re.charPositionInLine + 1;		 
		} 
		
		//format the "nice" msg
		msg = msg.replaceAll("MODULE base", "base definition"); //a base module
		msg = msg.replaceAll("exist in base definition", "exists in base definition");
		msg = msg.replaceAll("already exist","already exists");
		// Must precede the next line, or "Couldn't not add" would become "Could not not add".
		msg = msg.replaceAll("Couldn't not add","Couldn't add");
		msg = msg.replaceAll("Couldn't","Could not");
		
		int msg_line_idx = msg.indexOf(CoreUtil.NL);
		if (msg_line_idx != -1){
			// Only the first line is kept, and "...'" marks that the rest was cut.
			msg = msg.substring(0,msg_line_idx);
			msg = (msg.replaceAll("--PARSING_INFO_MARKER@file.*","")) +"...'";
		}
		msg = msg.replaceAll("--PARSING_INFO_MARKER@file.*","");
		
		if (real_line != -1 && lnr_source != null){
			try {
				// The reader only moves forward and at_line persists across calls, so an error on
				// an earlier line, or past the end of file, reuses the last line read.
				while (at_line < real_line) {
					String next_line = lnr_source.readLine();
					if (next_line != null) l_info = next_line;
					at_line++;
				} 
				int file_st =  l_info.indexOf(PARSING_MARKER);
				if (file_st == -1)  pre = "Could not analyze source input: ";
				else {
					file_st += PARSING_MARKER.length();
					int line_st = l_info.indexOf("@line=",file_st);
					if (line_st == -1) pre = "Could not analyze source input: ";
					else {
						String file_str = l_info.substring(file_st,line_st);
						line_st += 6; //the length of the marker.
						String line_str = l_info.substring(line_st);
						
						pre += file_str + ": ";
						pre += "line "+line_str+":";
						pre += real_char_pos + " ";
						int start_line_number = -1; 
						
						try {
							start_line_number = Integer.parseInt(line_str);
						} catch (Exception e1){}
						
						// Only errors whose line text parses as an integer are recorded for
						// getAllErrorInfos; all errors are still printed.
						if (start_line_number != -1){
							errorInfo.add(new ParsingErrorInfo(file_str,msg,start_line_number));
						}
					}
				}
			} catch (IOException e1) { 
				pre = "Could not analyze source input: ";
			}
		} else pre = "Could not analyze error: ";
		
		out.println(pre + msg);
	}
	
	public Vector<ParsingErrorInfo> getAllErrorInfos(){
		return errorInfo;
	}
}
