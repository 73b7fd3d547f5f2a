/*
 * Exposes the consent state the use cases read: a settable required flag, the additional consents
 * and tcString.
 */
package info.myapp.allemailaccess.domain.repositories.preferences

import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity

interface CMPRepository {
    var isCmpConsentRequired: Boolean
    val additionalConsents: AdditionalConsentsResultEntity
    val tcString: String
}
