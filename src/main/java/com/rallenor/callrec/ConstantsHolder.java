package com.rallenor.callrec;

public class ConstantsHolder {
}
