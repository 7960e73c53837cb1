/*
 * An empty final class with no members; only the type itself is declared.
 */
package com.syneto.piceaconnector;

public final class PiceaApplication_ComponentTreeDeps {
}
