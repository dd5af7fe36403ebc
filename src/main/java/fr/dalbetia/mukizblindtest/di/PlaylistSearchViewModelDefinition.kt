/*
 * Supplies Koin with a PlaylistSearchViewModel through an object that is itself the (Scope,
 * DefinitionParameters) factory function.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.ui.playlistsearch.PlaylistSearchViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaylistSearchViewModelDefinition : (Scope, DefinitionParameters) -> PlaylistSearchViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlaylistSearchViewModel {
        // Parameters are ignored; PlaylistUseCase comes from the scope, so it must be registered
        // there or resolution fails.
        return PlaylistSearchViewModel(scope.get<PlaylistUseCase>())
    }
}
