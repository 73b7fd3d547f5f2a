package info.myapp.allemailaccess.utilities

/** The country a provider mainly serves; DEFAULT for providers used everywhere. */
enum class ProviderCountry {
    DEFAULT, KOREA, CHINA, AUSTRALIA, CZECH, PORTUGAL, NETHERLANDS, GERMANY
}

data class EmailProvider(
    val id: Int,
    val name: String,
    val description: String,
    val url: String,
    val icon: Int,
    val country: ProviderCountry = ProviderCountry.DEFAULT
)
