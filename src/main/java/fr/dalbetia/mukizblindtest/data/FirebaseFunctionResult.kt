/*
 * Pairs an identifier with a map of named result values.
 */
package fr.dalbetia.mukizblindtest.data

data class FirebaseFunctionResult (val id: String, val result: Map<String, Any>)
