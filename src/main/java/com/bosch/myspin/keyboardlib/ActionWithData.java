/*
 * Pairs an action value with the data it carries.
 */
package com.bosch.myspin.keyboardlib;

public interface ActionWithData<ActionType, Data> {

    ActionType getAction();

    Data getData();

}
