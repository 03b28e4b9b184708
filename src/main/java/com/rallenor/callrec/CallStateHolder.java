package com.rallenor.callrec;

import java.util.ArrayList;

/**
 * The loaded recording rows of each folder (0 all calls, 1 favorites) and whether they need reloading.
 */
public class CallStateHolder {
    private static final ArrayList<ArrayList<Recording>> lists = new ArrayList<ArrayList<Recording>>();
    private static final boolean[] flags = {true, true};

    static {
        lists.add(new ArrayList<Recording>());
        lists.add(new ArrayList<Recording>());
    }

    public static ArrayList<Recording> getList(int folderIndex) {
        return lists.get(folderIndex);
    }

    public static void setList(int folderIndex, ArrayList<Recording> list) {
        lists.set(folderIndex, list);
    }

    public static boolean getFlag(int folderIndex) {
        return flags[folderIndex];
    }

    public static void setFlag(int folderIndex, boolean reload) {
        flags[folderIndex] = reload;
    }
}
