package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier

/**
 * Callbacks used by the device-identifier input modal to check, validate and apply the values the
 * user enters.
 */
interface DeviceInfoInputModalViewListener {
    /**
     * Used to determine if edit will be allowed for the given identifier
     *
     * @param identifier device identifier input field.
     * @return boolean value to indicate edit allowed or not.
     */
    fun isIdentifierModificationAllowed(identifier: DeviceIdentifier?): Boolean
    /**
     * Tells the modal whether the device information section should be shown.
     */
    fun isDeviceInfoVisible(): Boolean

    /**
     * Return value determines if the input is a valid device info identifier
     * @param identifier device identifier type
     * @param input string input to validate.
     * @return true if the input is valid.
     */
    fun isValidInput(identifier: DeviceIdentifier?, input: String?): Boolean

    /**
     * Defines how the entered info is set to the given identifier view on the root view
     * E.g. MEID value can be set to the MEID text view (can be used other kind of actions with input).
     * @param identifier device identifier type
     * @param value entered device info
     */
    fun setDeviceInfo(identifier: DeviceIdentifier?, value: String?)
}
