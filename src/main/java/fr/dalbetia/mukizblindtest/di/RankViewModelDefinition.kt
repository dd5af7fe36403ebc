/*
 * Builds a RankViewModel for Koin through a stateless Function2 object that acts as the definition
 * factory.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.ui.rank.RankViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RankViewModelDefinition : Function2<Scope, DefinitionParameters, RankViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RankViewModel {
        // Parameters are unused; RankUseCase must already be resolvable from this scope.
        return RankViewModel(scope.get<RankUseCase>())
    }
}
