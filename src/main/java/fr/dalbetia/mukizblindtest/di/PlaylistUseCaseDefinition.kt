/*
 * Builds the playlist use case for Koin from the playlist, user and event logger repositories in
 * the calling scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.PlaylistUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaylistUseCaseDefinition : Function2<Scope, DefinitionParameters, PlaylistUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlaylistUseCase {
        // The user repository comes before the event logger repository here, which matches the
        // parameter order of PlaylistUseCaseImpl and differs from the other definitions.
        return PlaylistUseCaseImpl(scope.get<PlaylistRepository>(), scope.get<UserRepository>(), scope.get<EventLoggerRepository>())
    }
}
