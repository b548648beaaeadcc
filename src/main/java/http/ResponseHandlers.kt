package http

import com.google.firebase.messaging.m_2

object ResponseHandlers {
    @JvmField
    val DEFAULT = m_2()
}
