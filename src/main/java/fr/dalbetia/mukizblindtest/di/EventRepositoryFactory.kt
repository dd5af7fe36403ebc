/*
 * Builds the EventRepository for Koin as an EventRepositoryImpl wrapping the FirebaseFunction
 * resolved from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.EventRepositoryImpl
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.EventRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventRepositoryFactory: Function2<Scope, DefinitionParameters, EventRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): EventRepository {
    // FirebaseFunction comes from its own definition, so this repository shares or gets a fresh
    // instance depending on how that definition is registered.
    return EventRepositoryImpl(
      scope.get<FirebaseFunction>(),
    )
  }
}
