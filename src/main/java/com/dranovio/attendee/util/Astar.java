package com.dranovio.attendee.util;

import android.graphics.PointF;
import android.util.Log;

import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.INode;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Node;
import com.dranovio.attendee.models.PathwayPoint;
import com.dranovio.attendee.models.PathwayPoint_PathwayPoint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A* search over the pathway points of one map.
 * <p/>
 * F = G + H, where G is the Manhattan distance walked from the start and
 * H is the Manhattan distance to the destination.
 */
public class Astar {

    /**
     * Booth in same hall in form as they are returned from ManagedObjectContext
     */
    private List<Booth> booths = new ArrayList<Booth>();

    /**
     * Pathways in form as they are returned from ManagedObjectContext to build connections between nodes
     */
    private List<PathwayPoint> pathwayPoints = new ArrayList<PathwayPoint>();

    /**
     * List of open nodes
     */
    private ArrayList<Node> openList = new ArrayList<Node>();

    /**
     * List of closed nodes
     */
    private ArrayList<Node> closedList = new ArrayList<Node>();

    /**
     * True if algorithm have booths and pathways initialised
     */
    private boolean ready;

    private String mapName;


    public Astar(String mapName) {
        this.mapName = mapName;
    }

    /**
     * Initializes Booth and PathwayPoint values
     */
    public void initializeData() {
        Log.d("MAPSV3", "Initialize Data");
        // Lookups below must run between loadMapsData and removeMapsData, because the maps data is
        // only loaded for that span.
        ManagedObjectContext mContext = ManagedObjectContext.getInstance();
        mContext.loadMapsData();
        if (mContext.getObjects() != null && mContext.getBackend() != null) {
            // Caches every PathwayPoint and link entity in the context so the queries below can
            // resolve them.
            mContext.getObjects().put(PathwayPoint.class,
                    mContext.getBackend().getAllEntitiesOfType(PathwayPoint.class, mContext));
            mContext.getObjects().put(PathwayPoint_PathwayPoint.class,
                    mContext.getBackend().getAllEntitiesOfType(PathwayPoint_PathwayPoint.class, mContext));
        }
        booths = mContext.findAllBoothsThatMatchPredicate("place =\"" + mapName + "\"");
        pathwayPoints = mContext.findAllPathwayPointsThatMatchPredicate("mapName =\"" + mapName + "\"");
        if (pathwayPoints != null) {
            int numPoints = pathwayPoints.size();
            for (int i = 0; i < numPoints; i++) {
                // findWalkableAdjacentNodes reads connectedPoints, so every point needs its links
                // filled here before any search.
                pathwayPoints.get(i).connectedPoints = mContext.findAllConnectingPointsForPathwayPoint(pathwayPoints.get(i));
            }
            try {
                Log.e("Astar", mapName + "---count of booths: " + booths.size());
                Log.e("Astar", mapName + "---count of pathwayPoints: " + pathwayPoints.size());
            } catch (Exception e) {
                Log.e("Astar", "!!! Problem initializing booths or points !!");
            }
        }
        // Set even when nothing was found; isInitialized also requires both lists to be non-empty.
        ready = true;
        mContext.removeMapsData();
    }

    public boolean isInitialized() {
        return booths.size() > 0 && pathwayPoints.size() > 0 && ready;
    }

