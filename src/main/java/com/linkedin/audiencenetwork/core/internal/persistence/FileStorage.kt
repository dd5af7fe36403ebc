package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

/**
 * An implementation of FileStorage that stores the values in a given moduleName
 */

class FileStorage internal constructor(
    private val appContext: Context,
    private val moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    internal val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) {
    private val moduleDirectory: File = File(appContext.filesDir, moduleName)

    private fun getFileFromFileName(fileName: String): File? {
        // Matches on the part of each name before its first dot, so key "config" finds
        // "config.json" or "config.txt" whatever type was stored. The first match wins, and a
        // missing directory gives null. A name without a dot is compared whole.
        return moduleDirectory.listFiles { _, name ->
            fileName == name.substringBefore('.')
        }?.getOrNull(0)
    }

    /**
     * The extension depends only on the runtime type of the value. JSONObject gives ".json", and
     * String, ByteArray and InputStream give ".txt". Any other type keeps the bare key.
     */
    private fun <T> getFileNameWithExtension(key: String, value: T): String {
        var fileNameWithExtension = key

        if (value is JSONObject) {
            fileNameWithExtension += ".json"
        } else if (value is String || value is ByteArray || value is InputStream) {
            fileNameWithExtension += ".txt"
        }

        return fileNameWithExtension
    }

    /**
     * Put T type value in a File Storage
     * @property key [String] will be used as the file name.
     * @property value T
     * @return true if overwriting or if a new key is written successfully
     */
    private suspend fun <T> putInFile(key: String, value: T): Boolean = withContext(ioCoroutineContext) {
        val fileNameWithExtension = getFileNameWithExtension(key, value)
        val file = File(moduleDirectory, fileNameWithExtension)

        val fileOutputStream = try {
            // Opening the stream truncates any existing file, which is how put overwrites a key.
            FileOutputStream(file)
        } catch (e: Exception) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = "FileStorage", throwable = e)
            logger.error(classTag = "FileStorage", msg = {"Cannot put data with key $key as file with name $fileNameWithExtension is not accessible."}, throwable = e)
            return@withContext false
        }

        try {
            fileOutputStream.use { outputStream ->
                if (value is InputStream) {
                    value.use {
                        // reset() rewinds to the stream's last mark. A stream with no mark is
                        // copied from where it stands.
                        try { it.reset() } catch (e: IOException) { }
                        // An empty stream writes nothing and reports false, though the file is
                        // still created and truncated.
                        it.copyTo(outputStream) > 0
                    }
                } else {
                    val serialisedValue = when (value) {
                        is JSONObject -> value.toString().toByteArray()
                        is String -> value.toByteArray()
                        is ByteArray -> value
                        else -> null
                    }

                    if (serialisedValue != null) {
                        outputStream.write(serialisedValue)
                        true
                    } else {
                        false
                    }
                }
            }
        } catch (e: Exception) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = "FileStorage", throwable = e)
            logger.error(classTag = "FileStorage", msg = {"Failed to put data with key $key in file $fileNameWithExtension."}, throwable = e)
            false
        }
    }

    /**
     * Clear all the data in a File Storage
     * @return true if the directory got deleted successfully
     */
    suspend fun clearAll() = withContext(ioCoroutineContext) {
        // This deletes the module directory itself. The next put recreates it through
        // initializeAll.
        moduleDirectory.deleteRecursively()
    }

    /**
     * Check if a given key exists in a File Storage
     * @param key file name to check the file's existence
     * @return true if the file exists or false if the key does not exist
     */
    suspend fun contains(key: String) = withContext(ioCoroutineContext) {
        // Any stored extension counts, so the key's value type does not matter here.
        getFileFromFileName(key)?.exists() ?: false
    }

    /**
     * Get the data of T type from File Storage
     * @property T type by which the data will be parsed
     * @property key Key of the file for which the data needs to be fetched
     * @return T type data for the input key in the File Storage Preferences. Null if the key does not exist or if the retrieved is a different type than provided T type
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> get(key: String, valueType: KClass<*>): T? = withContext(ioCoroutineContext) {
        // This mapping must mirror getFileNameWithExtension, or get looks for a file name that put
        // never wrote. Any other type resolves to the bare key and ends in the null branch below.
        val fileNameWithExtension = when (valueType) {
            JSONObject::class -> key + ".json"
            String::class, InputStream::class, ByteArray::class -> key + ".txt"
            else -> key
        }

        val file = File(moduleDirectory, fileNameWithExtension)

        val fileInputStream = try {
            FileInputStream(file)
        } catch (e: Exception) {
            // A key that was never stored fails here with FileNotFoundException and yields null.
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = "FileStorage", msg = {"Exception raised while accessing file with key $key"}, throwable = e)
            return@withContext null
        }

        try {
            val content = fileInputStream.use { inputStream ->
                inputStream.bufferedReader().readText()
            }

            when (valueType) {
                String::class -> content as T

                JSONObject::class -> JSONObject(content) as T

                // Bytes and streams are rebuilt from the decoded text using Kotlin's default UTF-8
                // encoding.
                ByteArray::class -> content.toByteArray() as T

                InputStream::class -> ByteArrayInputStream(content.toByteArray()) as T

                else -> null
            }
        } catch (e: Exception) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = "FileStorage", msg = {"Exception raised while accessing file content with key $key"}, throwable = e)
            null
        }
    }

    /**
     * Initialize/create a File Storage object.
     * @return [Boolean] True if the File Storage is successfully initialized
     */
    suspend fun initializeAll() = withContext(ioCoroutineContext) {
        // An existing directory counts as success. mkdirs also creates any missing parent
        // directories.
        if (!moduleDirectory.exists() && !moduleDirectory.mkdirs()) {
            logger.error(classTag = "FileStorage", msg = {"Failed to initialize FileStorage"}, throwable = null)
            return@withContext false
        }

        true
    }

    /**
     * Save key value pair.
     * @property key [String]
     * @property value T
     *
     * @return true if overwriting or if a new key is written successfully
     */
    suspend fun <T> put(key: String, value: T) = withContext(ioCoroutineContext) {
        // The directory is checked on every put, so a put after clearAll still succeeds.
        if (!initializeAll()) {
            logger.error(
                classTag = "FileStorage",
                msg = {"Cannot put data with key $key as storage is not initialized successfully."},
                throwable = null
            )
            return@withContext false
        }

        putInFile(key, value)
    }

    /**
     * Remove a given key from File Storage
     * @param fileName file name corresponding to which the file will be deleted
     * @return true if the file is deleted or does not exist.
     */
    suspend fun remove(fileName: String) = withContext(ioCoroutineContext) {
        // A found file returns the result of delete(). A missing file is logged but still reported
        // as true.
        getFileFromFileName(fileName)?.delete() ?: run {
            logger.error(classTag = "FileStorage", msg = {"Could not delete file with name $fileName as file does not exist"}, throwable = null)
            true
        }
    }
}
