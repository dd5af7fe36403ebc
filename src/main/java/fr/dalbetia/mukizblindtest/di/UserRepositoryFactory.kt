/*
 * Builds the UserRepository for Koin as a UserRepositoryImpl over the FirebaseDataSource and
 * FirebaseFunction resolved from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.UserRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserRepositoryFactory: Function2<Scope, DefinitionParameters, UserRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): UserRepository {
    // The two dependencies are passed by position, data source then function, and each must have a
    // Koin definition for scope.get to succeed.
    return UserRepositoryImpl(
      scope.get<FirebaseDataSource>(),
      scope.get<FirebaseFunction>(),
    )
  }
}
