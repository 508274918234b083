/*
 * Turns a billing response code plus an optional message into readable text. A null or blank
 * message yields IabHelper's description alone; otherwise the description is appended in
 * parentheses, and the code itself is not stored.
 */
package com.lorrelio.manly_pro.utils.showme;

public class IabResult {

    String message;

    public IabResult(int response, String message) {
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
