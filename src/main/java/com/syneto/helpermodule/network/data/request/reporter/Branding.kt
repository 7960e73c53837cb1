package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

/**
 * PDF branding model
 *
 * @property pdfBrandingId branding id
 */
data class Branding(
    @SerializedName("pdf_branding_id")
    val pdfBrandingId: String
)
