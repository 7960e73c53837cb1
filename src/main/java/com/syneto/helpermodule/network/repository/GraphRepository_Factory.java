/*
 * Creates GraphRepository objects for injection by combining a ValidationRepository and a GraphApi
 * taken from stored providers. create or the constructor keeps the providers, and get() resolves
 * them at call time. It then forwards them to newInstance, which invokes the GraphRepository
 * constructor.
 */
package com.syneto.helpermodule.network.repository;

import com.syneto.helpermodule.network.api.GraphApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GraphRepository_Factory implements Factory<GraphRepository> {
  private final Provider<ValidationRepository> validationRepositoryProvider;

  private final Provider<GraphApi> apiProvider;

  public GraphRepository_Factory(Provider<ValidationRepository> validationRepositoryProvider,
      Provider<GraphApi> apiProvider) {
    this.validationRepositoryProvider = validationRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public GraphRepository get() {
    // Each call returns a new GraphRepository, with the validation dependency obtained before the
    // api.
    return newInstance(validationRepositoryProvider.get(), apiProvider.get());
  }

  public static GraphRepository_Factory create(
      Provider<ValidationRepository> validationRepositoryProvider, Provider<GraphApi> apiProvider) {
    return new GraphRepository_Factory(validationRepositoryProvider, apiProvider);
  }

  public static GraphRepository newInstance(ValidationRepository validationRepository,
      GraphApi api) {
    return new GraphRepository(validationRepository, api);
  }
}
