// Stand-in for the Oppo (Heytap) push SDK (com.heytap.msp.push), written from its callers in this repo.
package com.heytap.msp.push.callback;

/** The registration result: code 0 with the register id on success. */
public interface ICallBackResultService {
    void onRegister(int code, String registerId);
}
