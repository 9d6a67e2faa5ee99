/*
 * Callback interface that hands one string result to its implementer.
 */
package com.alvato.listener;

public interface ResultListener {
    public void onResult(String result);
}
