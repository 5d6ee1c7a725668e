/*
 * Holds an int of option bits that is set as a whole and tested one flag at a time.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The root container of a layout; its flags switch optimizations on (flag 2: groups resolve
 * their anchors directly, see {@link ChainHelper}).
 */
public class LayoutHost extends ContainerNode {

    private int flags;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True only if all bits of flag are set: with flags 3, flag 2 passes and flag 6 fails.
     */
    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }
}
