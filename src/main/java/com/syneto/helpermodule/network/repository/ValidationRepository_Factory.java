/*
 * Supplies ValidationRepository objects, which several other repository factories in this package
 * take as a dependency. get() resolves the ValidationApi provider and newInstance builds the
 * repository.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.ValidationApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ValidationRepository_Factory implements Factory<ValidationRepository> {
  private final Provider<ValidationApi> apiProvider;

  public ValidationRepository_Factory(Provider<ValidationApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ValidationRepository get() {
    // Each call constructs a new ValidationRepository from a freshly resolved api.
    return newInstance(apiProvider.get());
  }

  public static ValidationRepository_Factory create(Provider<ValidationApi> apiProvider) {
    return new ValidationRepository_Factory(apiProvider);
  }

  public static ValidationRepository newInstance(ValidationApi api) {
    return new ValidationRepository(api);
  }
}
