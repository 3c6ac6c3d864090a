/*
 * A node in a tree of moves: each node holds one move's text, squares and position, links up to
 * its parent and keeps its children in order, with index 0 the main line.
 */
package com.valririo.chess.game;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public final class MoveNode {
    public int number;
    public String name;
    public String notation;
    public String fen;
    public String comment;
    public String result;
    public Point from;
    public Point to;
    public MoveNode parent;
    public int nextIndex; // the child next() follows: the chosen variation, 0 the main line
    private List children;

    /**
     * Passing a parent appends this node as that parent's last child; with null the node is a
     * root. number starts at -1 and all strings start empty.
     */
    public MoveNode(MoveNode parent) {
        this.number = -1;
        this.name = "";
        this.notation = "";
        this.fen = "";
        this.comment = "";
        this.result = "";
        this.from = null;
        this.to = null;
        this.parent = null;
        children = new ArrayList();
        if (parent != null) {
            this.parent = parent;
            parent.children.add(this);
        }
    }

    public final boolean hasChildren() {
        return children.size() > 0;
    }

    public final int childCount() {
        return children.size();
    }

    /**
     * Indices at or past the end are ignored; nextIndex is left unchanged, which next() covers by
     * falling back to the first child.
     */
    public final void removeChild(int i) {
        if (i < children.size()) children.remove(i);
    }

    public final MoveNode firstChild() {
        if (children.size() > 0) {
            return (MoveNode)children.get(0);
        }
        return null;
    }

    public final MoveNode child(int i) {
        return (MoveNode) children.get(i);
    }

    /** The child followed forward; the first child when the chosen one is gone, null at a leaf. */
    public final MoveNode next() {
        return nextIndex < children.size() ? child(nextIndex) : firstChild();
    }

    public final void setComment(String comment) {
        if (comment == null)
            this.comment = "";
        else
            this.comment = comment;
    }

}
