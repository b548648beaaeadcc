package pinning

/** The certificate pins ("sha1/<base64 hash>") a TLS connection must match. */
class CertificatePinner(val pins: Set<String>, val certificateChainCleaner: Any?)
