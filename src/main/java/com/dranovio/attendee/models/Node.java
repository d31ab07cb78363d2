package com.dranovio.attendee.models;

/**
 * One entry of the A* open and closed lists: a pathway point id with its scores and the point it
 * was reached from. Nodes are equal when their ids are equal, whatever their scores.
 */
public class Node {

    public String nodeId;

    private double f;
    private double g;
    private double h;

    /**
     * The INode this node was reached from; the source node is its own parent.
     */
    private INode parentNode;

    public Node(double f, double g, double h, String nodeId, INode parentNode) {
        this.f = f;
        this.g = g;
        this.h = h;
        this.nodeId = nodeId;
        this.parentNode = parentNode;
    }

    public String getNodeId() {
        return nodeId;
    }

    public INode getParentNode() {
        return parentNode;
    }

    public double getF() {
        return f;
    }

    public void setF(double f) {
        this.f = f;
    }

    public double getG() {
        return g;
    }

    public void setG(double g) {
        this.g = g;
    }

    public void setH(double h) {
        this.h = h;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Node node = (Node) o;
        return nodeId == null ? node.nodeId == null : nodeId.equals(node.nodeId);
    }

    @Override
    public int hashCode() {
        return nodeId == null ? 0 : nodeId.hashCode();
    }
}
