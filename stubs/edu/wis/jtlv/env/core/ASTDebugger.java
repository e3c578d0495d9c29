// Stand-in for the JTLV library (no registry serves it): a window that shows a parse tree as text.
package edu.wis.jtlv.env.core;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.antlr.runtime.tree.CommonTree;

public class ASTDebugger extends JFrame {

    public ASTDebugger(String title, CommonTree tree) {
        super(title);
        add(new JScrollPane(new JTextArea(tree == null ? "" : tree.toStringTree())));
    }
}
