/*
 * Builds the RankRepository for Koin as a RankRepositoryImpl, resolving its FirebaseDataSource and
 * FirebaseFunction from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.RankRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.RankRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RankRepositoryFactory: Function2<Scope, DefinitionParameters, RankRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): RankRepository {
    // Argument order is positional and must follow the RankRepositoryImpl constructor; both
    // dependencies come from their own Koin definitions.
    return RankRepositoryImpl(
      scope.get<FirebaseDataSource>(),
      scope.get<FirebaseFunction>(),
    )
  }
}
