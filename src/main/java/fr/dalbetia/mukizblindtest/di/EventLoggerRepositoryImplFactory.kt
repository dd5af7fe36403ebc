/*
 * Supplies the Koin definition for EventLoggerRepository using EventLoggerRepositoryImpl, which is
 * built from the Android context held by the scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.data.repository.EventLoggerRepositoryImpl
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventLoggerRepositoryImplFactory:
    Function2<Scope, DefinitionParameters, EventLoggerRepository> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): EventLoggerRepository {
    // androidContext() resolves only if a context was given to Koin at startup; without one,
    // building this repository fails.
    return EventLoggerRepositoryImpl(
      scope.androidContext(),
    )
  }
}
