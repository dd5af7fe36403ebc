/*
 * Builds the ChatRepository for Koin as a ChatRepositoryImpl, passing it the FirebaseDataSource
 * and FirebaseFunction resolved from the given scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.ChatRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.ChatRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatRepositoryFactory: Function2<Scope, DefinitionParameters, ChatRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): ChatRepository {
    // Arguments are positional, so their order must follow the ChatRepositoryImpl constructor;
    // scope.get fails if either type has no registered definition.
    return ChatRepositoryImpl(
      scope.get<FirebaseDataSource>(),
      scope.get<FirebaseFunction>(),
    )
  }
}
