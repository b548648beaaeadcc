package handler

/** Acts on an ad holder once its ad is in. */
interface AdLoadedHandler
