package task

/** Where a DownloadTask stands; the ordinal is kept in MediaInfo.state. */
enum class TaskState { RUNNING, COMPLETED, FAILED, CANCELED }
