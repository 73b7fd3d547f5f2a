package info.myapp.allemailaccess.helper

import android.content.Context

interface IThirdParties {
    fun sendStats(context: Context)
    fun startTracking(context: Context)
    fun initTrackers(context: Context)
    fun deleteUserData(context: Context, listener: DeleteDataListener)
    fun deleteUserData(context: Context, listener: (Boolean) -> Unit)
}

/** Told once whether every data partner deleted the user's data. */
fun interface DeleteDataListener {
    fun onDeleteDataResult(deleted: Boolean)
}

/** Hands a deletion result on to a [DeleteDataListener]. */
class DeleteDataCallback(private val listener: DeleteDataListener) : (Boolean) -> Unit {
    override fun invoke(deleted: Boolean) = listener.onDeleteDataResult(deleted)
}
