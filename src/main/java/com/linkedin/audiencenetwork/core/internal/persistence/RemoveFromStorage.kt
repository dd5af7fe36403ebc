package com.linkedin.audiencenetwork.core.internal.persistence

// Removes the key from the storage backend it was recorded in.
internal suspend fun KeyValueStoreImpl.removeFromStorage(
    storage: DataStorageType,
    key: String,
): Boolean {
    // Exhaustive when: a new DataStorageType constant needs its own branch here.
    return when (storage) {
        DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
        DataStorageType.FILE -> fileStorage.remove(key)
    }
}
