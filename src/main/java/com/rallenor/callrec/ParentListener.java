package com.rallenor.callrec;

public interface ParentListener {
}
