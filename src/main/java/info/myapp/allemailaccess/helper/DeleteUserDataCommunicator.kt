/*
 * Hooks into the CalldoradoThirdPartyCleaner cleaning step: doCleaningWork calls
 * ThirdParties.deleteUserData and passes its Boolean result on to the listener.
 */
package info.myapp.allemailaccess.helper

import android.content.Context
import android.util.Log
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.calldorado.util.third_party.ThirdPartyListener

/**
 * Class is used by calldorado to delete all user data
 * @see [CalldoradoThirdPartyCleaner], [ThirdParties]
 */
class DeleteUserDataCommunicator: CalldoradoThirdPartyCleaner() {
    override fun doCleaningWork(context: Context, thirdPartyListener: ThirdPartyListener) {
        Log.d("CalldoradoThirdPartyCleaner", "doCleaningWork: ")
        // A true result calls onAllDone and a false result calls onAllFail, so each callback
        // reaches exactly one listener method.
        ThirdParties.deleteUserData(context) {
            if(it) {
                thirdPartyListener.onAllDone()
            } else {
                thirdPartyListener.onAllFail()
            }
        }

    }
}
