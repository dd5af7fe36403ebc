/*
 * Builds JoinGameViewModel for Koin from four use cases resolved in the scope: game, playlist,
 * player and user.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.joingame.JoinGameViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object JoinGameViewModelFactory: Function2<Scope, DefinitionParameters, JoinGameViewModel> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): JoinGameViewModel {
    // The order is positional and differs from the other view model factories, with the playlist
    // use case second, so it must track the JoinGameViewModel constructor.
    return JoinGameViewModel(
      scope.get<GameUseCase>(),
      scope.get<PlaylistUseCase>(),
      scope.get<PlayerUseCase>(),
      scope.get<UserUseCase>(),
    )
  }
}
