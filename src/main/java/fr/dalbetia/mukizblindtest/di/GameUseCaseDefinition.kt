/*
 * Builds the game use case for Koin from the game, event logger and user repositories, each looked
 * up in the calling scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.GameUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GameUseCaseDefinition : Function2<Scope, DefinitionParameters, GameUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GameUseCase {
        // All three repository definitions must be present, because a missing one makes its get
        // call throw when the use case is first requested.
        return GameUseCaseImpl(scope.get<GameRepository>(), scope.get<EventLoggerRepository>(), scope.get<UserRepository>())
    }
}
