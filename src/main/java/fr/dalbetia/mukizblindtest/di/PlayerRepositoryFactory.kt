/*
 * Builds the PlayerRepository for Koin as a PlayerRepositoryImpl over the FirebaseDataSource
 * resolved from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.PlayerRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.domain.repository.PlayerRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayerRepositoryFactory: Function2<Scope, DefinitionParameters, PlayerRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): PlayerRepository {
    // Unlike the chat, playlist, rank and user repositories, this one is given only the data
    // source and no FirebaseFunction.
    return PlayerRepositoryImpl(
      scope.get<FirebaseDataSource>(),
    )
  }
}
