/*
 * Result channel for requestSync: one call carries the data, or one carries the failure.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.repository;

public interface RepositoryCallback<T> {

    void onSuccess(T data);

    void onError(Throwable throwable);

}
