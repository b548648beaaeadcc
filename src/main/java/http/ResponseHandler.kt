package http

/** How a request's response is handled. */
class ResponseHandler
