package com.bosch.myspin.keyboardlib;

/**
 * A <i>service</i> interface to be implemented by additional cloud services.
 */
public interface LiveService {

}
