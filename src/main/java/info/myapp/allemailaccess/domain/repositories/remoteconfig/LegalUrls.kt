package info.myapp.allemailaccess.domain.repositories.remoteconfig

import com.google.gson.annotations.SerializedName

/** The JSON of the remote key legal_urls. */
data class LegalUrls(
    @SerializedName("privacy_policy") val privacyPolicy: String? = null,
    @SerializedName("terms_of_service") val termsOfService: String? = null
)
