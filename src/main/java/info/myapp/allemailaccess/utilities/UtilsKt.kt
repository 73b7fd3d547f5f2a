/*
 * Declares an empty singleton object with no members or state.
 */
package info.myapp.allemailaccess.utilities

object UtilsKt {

}
