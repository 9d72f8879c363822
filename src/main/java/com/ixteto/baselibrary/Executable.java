package com.ixteto.baselibrary;

/**
 * Interface between dispatcher and tasks.
 */
public interface Executable {

    /**
     * Called by the dispatcher; takes no input and returns nothing, so results travel through the
     * implementing object.
     */
    void execute();
}
