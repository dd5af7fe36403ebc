/*
 * Holds a userName read from a Firebase map; a missing key becomes the string "null".
 */
package fr.dalbetia.mukizblindtest.domain.model

data class PlatinumTrophy(
    val userName: String
) {
    companion object {
        fun fromFirebase(result: Map<String, Any>): PlatinumTrophy {
            return PlatinumTrophy(
                result["userName"].toString()
            )
        }
    }
}
