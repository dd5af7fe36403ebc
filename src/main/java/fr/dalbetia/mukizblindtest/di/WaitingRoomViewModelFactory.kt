/*
 * Builds WaitingRoomViewModel for Koin from three use cases resolved in the scope: game, player
 * and user.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.waitingroom.WaitingRoomViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaitingRoomViewModelFactory: Function2<Scope, DefinitionParameters,
    WaitingRoomViewModel> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): WaitingRoomViewModel {
    // These arguments are positional and must follow the WaitingRoomViewModel constructor; each
    // use case is looked up separately, so any missing definition makes scope.get fail.
    return WaitingRoomViewModel(
      scope.get<GameUseCase>(),
      scope.get<PlayerUseCase>(),
      scope.get<UserUseCase>(),
    )
  }
}
