package com.google.firebase.messaging

/** How a request's response is handled. */
class m_2
