/*
 * Supplies the Koin definition for EventLoggerRepository using the EventLoggerRepositoryDebug
 * implementation, which takes nothing from the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.EventLoggerRepositoryDebug
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventLoggerRepositoryDebugFactory:
    Function2<Scope, DefinitionParameters, EventLoggerRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): EventLoggerRepository {
    // Each invoke builds a new instance; whether Koin reuses it depends on how this factory is
    // registered.
    return EventLoggerRepositoryDebug()
  }
}
