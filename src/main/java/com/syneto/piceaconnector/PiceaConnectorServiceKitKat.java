/*
 * Subclass with no additions; it runs the PiceaConnectorService behavior under its own class name.
 */
package com.syneto.piceaconnector;

public class PiceaConnectorServiceKitKat extends PiceaConnectorService {

}
