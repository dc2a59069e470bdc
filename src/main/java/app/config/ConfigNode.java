/*
 * Gives configuration nodes a textual path made of (id, position) pairs, so that a node can be
 * found again later from a string. getPath walks up through parent links to the root. It then
 * records each step down as the child's id and its 1-based position across the parent's child
 * lists. findByPath parses such a string, finds this node's id in it and follows the remaining
 * steps down through getChildLists. Ids are hashCode values written in hex, and a step whose
 * position no longer holds the same id resolves to null.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import plist.PlistDict;

public abstract class ConfigNode extends ConfigParser implements ConfigLocator {
   
   /**
    * Thrown for empty or odd-length paths and for a node that is not a child; unchecked because it
    * extends IllegalArgumentException.
    */
   public static class PathException extends IllegalArgumentException {
      
      private PathException(String message) {
         super(message);
      }
   }
   
   private static class PathSegment {
      
      private final int nodeId;
      private final int position;
      
      public int getNodeId() {
         return nodeId;
      }
      
      public int getPosition() {
         return position;
      }
      
      private PathSegment(int nodeId, int position) {
         this.nodeId = nodeId;
         this.position = position;
      }
      
      @Override
      public String toString() {
         return "{" + nodeId + "," + position + "}";
      }
   }
   
   protected ConfigNode(PlistDict dict, ConfigParser parent) {
      super(parent);
   }
   
   /**
    * Positions count through the child lists in order. With lists of sizes 2 and 3, position 4
    * skips the first list (4 - 2 = 2) and picks index 1 of the second. A position past the last
    * list returns null.
    */
   private ConfigNode resolveSegments(List segments, int index) {
      int remaining = segments.size() - index;
      if (remaining == 0) {
         return this;
      }
      List lists = getChildLists();
      PathSegment segment = (PathSegment) segments.get(index);
      int pos = segment.getPosition();
      Iterator lit = lists.iterator();
      while (lit.hasNext()) {
         List list = (List) lit.next();
         if (pos <= list.size()) {
            ConfigNode candidate = (ConfigNode) list.get(pos - 1);
            if (candidate.nodeId() == segment.getNodeId()) {
               if (remaining == 1) {
                  return candidate;
               } else {
                  return candidate.resolveSegments(segments, index + 1);
               }
            }
            // The position names this item, so another id means the path is stale.
            return null;
         }
         pos -= list.size();
      }
      return null;
   }
   
   /**
    * Recurses to the root first, which adds its own id with position 0; each ancestor then appends
    * the step to the node below it. For root R with child C second in its list, C asks R, R adds
    * {R,0} then {C,2}, and C adds nothing for itself because node is C.
    */
   private void collectPath(ConfigNode node, List collector) {
      ConfigNode parent = getParentNode();
      if (parent == null) {
         collector.add(new PathSegment(nodeId(), 0));
      } else {
         parent.collectPath(this, collector);
      }
      if (node.nodeId() != nodeId()) {
         collector.add(segmentTo(node));
      }
   }
   
   /**
    * Both '#' and '/' split tokens, so "#1f/0#2a/3" gives 1f, 0, 2a, 3 and the segments {0x1f,0}
    * and {0x2a,3}. Ids are hex and positions decimal, and non-numeric tokens throw
    * NumberFormatException.
    */
   private static List parsePath(String path) {
      StringTokenizer t = new StringTokenizer(path, "#/");
      int tokens = t.countTokens();
      if (tokens == 0) {
         throw new PathException("empty path: " + path);
      }
      if (tokens % 2 != 0) {
         throw new PathException("malformed path: " + path);
      }
      List out = new ArrayList();
      while (t.hasMoreTokens()) {
         int nodeId = Integer.parseInt(t.nextToken(), 16);
         int pos = Integer.parseInt(t.nextToken());
         out.add(new PathSegment(nodeId, pos));
      }
      return out;
   }
   
   /**
    * Identity comes from hashCode, so two nodes with equal hash codes cannot be told apart in
    * paths.
    */
   private int nodeId() {
      return hashCode();
   }
   
   private static String formatPath(List path) {
      StringBuilder out = new StringBuilder();
      Iterator it = path.iterator();
      while (it.hasNext()) {
         PathSegment segment = (PathSegment) it.next();
         out.append('#');
         out.append(Integer.toString(segment.getNodeId(), 16));
         out.append('/');
         out.append(segment.getPosition());
      }
      return out.toString();
   }
   
   /**
    * Counts 1-based across all child lists, the same numbering resolveSegments uses; throws if
    * node is not among them.
    */
   private PathSegment segmentTo(ConfigNode node) {
      int pos = 0;
      Iterator lit = getChildLists().iterator();
      while (lit.hasNext()) {
         List list = (List) lit.next();
         Iterator it = list.iterator();
         while (it.hasNext()) {
            ConfigNode child = (ConfigNode) it.next();
            pos++;
            if (child.nodeId() == node.nodeId()) {
               return new PathSegment(child.nodeId(), pos);
            }
         }
      }
      throw new PathException("not a subnode: " + node);
   }
   
   protected ConfigNode getParentNode() {
      return parent instanceof ConfigNode ? (ConfigNode) parent : null;
   }
   
   /**
    * The default is no children; nodes with children override this, and the order of the lists and
    * their items defines the positions.
    */
   protected List getChildLists() {
      return Collections.EMPTY_LIST;
   }
   
   /**
    * Starts from the first segment naming this node, so any node on the recorded route can resolve
    * the rest. indexOf finds that same segment object because PathSegment keeps Object equality.
    * Returns null when this node's id does not appear.
    */
   public final ConfigLocator findByPath(String path) {
      if (path == null) {
         return null;
      }
      List segments = parsePath(path);
      if (segments.size() == 0) {
         return null;
      }
      Iterator it = segments.iterator();
      while (it.hasNext()) {
         PathSegment segment = (PathSegment) it.next();
         if (segment.getNodeId() == nodeId()) {
            return resolveSegments(segments, segments.indexOf(segment) + 1);
         }
      }
      return null;
   }
   
   public final String getPath() {
      ArrayList out = new ArrayList();
      collectPath(this, out);
      return formatPath(out);
   }
}
