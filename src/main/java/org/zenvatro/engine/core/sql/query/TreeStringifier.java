/*
 * Builds an indented text dump of an ANTLR CommonTree: stringify starts the recursion at indent 0,
 * and appendTree writes each node's text and puts each child on a new line beneath it.
 * appendAfterChild is an empty hook that subclasses may override.
 */
package org.zenvatro.engine.core.sql.query;

import org.antlr.runtime.tree.CommonTree;

/**
 * To generate a string representation of the AST.
 */
public class TreeStringifier {
  protected void appendIndent(StringBuffer buffer, int indent) {
    buffer.append('\n');
    // Pre-decrement means indent 0 or 1 adds no spaces and indent 3 adds two groups, so the root's
    // children and grandchildren both start flush left.
    while (--indent > 0)
      buffer.append("    ");
  }

  public void appendTree(StringBuffer buffer, CommonTree tree, int indent) {
    buffer.append(tree.getText());
    for (int childIndex = 0; childIndex < tree.getChildCount(); childIndex++) {
      appendIndent(buffer, indent);
      appendTree(buffer, (CommonTree)tree.getChild(childIndex), indent + 1);
      appendAfterChild(buffer, indent);
    }
  }

  public static String stringify(CommonTree tree) {
    final StringBuffer buffer = new StringBuffer();
    new TreeStringifier().appendTree(buffer, tree, 0);
    return buffer.toString();
  }

  protected void appendAfterChild(StringBuffer buffer, int indent) {
  }
}
