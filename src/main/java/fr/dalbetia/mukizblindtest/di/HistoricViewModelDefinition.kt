/*
 * Gives Koin a HistoricViewModel whose only dependency is the event logger use case, resolved from
 * the requesting scope each time this definition runs.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.ui.game.historic.HistoricViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HistoricViewModelDefinition : Function2<Scope, DefinitionParameters, HistoricViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HistoricViewModel {
        return HistoricViewModel(scope.get<EventLoggerUseCase>())
    }
}
