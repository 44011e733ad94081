/*
 * Supplies the channel with its cipher implementation and its task thread pool.
 */
package com.tencent.tmf.shark.api;

public interface IServiceFactory {
    ISharkCryptor getSharkCryptor();

    ISharkThreadPool getSharkThreadPool();
}
