package info.myapp.allemailaccess.domain.repositories.cmp

/**
 * Pairs each additional consent provider with its identifier string, exposed as providerId.
 */
enum class AdditionalConsentProvider(val providerId: String) {
    AppLovin("1301"),
    FaceBook("89")
}
