/*
 * Defines the shared string constants and one enum used across the helper module, placed in a
 * companion object so each is reached as GradingConstants.NAME without creating an instance.
 */
package com.syneto.helpermodule.constants

class GradingConstants {
    companion object {
        const val KEY = "key"
        const val IMAGE_GRADE = "image_grade"
        const val GRADING_RESULT = "grading_result"
        const val ON_SOCKET_JOINED_ROOM = "onSocketJoinedRoom"
        const val ON_SOCKET_DISCONNECTED = "onSocketDisconnected"
        const val QUIT = "quit"
        const val RESULTS = "results"
        const val CLASSIFICATION = "classification"
        /**
         * Several constants differ from their string value, as this one maps to path_to_original,
         * so search by the string when tracing where a key is read.
         */
        const val PATH_TO_ORIGINAL_IMAGE = "path_to_original"
        const val QR_CORNER_POINTS = "qr_corners"
        const val CROPPING_EDGES = "cropping_edges"
        const val DUT_APPLICATION_ID = "dut_application_id"
        const val REPORTING_FILE_IDS = "reporting_file_ids"
        const val OPERATION_STATUS = "operation_status"
        const val OPERATION_STATUS_FINISH = "operation_status_finish"
        const val OPERATION_STATUS_RESULTS_RECEIVED = "operation_status_results_received"
        const val OPERATIONS = "operations"
        const val CLIENT_ID = "client_id"
        const val GRADING_API_CREDENTIALS = "grading_api_credentials"
        const val KEY_LANGUAGE = "language"
        const val KEY_CUSTOM_FIELDS = "custom_fields"
        const val KEY_ITEM_OPTIONS = "options"
        const val KEY_ITEMS = "items"
        const val KEY_ITEM_ID = "id"
        const val TARGET_DEVICE = "target_device"
        const val OPERATION_TYPE = "type"
        const val GRADING = "grading"
        const val GRADING_SOCKET_IO_VERSION = "v1"
        const val GRADING_DEVICE = "grading_device"
        const val CLIENT_AMOUNT_IN_ROOM = "clients"
        /**
         * Unlike most values here this one contains a space rather than an underscore, so any
         * match against it must keep the space.
         */
        const val NEW_MESSAGE = "new message"
        const val NEW_STATUS = "new_status"
        const val START_CAMERA = "start_camera"
        const val CONNECTION_ID = "connection_id"
        const val OPERATION_REPORT_UID = "report_uid"
        const val JOIN_ROOM = "joinRoom"

        /**
         * An absolute path with leading and trailing slashes, so a file name can be appended
         * directly without adding a separator.
         */
        const val CACHED_IMAGES = "/storage/captures/"
    }

    enum class GradingItem {
        ITEM_SCREEN_SCRATHES
    }
}
