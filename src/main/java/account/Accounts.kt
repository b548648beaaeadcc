package account

import androidx.lifecycle.MutableLiveData

/** Whether the user has logged in to the sites, for links that need it. */
object Accounts {
    val accountState = MutableLiveData(false)

    /**
     * Compares with true, so a null value counts as logged out.
     */
    fun isLoggedIn() = accountState.value == true
}
