/*
 * Gives Koin a UserUseCaseImpl around the scope's UserRepository; CreateGameViewModelDefinition
 * and ShopUseCaseDefinition both request a UserUseCase, which this definition can provide.
 */
package fr.dalbetia.mukizblindtest.di

import fr.dalbetia.mukizblindtest.domain.repository.UserRepository
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.UserUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserUseCaseDefinition : Function2<Scope, DefinitionParameters, UserUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserUseCase {
        return UserUseCaseImpl(scope.get<UserRepository>())
    }
}
