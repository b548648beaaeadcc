package settings

import crash.SessionSettings
import flags.FeatureFlags

/** Crash-report settings as fetched; expiresAt in epoch milliseconds. */
data class SettingsData(
    val expiresAt: Long,
    val session: SessionSettings,
    val features: FeatureFlags,
    val onDemandUploadRatePerMinute: Double,
    val onDemandBackoffBase: Double,
    val onDemandBackoffStepDurationSeconds: Int
)