    /**
     * Method finds shortest path between two <code>Nodes</code> identified by their Id.
     *
     * @param sourceid      Node Ids
     * @param destinationid Node Id
     * @return list of points describing the path
     */
    public LinkedList<PointF> findShortestPath(String sourceid, String destinationid) {
        // The lists are reset on every call, so one instance can run several searches.
        openList = new ArrayList<Node>();
        closedList = new ArrayList<Node>();
        /** 1 . Start with the starting point S and add it to the open list. */
        Node sourceNode = new Node(0, 0, 0, sourceid, findINode(sourceid));
        openList.add(sourceNode);

        // Only this node's id is used, for the stop test and the scoring lookup; its own scores
        // stay 0.
        Node destinationNode = new Node(0, 0, 0, destinationid, findINode("TBD"));
        Node currentNode;
        /**4. Repeat the following: */
        do {
            /** (a) Look for the lowest F cost square on the open list. We refer to this as the current square. */
            currentNode = getNodeWithLeastScore();

            /** (b) Switch to the closed list , add it to the closed list.  */
            if (currentNode == null) {
                // In a do-while, continue jumps to the loop condition.
                continue;
            }
            closedList.add(currentNode);
            openList.remove(currentNode);

            /** ( c ) Stop when the destination is reached.  */
            if ((currentNode.getNodeId() != null && destinationNode.getNodeId() != null && currentNode.getNodeId().equals(destinationNode.getNodeId()))) {
                // On a successful stop, the destination is the last element of closedList, which
                // is where path reconstruction starts.
                break;
            }

            /** (d) For each of the walkable adjacent nodes not on closedList, do the following:  */
            ArrayList<Node> adjacentNodes = findWalkableAdjacentNodes(currentNode, destinationNode);

            for (Node adjacentNode : adjacentNodes) {
                if (closedList.contains(adjacentNode)) {
                    continue;
                }
                // i . If a square is not in the open list, add the node to the open list and make it the parent of this square.
                int index;
                if (!openList.contains(adjacentNode)) {
                    openList.add(adjacentNode);
                } else {
                    /**
                     * ii . If it is on the open list already, check to see if this path to that square is better, using F cost as the measure.  A
                     * lower F cost means that this is a better path.  If so, replace the node on the open list with the one from the current node.
                     * Once all of the adjacent squares are processed, go to step a. */
                    index = openList.indexOf(adjacentNode);
                    // The open entry is replaced only when the new route gives a strictly lower F.
                    if (openList.get(index).getF() > adjacentNode.getF()) {
                        openList.remove(index);
                        openList.add(adjacentNode);
                    }
                }
            }
        } while (openList.size() > 0);
        // A destination the search never reached (not connected to the source) has no path.
        if (!closedList.contains(destinationNode)) {
            return new LinkedList<PointF>();
        }
        printPath(sourceNode);
        return getPointsForSourceNode(sourceNode);
    }

    private LinkedList<PointF> getPointsForSourceNode(Node sourceNode) {
        LinkedList<PointF> points = new LinkedList<PointF>();
        List<String> ids = new ArrayList<String>();
        // Walks back from the last closed node through parent ids until the source is reached.
        int counter = closedList.size() - 1;
        int i = 0;
        Log.e("Path", "closed List:" + closedList + " parent node:" + closedList.get(counter).getParentNode());
        do {
            PathwayPoint pathwayPoint = new PathwayPoint(ManagedObjectContext.getInstance(),
                    closedList.get(counter).getNodeId());
            if (pathwayPoints.indexOf(pathwayPoint) != -1) {
                // i grows by one per step, so the returned list runs from the last closed node
                // back to the source.
                points.add(i, pathwayPoints.get(pathwayPoints.indexOf(pathwayPoint)).getPoint());
                ids.add(closedList.get(counter).getParentNode().getNodeId());
                if (closedList.get(counter).equals(sourceNode)) {
                    break;
                }
                counter = closedList.indexOf(new Node(0, 0, 0, closedList.get(counter).getParentNode().nodeId, null));
                i++;
            }


        } while (closedList.size() > 0);
        Log.e("Path", " ---points:" + points);
        Log.e("Path", " ---ids:" + ids);
        return points;
    }

    private void printPath(Node sourceNode) {
        String path = "";
        int counter = closedList.size() - 1;
        do {
            path += closedList.get(counter) + "->";
            if (closedList.get(counter).equals(sourceNode)) {
                break;
            }
            counter = closedList.indexOf(new Node(0, 0, 0, closedList.get(counter).getParentNode().nodeId, null));
        } while (closedList.size() > 0);
        Log.e("MAPSV3", "PATH:" + path);
    }

