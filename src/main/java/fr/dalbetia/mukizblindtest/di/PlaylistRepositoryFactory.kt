/*
 * Builds the PlaylistRepository for Koin as a PlaylistRepositoryImpl given the FirebaseDataSource
 * and FirebaseFunction resolved from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.PlaylistRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaylistRepositoryFactory: Function2<Scope, DefinitionParameters, PlaylistRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): PlaylistRepository {
    // The data source comes first and the function second, matching the constructor by position; a
    // missing definition for either type stops resolution here.
    return PlaylistRepositoryImpl(
      scope.get<FirebaseDataSource>(),
      scope.get<FirebaseFunction>(),
    )
  }
}
