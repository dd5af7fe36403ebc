/*
 * Creates the event logger use case for Koin around the EventLoggerRepository in the scope;
 * HistoricViewModelDefinition asks Koin for an EventLoggerUseCase, which this definition can
 * supply.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventLoggerUseCaseDefinition : Function2<Scope, DefinitionParameters, EventLoggerUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EventLoggerUseCase {
        return EventLoggerUseCaseImpl(scope.get<EventLoggerRepository>())
    }
}
