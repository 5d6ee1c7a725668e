package com.bosch.myspin.serversdk;

/**
 * The {@link BaseSdkComponent} is an abstract class representing a base component of the SDK.
 */
@SuppressWarnings({ "PMD.BooleanGetMethodName", "PMD.ConstructorCallsOverridableMethod",
        "PMD.ExcessiveClassLength" })
public abstract class BaseSdkComponent {

}
