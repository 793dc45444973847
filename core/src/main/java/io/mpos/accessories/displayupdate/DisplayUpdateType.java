package io.mpos.accessories.displayupdate;

public enum DisplayUpdateType {
    PIN,
    TEXT
}
