/*
 * Lists the remote config keys for the consent prompt, each object holding the string looked up in
 * Firebase.
 */
package info.myapp.allemailaccess.data.repositories.remoteconfig

sealed class RemoteConfigKey(val key: String) {
    object CMPenabled : RemoteConfigKey("cmp_enabled")

    object ShowCMPAfterOptin : RemoteConfigKey("cmp_show_after_optin")

    object HideCMPForUpdatingUsers: RemoteConfigKey("cmp_hide_for_banked_users")
}
