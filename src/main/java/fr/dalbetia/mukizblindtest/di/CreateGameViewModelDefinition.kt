/*
 * Gives Koin a CreateGameViewModel built on the game and user use cases from the same scope, so
 * the view model depends on use cases and not on repositories.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.creategame.CreateGameViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateGameViewModelDefinition : Function2<Scope, DefinitionParameters, CreateGameViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateGameViewModel {
        return CreateGameViewModel(scope.get<GameUseCase>(), scope.get<UserUseCase>())
    }
}
