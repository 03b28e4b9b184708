/*
 * Holds two recording lists that are created empty with the instance and live for the process
 * through getInstance, which creates the instance on first call. getList returns the list itself
 * for index 0 or 1, so edits are shared, and null for any other index. The public constructor
 * yields separate instances with their own lists.
 */
package com.rallenor.callrec;

import java.util.ArrayList;

public class RecordingVault {
    private static RecordingVault instance;
    private static String vaultName = "Vault";


    private ArrayList<RecordingInfo> firstList;
    private ArrayList<RecordingInfo> secondList;

    public static RecordingVault getInstance() {
        if (instance == null) {
            instance = new RecordingVault();
        }
        return instance;
    }

    public RecordingVault() {
        firstList = new ArrayList<RecordingInfo>();
        secondList = new ArrayList<RecordingInfo>();
    }

    public ArrayList<RecordingInfo> getList(int startIndex ) {

        if (startIndex == 0) {
            return firstList;
        } else if (startIndex == 1) {
            return secondList;
        }
        return null;
    }
}
