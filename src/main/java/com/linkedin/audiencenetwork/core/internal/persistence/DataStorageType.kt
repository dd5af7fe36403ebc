/*
 * Names the backend holding a key; constant names are persisted as strings.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

internal enum class DataStorageType {
    SHARED_PREFERENCES,
    FILE,
}
