package info.myapp.allemailaccess.helper

import com.connectivityassistant.sdk.domain.ConnectivityAssistantDeleteListener

/** Hands OpenSignal's deletion result on to [listener]. */
class OpenSignalDeleteListener(private val listener: (Boolean) -> Unit) : ConnectivityAssistantDeleteListener {
    override fun onDeleteResult(deleted: Boolean) = listener(deleted)
}
