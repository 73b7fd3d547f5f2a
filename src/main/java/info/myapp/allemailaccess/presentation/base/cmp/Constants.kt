package info.myapp.allemailaccess.presentation.base.cmp

/** How long, in ms, CMPManager waits for the consent information before giving up. */
const val TIME_OUT = 5000L
