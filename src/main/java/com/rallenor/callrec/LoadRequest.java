/*
 * Mutable data holder pairing an int count with a String label.
 */
package com.rallenor.callrec;

public class LoadRequest
{
    int count;
    String label;
}
