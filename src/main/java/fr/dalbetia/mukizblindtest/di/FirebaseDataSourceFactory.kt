/*
 * Supplies the Koin definition for FirebaseDataSource, built with no arguments; the chat, player,
 * playlist, rank and user repository factories resolve it from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FirebaseDataSourceFactory: Function2<Scope, DefinitionParameters, FirebaseDataSource>
    {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): FirebaseDataSource {
    return FirebaseDataSource()
  }
}
