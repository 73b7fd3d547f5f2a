/*
 * Pairs the consent provider list with the flag that gates personalised ads when the CMP applies.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.entities

import info.myapp.allemailaccess.domain.repositories.cmp.AdditionalConsentProvider

data class AdditionalConsentsResultEntity(
    val isRequiredProvidersSet: Boolean,
    val providers: List<AdditionalConsentProvider>
)
