/*
 * Entered states receive this to ask their machine for another state.
 */
package com.bosch.myspin.keyboardlib;

public interface TransitionRequester<State, Data> {

    void requestTransition(State state, Data data);

}