    /**
     * Method finds Walklabe adjacent Nodes by chaeking for connecting nodes and is not Destination node
     *
     * @param currentNode
     * @param destinationNode
     * @return
     */
    private ArrayList<Node> findWalkableAdjacentNodes(Node currentNode, Node destinationNode) {
        INode currentINode = findINode(currentNode.getNodeId());
        ArrayList<Node> adjacentNodes = new ArrayList<Node>();
        if (currentINode == null || currentINode.connectedPoints == null || currentINode.connectedPoints.size() <= 0) {
            return adjacentNodes;
        }

        /** check for connectingArray**/
        for (String connectedPtId : currentINode.connectedPoints) {
            /** if it is booth it should be destination Id */
            if (!booths.contains(new Booth(null, connectedPtId)) || destinationNode.getNodeId().equals(connectedPtId)) {
                Node adjNode = new Node(0, 0, 0, connectedPtId, currentINode);
                adjacentNodes.add(findScoreForANode(adjNode, currentNode, destinationNode));
            }
        }
        return adjacentNodes;
    }

    /**
     * Gets the node with least score out of all nodes in the open list
     *
     * @return node - will return null or else a Node with least score
     */
    public Node getNodeWithLeastScore() {
        // Starts above any reachable F; because of >=, a tie goes to the later node in the list.
        double temp = Integer.MAX_VALUE;
        Node leastNode = null;
        // The loop iterates over a snapshot of openList.
        CopyOnWriteArrayList<Node> tempList = new CopyOnWriteArrayList<Node>(openList);
        for (int i = 0; i < tempList.size(); i++) {
            Node n = tempList.get(i);
            if (n != null && temp >= n.getF()) {
                temp = n.getF();
                leastNode = n;
            }
        }

        return leastNode;
    }

    /**
     * Gives the score for each node respective to Source and Desitination
     *
     * @param node            - the node that is currently considered as shortest node
     * @param parentNode      - parent to thid node
     * @param destinationNode - destinationNode
     * @return Node - node is returned with updated score.
     */
    public Node findScoreForANode(Node node, Node parentNode, Node destinationNode) {
        // All three ids must resolve to pathway points, or the coordinate reads below throw.
        INode iNode = findINode(node.getNodeId());
        INode parentINode = findINode(parentNode.getNodeId());
        INode destinationINode = findINode(destinationNode.getNodeId());

        // Distance to parent
        double diffX = Math.abs(iNode.x - parentINode.x);
        // Example: parent at (0,0) with G 5, node at (3,4), destination at (10,4): G = 5+3+4 = 12,
        // H = 7+0 = 7, F = 19.
        double diffY = Math.abs(iNode.y - parentINode.y);
        // Distance to start (G value)
        double G = parentNode.getG() + diffX + diffY;

        // Distance to end
        double diffDestX = Math.abs(iNode.x - destinationINode.x);
        double diffDestY = Math.abs(iNode.y - destinationINode.y);
        // Distance to end (H value)

        double H = (diffDestX + diffDestY);
        // Total distance
        double F = G + H;
        /** update node value */

        node.setF(F);
        node.setG(G);
        node.setH(H);
        return node;
    }

    /**
     * Finds INode for any INode from the Global PathwayPoint Array
     *
     * @param nodeId Node Id for which Inode have to be Searched
     * @return returns ManagedObject i.e Pathway Point, or null if not found
     */
    public INode findINode(String nodeId) {
        PathwayPoint ppt = new PathwayPoint(ManagedObjectContext.getInstance(), nodeId);

        // Uses a probe point built from the id and list equality to find the stored point.
        return pathwayPoints.contains(ppt) ? pathwayPoints.get(pathwayPoints.indexOf(ppt)) : null;
    }

    public void addPathwayPoints(PathwayPoint pathwayPoint) {
        this.pathwayPoints.add(pathwayPoint);
    }

    public void addBooth(Booth booth) {
        this.booths.add(booth);
    }

    public void addConnectingPointToPathwayPoint(PathwayPoint pathwayPoint, String id) {
        // connectedPoints must already be non-null.
        pathwayPoint.connectedPoints.add(id);
    }
}
