/*
 * Reports the end of an ad load: onSuccess with a result string, or onError with the failure.
 */
package com.alvato.pritools;

public interface LoadCallback {

    public void onSuccess(String result);

    public void onError(Exception e);
}
