/*
 * Supplies the Koin definition for FirebaseFunction, built with no arguments; the chat, event,
 * playlist, rank and user repository factories resolve it.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FirebaseFunctionFactory: Function2<Scope, DefinitionParameters, FirebaseFunction> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): FirebaseFunction {
    return FirebaseFunction()
  }
}
