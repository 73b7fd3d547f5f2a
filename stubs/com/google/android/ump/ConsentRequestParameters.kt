// Stand-in for com.google.android.ump.ConsentRequestParameters.
package com.google.android.ump

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    /**
     * Only the under-age tag can be set here; the library's Builder also takes consent debug
     * settings.
     */
    class Builder {
        private var underAge = false

        fun setTagForUnderAgeOfConsent(underAge: Boolean): Builder = apply { this.underAge = underAge }

        fun build() = ConsentRequestParameters(underAge)
    }
}
