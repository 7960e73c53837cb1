/*
 * Builds DeviceRepository objects for dependency injection. get() takes a ValidationRepository and
 * a DeviceApi from the stored providers and hands them to newInstance, which calls the
 * constructor. create and the constructor only store the providers, so nothing is resolved until
 * get() runs.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.DeviceApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceRepository_Factory implements Factory<DeviceRepository> {
  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<DeviceApi> apiProvider;

  public DeviceRepository_Factory(Provider<ValidationRepository> validationRepositoryProvider,
      Provider<DeviceApi> apiProvider) {
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public DeviceRepository get() {
    // Each call resolves both providers again, validation first and then the api, and constructs a
    // new DeviceRepository.
    return newInstance(validationRepositoryProvider.get(), apiProvider.get());
  }

  public static DeviceRepository_Factory create(
      Provider<ValidationRepository> validationRepositoryProvider, Provider<DeviceApi> apiProvider) {
    return new DeviceRepository_Factory(validationRepositoryProvider, apiProvider);
  }

  public static DeviceRepository newInstance(ValidationRepository validationRepository,
      DeviceApi api) {
    return new DeviceRepository(validationRepository, api);
  }
}
