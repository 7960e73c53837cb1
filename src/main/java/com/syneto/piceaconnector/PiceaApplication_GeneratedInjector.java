/*
 * Declares one method that receives a PiceaApplication instance for injection.
 */
package com.syneto.piceaconnector;

public interface PiceaApplication_GeneratedInjector {
  void injectPiceaApplication(PiceaApplication piceaApplication);
}
