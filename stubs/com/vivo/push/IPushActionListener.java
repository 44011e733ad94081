// Stand-in for the vivo push SDK (com.vivo.push), written from its callers in this repo.
package com.vivo.push;

/** State 0 is success. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
