/*
 * Single no-argument callback that implementers run when notified that some work is done; it
 * carries no result or error.
 */
package com.bratevio.matarobus.restws;

public interface AsyncListener {
    void onComplete();
}
