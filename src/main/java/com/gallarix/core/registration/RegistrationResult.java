package com.gallarix.core.registration;

/**
 * The outcome of a registration step: a message for the host app when it failed.
 */
public class RegistrationResult {

    private String message;

    public RegistrationResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
