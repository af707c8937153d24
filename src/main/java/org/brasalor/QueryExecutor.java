package org.brasalor;

import org.brasalor.model.Node;

import java.util.List;

/**
 * Runs a compiled query over a node and all its descendants.
 */
public class QueryExecutor {

    public static Result execute(PatternCompiler compiled, Node root) {
        Result result = new Result();
        collect(compiled, root, result);
        return result;
    }

    private static void collect(PatternCompiler compiled, Node node, Result out) {
        for (List<PatternCompiler.Compound> chain : compiled.groups) {
            if (matches(chain, chain.size() - 1, node)) {
                out.add(node);
                // A node that matches several groups is added only once.
                break;
            }
        }
        // Pre-order walk, each node before its children, which gives document order. The root
        // itself can match.
        for (Node child : node.getChildren()) {
            collect(compiled, child, out);
        }
    }

    /**
     * The last compound must match the node itself, each earlier one some ancestor, in order.
     */
    private static boolean matches(List<PatternCompiler.Compound> chain, int index, Node node) {
        if (!chain.get(index).matches(node)) {
            return false;
        }
        if (index == 0) {
            return true;
        }
        // Any ancestor may match the earlier compound, not only the parent. "div a" matches an a
        // nested at any depth inside a div.
        for (Node p = node.getParent(); p != null; p = p.getParent()) {
            if (matches(chain, index - 1, p)) {
                return true;
            }
        }
        return false;
    }
}
