/*
 * A named tree node with an optional description, a parent link and an ordered child list. Levels
 * are derived by walking parent links. The two getNode searches descend recursively until they
 * reach a leaf or a maximum level. Adding a child to getChildren() does not set its parent, so
 * callers link both directions themselves; getLevel and the parent-name search depend on that
 * link.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import java.util.ArrayList;
import java.util.List;

public class MTreeNode implements Comparable<MTreeNode> {

    private String name;

    private String desc;

    private MTreeNode parent;

    private List<MTreeNode> children;

    public MTreeNode() {
        setChildren(new ArrayList<>());
    }

    public MTreeNode(String name) {
        this();
        setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MTreeNode getParent() {
        return this.parent;
    }

    public void setParent(MTreeNode parent) {
        this.parent = parent;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<MTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<MTreeNode> children) {
        this.children = children;
    }

    @Override
    public int compareTo(MTreeNode o) {
        // Orders nodes by name; a null name on this node throws NullPointerException.
        return name.compareTo(o.getName());
    }

    /**
     * Checks direct children only and stops at the first match.
     */
    public boolean contains (String name) {
        for (MTreeNode node : children) {
            if (node.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public MTreeNode getChild(String name) {
        for (MTreeNode node : children) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Search the tree for a leaf (or a node at the max level) with the given name
     *
     * @param element name of the searched node
     * @param level the max level of the tree
     *
     * @return the node found, or null
     */
    public MTreeNode getNode(String element, int level) {

        // A leaf, or a node at or beyond the max level, is a candidate and its children are not
        // searched; otherwise children are searched depth-first and the first match wins. With
        // level 2 and root (1) → A (2) → B, the search stops at A and never reaches B.
        if (!this.hasChild() || this.getLevel() >= level) {

            if (element.equals(this.getName())) {
                return this;
            }
        }
        else {
            for (MTreeNode node : this.getChildren()) {

                    MTreeNode result = node.getNode(element, level);
                    if (result != null) {
                        return result;
                    }
            }
        }

        return null;
    }

    public MTreeNode getNode(String parent, String element, int level) {

        if (!this.hasChild() || this.getLevel() >= level) {

            // Candidates must have a parent; called on a childless root this throws
            // NullPointerException.
            if (parent.equals(this.getParent().getName()) && element.equals(this.getName())) {
                return this;
            }
        }
        else {
            for (MTreeNode node : this.getChildren()) {

                MTreeNode result = node.getNode(parent, element, level);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    /**
     * Walks up the parent links on every call: a root is level 1 and its children are level 2.
     */
    public int getLevel() {
        if (this.parent != null) {
            return this.parent.getLevel() + 1;
        }
        else {
            return 1;
        }
    }
}
