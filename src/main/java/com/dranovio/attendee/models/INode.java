/*
 * Stores a graph node's identifier and its x/y coordinates as columns, and adds an in-memory list
 * of connected point identifiers that carries no @Column annotation.
 */
package com.dranovio.attendee.models;

import android.graphics.PointF;

import com.dranovio.persistence.annotation.Column;

import java.util.ArrayList;
import java.util.List;

public class INode extends HelperSQLObject {


    @Column(name=Columns.ID)
    public String nodeId;

    @Column(name=Columns.X)
    public double x;

    @Column(name=Columns.Y)
    public double y;

    public List<String> connectedPoints = new ArrayList<>();

    protected INode(ManagedObjectContext currentContext) {
        super(currentContext);
    }

    /**
     * Prints the row id inherited from the base class, not nodeId.
     */
    public String toString(){
        return id +":{"+this.x+","+this.y+"}";
    }

    public String getNodeId(){
        return this.nodeId;
    }

    /**
     * Mirrors y as 1500 minus y. For example, y = 200 becomes 1300, and x is passed through
     * unchanged.
     */
    public PointF getPoint(){
        return new PointF((float) x, 1500.0F - (float) y);
    }

    public static class Columns {
        // nodeId Identifier

        public static final String ID = "id";

        // x coordinate

        public static final String X = "x";

        // y coordinate

        public static final String Y = "y";

    }
}
