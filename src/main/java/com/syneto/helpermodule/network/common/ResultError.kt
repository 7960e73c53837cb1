/*
 * Keeps one shared, ready-made instance of each network error exception, each built with its
 * default details. All of them are created together the first time ResultError is accessed.
 */
package com.syneto.helpermodule.network.common

/**
 * The same instances are reused on every failure. A JVM exception records its stack trace when it
 * is constructed, so throwing one of these reports where ResultError was initialized, not where
 * the error happened. Callers that need a message or a trace must construct a new exception.
 */
object ResultError {
    val networkError = NetworkErrorException()
    val serverError = ServerErrorException()
    val missingSessionData = MissingSessionDataException()
    val validationError = ValidationErrorException()
    val invalidLinkError = InvalidLinkErrorException()
    val registerDeviceError = RegisterDeviceErrorException()
    val sendNCDNotificationError = SendNCDNotificationErrorException()
    val uploadReportError = UploadReportErrorException()
    val getUpdateInfoError = getUpdateInfoErrorException()
    val getSecurityUpdateInfoError = getSecurityUpdateInfoException()
    val getModelInfoError = getModelInfoErrorException()
    val getGradingUrlError = getGradingUrlException()
    val getGradeForDeviceError = getGradeForDeviceException()
    val getBatteryGradeError = getBatteryGradeException()
    val getProductError = getProductException()
    val createBundleAllocationOperationError = createBundleAllocationOperationException()
    val getCustomerError = getCustomerException()
    val getFeaturesError = getFeaturesException()
    val stolenCheckError = stolenCheckException()
    val getSiteDetailsError = getSiteDetailsException()
    val createBundleAllocationError = createBundleAllocationException()
    val registerDeviceInfoError = registerDeviceInfoException()
    val getSolutionsError = getSolutionsException()
    val getHighestPriceError = getHighestPriceException()
    val getPriceError = getPriceException()
    val resolveOfferError = resolveOfferException()
    /**
     * Field and class names differ here: acceptOfferError holds a getAcceptOfferException and
     * cancelOfferError holds a getCancelOfferException, so search by type when tracing them.
     */
    val acceptOfferError = getAcceptOfferException()
    val cancelOfferError = getCancelOfferException()
}
