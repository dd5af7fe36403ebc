/*
 * Builds the rank use case for Koin from the rank, user and playlist repositories in the calling
 * scope.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import fr.dalbetia.mukizblindtest.domain.repository.RankRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RankUseCaseDefinition : Function2<Scope, DefinitionParameters, RankUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RankUseCase {
        // PlaylistRepository is also requested by PlaylistUseCaseDefinition, and whether both get
        // the same instance depends on how that repository is registered with Koin.
        return RankUseCaseImpl(scope.get<RankRepository>(), scope.get<UserRepository>(), scope.get<PlaylistRepository>())
    }
}
