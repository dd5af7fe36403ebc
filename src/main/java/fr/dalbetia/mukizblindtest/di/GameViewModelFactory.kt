/*
 * Builds GameViewModel for Koin by resolving five use cases from the scope: game, player, rank,
 * event logging and user.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.usecase.EventLoggerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.ui.game.GameViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GameViewModelFactory: Function2<Scope, DefinitionParameters, GameViewModel> {
  override operator fun invoke(
    scope: Scope,
    parameters: DefinitionParameters,
  ): GameViewModel {
    // Arguments are passed by position, so this order must match the GameViewModel constructor.
    // Each of these use cases needs its own Koin definition, or scope.get fails when the view
    // model is requested.
    return GameViewModel(
      scope.get<GameUseCase>(),
      scope.get<PlayerUseCase>(),
      scope.get<RankUseCase>(),
      scope.get<EventLoggerUseCase>(),
      scope.get<UserUseCase>(),
    )
  }
}
