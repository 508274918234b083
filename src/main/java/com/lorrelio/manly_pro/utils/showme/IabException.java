/*
 * Checked exception that carries an IabResult. The int-based constructors build that result from a
 * response code and a message, and every constructor ends in the one that takes the result's
 * message as the exception text.
 */
package com.lorrelio.manly_pro.utils.showme;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabResult getResult() {
        return this.mResult;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        this.mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
}
