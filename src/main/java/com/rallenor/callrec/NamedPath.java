package com.rallenor.callrec;

public class NamedPath {
    String path;
    String name;
}
