/*
 * An exception that keeps the plist node it was raised for and can later work out the path from
 * the root dictionary to that node. findPath searches depth-first through dictionaries and arrays
 * and collects a "dict>key" or "array>index" step for each level while unwinding. It then reverses
 * the list so it reads from root to node. getPathString joins the steps for display and gives just
 * "plist" when no path was found.
 */
package app.config;

import app.util.ColorParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plist.PlistArray;
import plist.PlistDict;
import plist.PlistValue;

/**
 * Exception erweitert um die Suche nach dem Pfad auf dem ein Error passiert.
 *
 */
public class PathSearchException extends Exception
{
    private final Object target;
    private List path;

    public PathSearchException(String message, Object forNode)
    {
        super(message);
        this.target = forNode;
    }

    /**
     * Nodes are matched by identity, not equality, and only the first match in iteration order is
     * used. Steps are appended on the way back up, innermost first.
     */
    private static boolean searchPath(Object d, Object target, List path)
    {
        if (d == target)
            return true;

        if (d instanceof PlistDict)
        {
            PlistDict dic = (PlistDict) d;
            for (String key : dic.getMap().keySet())
            {
                PlistValue value = dic.get(key);
                if (key.equals("ads"))
                    System.out.println();

                if (value instanceof PlistDict || value instanceof PlistArray)
                    if (searchPath(value, target, path))
                    {
                        path.add("dict>" + key);
                        return true;
                    }
            }
        }
        else
        {
            if (d instanceof PlistArray)
            {
                List<PlistValue> list = ((PlistArray) d).getList();

                int size = list.size();
                for (int i = 0; i < size; i++)
                {
                    PlistValue value = list.get(i);
                    if (value instanceof PlistDict || value instanceof PlistArray)
                        if (searchPath(value, target, path))
                        {
                            path.add("array>" + i);
                            return true;
                        }
                }
            }
        }
        return false;
    }

    /**
     * Such im übergebenen Objekt nach dem den Pfad, über den dieses Objekt erreicht wird, d.h. die Map durch die
     * man soweit navigieren muss.
     */
    public boolean findPath(PlistDict source)
    {
        // Without a target there is nothing to search for; path stays null, and getPathString
        // gives "plist".
        if (target == null)
            return false;
        path = new ArrayList();
        boolean result = searchPath(source, target, path);
        Collections.reverse(path);
        return result;
    }

    public String getPathString()
    {
        if (path == null || path.size() == 0)
            return "plist";

        // For example, a node at index 2 of the "dates" array gives the path dict>dates, array>2,
        // which is shown as "plist>dict>dates>array>2>?".
        return "plist>" + ColorParser.join(path, ">") + ">?";
    }
}
