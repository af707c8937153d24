package org.brasalor;

import org.brasalor.model.Node;

import java.util.ArrayList;

/**
 * The nodes a query matched, in document order.
 */
public class Result extends ArrayList<Node> {
}
