/*
 * Immutable pair of a response kind and an error code, compared by value.
 */
package com.bosch.myspin.keyboardlib;

/**
 * An answer for an audio channel (type and reason), from the head unit or from a state to a client.
 */
public class Response {

    private final ResponseType type;
    private final ErrorCode errorCode;

    public Response(ResponseType type, ErrorCode errorCode) {
        this.type = type;
        this.errorCode = errorCode;
    }

    public ResponseType getType() {
        return type;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Response)) {
            return false;
        }
        Response that = (Response) o;
        // Both fields are compared with ==, so each must be the very same value object.
        return type == that.type && errorCode == that.errorCode;
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 keeps the type's share apart from the code's, unlike a plain sum.
        return 31 * type.hashCode() + errorCode.hashCode();
    }

    @Override
    public String toString() {
        return "Response(" + type + ", " + errorCode + ")";
    }
}
