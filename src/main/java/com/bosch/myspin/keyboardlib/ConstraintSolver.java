/*
 * Adds to LinearSystem a lookup of the solver variable that belongs to a ConstraintAnchor.
 */
package com.bosch.myspin.keyboardlib;

import android.support.constraint.solver.LinearSystem;
import android.support.constraint.solver.SolverVariable;

/**
 * The constraint-layout solver's linear system, taking this package's anchors.
 */
public class ConstraintSolver extends LinearSystem {

    /**
     * The anchor's variable in this system: the one it holds when that is registered here,
     * else a new unrestricted one.
     */
    public SolverVariable createVariable(ConstraintAnchor anchor) {
        SolverVariable variable = anchor.getResolution();
        // The anchor's variable is reused only when its id is set and no larger than this system's
        // variable count; otherwise a fresh extra variable is marked unrestricted and returned
        // without being stored on the anchor.
        if (variable != null && variable.id != -1 && variable.id <= getNumVariables()) {
            return variable;
        }
        variable = createExtraVariable();
        variable.setType(SolverVariable.Type.UNRESTRICTED, null);
        return variable;
    }
}
