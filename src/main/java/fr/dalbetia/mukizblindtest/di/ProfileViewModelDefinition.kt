/*
 * Supplies Koin with a ProfileViewModel through a stateless Function2 object that acts as the
 * definition factory.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.ui.profile.ProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileViewModelDefinition : Function2<Scope, DefinitionParameters, ProfileViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileViewModel {
        // Parameters go unused; RankUseCase is looked up in the passed scope, which must contain
        // it.
        return ProfileViewModel(scope.get<RankUseCase>())
    }
}
