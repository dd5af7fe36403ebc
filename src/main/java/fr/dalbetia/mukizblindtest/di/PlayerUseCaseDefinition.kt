/*
 * Builds the player use case for Koin from four repositories, namely player, event logger, game
 * and user, all looked up in the calling scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlayerRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayerUseCaseDefinition : Function2<Scope, DefinitionParameters, PlayerUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlayerUseCase {
        // The object's declared type means Koin-facing code sees only PlayerUseCase, and
        // PlayerUseCaseImpl stays hidden behind that interface.
        return PlayerUseCaseImpl(scope.get<PlayerRepository>(), scope.get<EventLoggerRepository>(), scope.get<GameRepository>(), scope.get<UserRepository>())
    }
}
